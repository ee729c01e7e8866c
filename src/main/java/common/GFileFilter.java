package common;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for the <code>FileChooser</code>.
 **/

public class GFileFilter extends FileFilter {
	boolean onlyDir, useDir;
	int allowedTypes;
	String desc;
	String[] ext;

	final public static int ALLOW_ONLY_FILES       =1;
	final public static int ALLOW_ONLY_DIRS        =2;
	final public static int ALLOW_DIRS_AND_FILES   =3;


	/**Returns the extension of a file, e.g. a file named "abc.txt" would
	 * result in the return string "txt".
	 * @param file File to get the extension from.	
	 **/
	public static String getExtension(File file) {
		String ext = "";
		if (file == null)
			return ext;
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');

		if((dotIndex > 0) && (dotIndex < name.length() - 1)) {
			// Locale.ENGLISH keeps the lowercasing the same under every default locale. Unlike
			// FileTools.getExtension this never returns null; it returns "" instead.
			ext = name.substring(dotIndex+1).toLowerCase(Locale.ENGLISH);
		}
		return ext;
	}

	/** 
	 * Constructor for a file filter.
	 * @param description The description wich is shown in the "filetype"-choosing pulldown menu.	
	 * @param extensions File extensions for retrieved files
	 */
	public GFileFilter(String description, String[] extensions, int type) {
		allowedTypes = type;
		desc = description;
		// The array is kept, not copied. Entries must be lowercase and without the dot to match.
		ext = extensions;
	}

	/** 
	 * Constructor for a file filter.
	 * @param description The description wich is shown in the "filetype"-choosing pulldown menu. 
	 * @param extension File extensions for retrieved files
	 */
	public GFileFilter(String description, String extension, int type) {
		allowedTypes = type;
		desc = description;
		ext = new String[1];
		ext[0] = extension;
	}

	/**
	 * Implementation of javax.swing.filechooser.FileFilter interface.
	 * @param f The file to be accepted (or not)
	 */
	public boolean accept(File f) {
		// Folders pass for ALLOW_ONLY_DIRS and ALLOW_DIRS_AND_FILES.
		if(f.isDirectory() && allowedTypes > 1)
			return true;
		// Files, and folders under ALLOW_ONLY_FILES, go on to the extension test below.
		if(allowedTypes == GFileFilter.ALLOW_ONLY_DIRS)
			return false;


		String extension = getExtension(f);
		// getExtension here never yields null, so a file without an extension matches only if ext
		// contains "".
		if(extension != null) {
			boolean found = false;
			for(int i = 0; i < ext.length; i++) {
				found |= extension.equals(ext[i]);
			}
			return found;
		}
		return false;
	}

	/**
	 * Implementation of the javax.swing.filechooser.FileFilter interface.
	 * @return The description of the file filter (which is shown in 
	 * the "filetype"-choosing pulldown menu)
	 */

	public String getDescription() {
		return desc;
	}

}

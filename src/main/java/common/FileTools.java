package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A number of static functions concerning some aspects of the file system.
 */
public class FileTools {

	/**Deletes the content of a folder (files and subfolders) in the file system.
	 * @param dir The folder whose content is to be deleted
	 * @return Whether the content of the folder could be successfully removed.
	 */
	public static boolean deleteFolderContent(File dir) throws IOException {

		String sep = File.separator;
		String dirName = dir.getAbsolutePath();

		// Returns false only when dir is missing or a subfolder is missing when reached; the
		// results of the single delete() calls are not checked.
		if(dir.exists()) {
			String[] fileList  = dir.list();

			for (int i = 0; i < fileList.length; i++) {
				// Children are rebuilt from the absolute path, so the result does not depend on
				// the working directory.
				File nextFile = new File(dirName+sep+fileList[i]);
				if (nextFile.isDirectory()) {
					if(!deleteFolder(nextFile))
						return false;
					nextFile.delete();

				} else {
					nextFile.delete();
				}
			}
			return true;
		}
		return false;
	}

	/**Deletes a folder and its content in the file system.
	 * @param dir The folder to be deleted
	 * @return Whether the folder existed.
	 */
	public static boolean deleteFolder(File dir) throws IOException {
		if(dir.exists()) {
			// The content goes first because File.delete() does not remove a non-empty directory;
			// this recursion with deleteFolderContent walks any depth.
			deleteFolderContent(dir);
			dir.delete();
			return true;
		}
		return false;
	}

	/**Copies a folder hierarchy of arbitrary depth.
	 * @param srcDir The source folder.
	 * @param destDirName The destination folder.
	 * @return Whether the copy process was successfull.
	 */
	public static boolean copyFolder(File srcDir, String destDirName) throws IOException {

		String sep = File.separator;
		String srcDirName = srcDir.getAbsolutePath();
		File destDir = new File(destDirName);

		if(srcDir.exists()) {
			if(destDir.exists()) {

				// Blocks on a modal dialog. Any answer but OK, including closing the dialog,
				// returns false with the destination untouched; OK removes the whole destination
				// first.
				int decision = GenericPopupInfo.okCancelWarning(null, "<html>Folder already exists!<br>Do you want to overwrite it?</html>");
				if(decision == GenericPopupInfo.OK) {
					try {
						deleteFolder(destDir);
					} catch (IOException e) {
						throw new IOException("Error occurred while deleting problem folder '" + destDir.getAbsolutePath() + "': " + e.getMessage());
					}
				} else
					return false;
			}
			if(srcDir.isDirectory()) {
				// mkdirs also creates missing parents of destDirName.
				if(!destDir.mkdirs())
					return false;
			}
			String[] fileList  = srcDir.list();

			for (int i = 0; i < fileList.length; i++) {
				File nextFile = new File(srcDirName+sep+fileList[i]);
				if (nextFile.isDirectory()) {
					// Nested destinations lie inside the freshly created destDir, so the overwrite
					// prompt only appears at the top level. The first failing entry stops the copy
					// and leaves a partial copy behind.
					if(!copyFolder(nextFile, destDirName + sep + fileList[i]))
						return false;

				} else {
					if(!copyFile(nextFile, destDirName + sep + fileList[i]))
						return false;
				}
			}
			return true;
		}

		return false;
	}

	/** Copies a file. Creates the destination file if it does not exist.
	 * @param srcFile The source file.
	 * @param destFileName The name (absolute path) of the destination file.
	 * @return Whether the copy process was successful.
	 */
	public static boolean copyFile(File srcFile, String destFileName) throws IOException {
		if(srcFile.exists()) {
			File destFile = new File(destFileName);

			// Creates the destination or truncates an existing one; both are closed on every path.
			try (FileInputStream in = new FileInputStream(srcFile);
					FileOutputStream out = new FileOutputStream(destFile)) {

				byte[] buffer = new byte[4096];
				int count;
				// read() may fill the buffer only partly, so only count bytes are written; -1 marks
				// the end.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			// Set after closing, since writing the data updates the modification time.
			destFile.setLastModified(srcFile.lastModified());

			return true;
		}
		return false;
	}


	/** Returns the path of the file relative to the reference path, if both share
	 * a common root and differ by at most 3 directories; otherwise the path is returned unchanged. <br>
	 *
	 * Assumes both pathname and referenceName are absolute paths.
	 * @param pathName The path name to be transformed
	 * @param referencePath The path to the file to which relative names have to be converted
	 * @return The pathName as it is correct withing the reference path.
	 */
	public static String getNiftyPathName(String pathName, String referencePath) {

		String referenceString = referencePath;
		int len = 1;


		if(!referenceString.endsWith(File.separator))
			referenceString = referenceString + File.separator;


		// A bare name without a separator is taken as relative to the current folder, e.g. "a.txt"
		// gives "./a.txt".
		if(pathName.indexOf(File.separator) == -1)
			return "." + File.separator +pathName;
		// increases the len until the root or a deviation from both strings
		while(pathName.regionMatches(true, 0, referencePath, 0, len)) {
			len++;
		}

		// rational: now the string is one char too long (the one that brings the
		// regionMatches into false)
		String commonString = pathName.substring(0,Math.min(len, pathName.length()));
		// In the example commonString is "/home/u/proj/d", so sepIndex is 12. "/home/x" against
		// "/var/y" gives sepIndex 0, and "C:\a" against "D:\b" gives -1; both return pathName
		// unchanged.
		int sepIndex = commonString.lastIndexOf(File.separator);

		//there is no common string (except for the root directory).
		if( sepIndex <= 0
				|| sepIndex == commonString.indexOf(File.separator)
				|| commonString.endsWith(File.separator+File.separator))
			return pathName;

		/* Now the root of the path is common: the rest is treated as long as common.
		 */
		String niftyPathName = pathName.substring(sepIndex+1);
		// referenceString always ends in a separator, so each separator counted below is one
		// folder level. In the example differingString is "out/", which gives 1 level and the
		// result "../data/a.txt".
		String differingString = referenceString.substring(sepIndex+1);

		// counts the differencies
		int numSeparators = 0;
		while( differingString.indexOf(File.separator) != -1) {
			differingString = differingString.substring(differingString.indexOf(File.separator)+1);
			numSeparators++;
		}

		// rational: the file itself is the second part of the string but not
		// counted as an seperator ==> they do exactly fit together
		if(numSeparators == 0) {
			niftyPathName = '.'+File.separator+niftyPathName;
			return niftyPathName;
		}

		// more than 3 different subdirs: then it needs to be absolute
		if(numSeparators > 3)
			return pathName;

		for(int i = 0; i < numSeparators; i++)
			niftyPathName = ".." + File.separator + niftyPathName;

		return niftyPathName;
	}

	/**Returns the extension of a file, e.g. a file named "abc.txt" would
	 * result in the return string "txt".
	 * @param file File to get the extension from.	
	 **/
	public static String getExtension(File file) {
		// Stays null when there is no dot, when the name starts with its only dot (".profile") or
		// ends with a dot. "Abc.TXT" gives "txt".
		String ext = null;
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');

		if((dotIndex > 0) && (dotIndex < name.length() - 1)) {
			ext = name.substring(dotIndex+1).toLowerCase();
		}
		return ext;
	}

	/** Returns the last modification date of the file.
	 * @param filename The filename.
	 * @return The last modification date.
	 */
	public static String getFileLastModifiedDate(File filename) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		// A missing file has lastModified 0, which formats as the start of the epoch instead of
		// failing.
		String dateStr = sdf.format(new Date(filename.lastModified())).toString();
		// The pattern has exactly one space, so the result reads "dd-MM-yyyy at HH:mm:ss".
		dateStr = dateStr.replace(" ", " at ");
		return dateStr;
	}

}

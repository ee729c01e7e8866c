/*
 * Accepts directories and files whose lower-cased name ends with "." plus one of one or two
 * extensions, and describes them for a file chooser.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class is a File-Filter that just consideres the given extension(s) of files.
 *
 * Example useage with JFileChooser fc:
 * fc.setFileFilter( new FileFilterExt( "ext1", "ext2" ) );
 */
public class FileFilterExt
        extends FileFilter
{
    private final String extension1;
    private final String extension2;
    
    public FileFilterExt( String ext )
    {
        extension1 = ext;
        extension2 = "";
    }


    public FileFilterExt( String ext1, String ext2 )
    {
        extension1 = ext1;
        extension2 = ext2;
    }


    @Override
    public boolean accept( File f )
    {
        // An empty second extension means single-extension mode; names are lower-cased but
        // extensions are not, so only lower-case extensions can match.
        if ( "".equals( extension2 ) )
        {
            // Directories always pass so the user can still navigate between folders.
            if ( f.getName().toLowerCase().endsWith( "." + extension1 ) || f.isDirectory() == true )
            {
                return true;
            }
            else return false;
        }
        else
        {
            if ( f.getName().toLowerCase().endsWith( "." + extension1 ) || f.getName().toLowerCase().endsWith( "." + extension2 ) || f.isDirectory() == true )
            {
                return true;
            }
            else return false;
        }
    }
    
    
    @Override
    public String getDescription()
    {
        // Example: "xml" and "xsd" give ".xml/xsd Files"; "xml" alone gives ".xml Files".
        if ( "".equals( extension2 ) ) return "." + extension1 + " Files";
        else return "." + extension1 + "/" + extension2 + " Files";
    }
}

/*
 * Loads the application's icons from the classpath into public static ImageIcon fields, each one
 * through loadImage when the class is initialized. loadImage asks the system class loader first
 * and falls back to the class loader of IconFactory. When neither finds the resource, it prints to
 * standard error and returns null, so any icon field may be null. Paths listed twice, such as
 * images/open.png and images/save.png, produce separate ImageIcon objects.
 */
package utils;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconFactory
{
	/**
	 * Must stay above the icon fields: static initializers run in textual order, and loadImage
	 * reads this loader, which would still be null if it were declared later.
	 */
	private static ClassLoader cl = ClassLoader.getSystemClassLoader();
    
	/**
	 * Paths are resource names relative to the classpath root, without a leading slash, as
	 * ClassLoader.getResource expects.
	 */
	public static ImageIcon neopropguiIcon = loadImage("images/neopropgui2logo.png");
	public static ImageIcon neopropgui16Icon = loadImage("images/neopropgui2logo16.png");
	public static ImageIcon neopropgui256Icon = loadImage("images/neopropgui2logo256.png");
	
	public static ImageIcon smallOpenIcon = loadImage("images/open.png");
	public static ImageIcon smallSaveIcon = loadImage("images/save.png");
	public static ImageIcon helpIcon = loadImage("images/help.png");
	public static ImageIcon goToFolderIcon = loadImage("images/goToFolder.png");
	public static ImageIcon backupIcon = loadImage("images/backup.png");
	public static ImageIcon openIcon = loadImage("images/open.png");
	public static ImageIcon reloadIcon = loadImage("images/reload.png");
	public static ImageIcon newIcon = loadImage("images/new.png");
	public static ImageIcon saveIcon = loadImage("images/save.png");
	public static ImageIcon save24Icon = loadImage("images/save24.png");
	public static ImageIcon load24Icon = loadImage("images/load24.png");
	public static ImageIcon reportIcon = loadImage("images/report24.png");
	public static ImageIcon summaryIcon = loadImage("images/summary24.png");
		
	public static ImageIcon opticalIcon = loadImage("images/optical.png");
	public static ImageIcon radarIcon = loadImage("images/radar.png");
	public static ImageIcon updateIcon = loadImage("images/update.png");
	
	public static ImageIcon clearLogIcon = loadImage("images/clear_log.png");
	public static ImageIcon HOLD_LOG_24 = loadImage("images/hold_log.png");
	public static ImageIcon HOLD_LOG_SELECTED_24 = loadImage("images/hold_log_selected.png");

	public static ImageIcon runIcon = loadImage("images/run24.png");
	public static ImageIcon stopIcon = loadImage("images/stop24.png");
	public static ImageIcon run16Icon = loadImage("images/run.png");
	public static ImageIcon stop16Icon = loadImage("images/stop.png");
	
	public static ImageIcon resultsIcon = loadImage("images/results.png");
	
	public static ImageIcon pauseIcon = loadImage("images/pause24.png");

	public static ImageIcon astosLogoIcon = loadImage("images/astos_solutions_logo.png");
	public static ImageIcon esaLogoIcon = loadImage("images/esa_logo.png");
	
	public static ImageIcon astosLogoIcon32 = loadImage("images/astos_solutions_logo_32.png");
	public static ImageIcon esaLogoIcon32 = loadImage("images/esa_logo_32.png");
		
	private static ImageIcon loadImage(String path)
    {

        ImageIcon returnIcon = null;
        
        URL url = cl.getResource(path);

        // Fall back to the class loader of this class
        if (url == null)
        {
        	// An instance is created only to reach getClass() and its class loader, which can
        	// differ from the system loader.
        	IconFactory iconFac = new IconFactory();
            url = iconFac.getClass().getClassLoader().getResource(path);
            
            if (url == null)
            {
                // For a missing resource this message and the one below are both printed, since
                // returnIcon stays null.
                System.err.println("Could not find image resource: '" + path + "'");
                returnIcon = null;
            }
        }

        // A constructor call never yields null, so once a URL is found the check below passes even
        // if the file holds no readable image; only missing resources are reported.
        if (url != null)
            returnIcon = new ImageIcon(url);
        
        if (returnIcon == null)
        {
            System.err.println("Could not load image resource: '" + path + "'");
        }
        
        return returnIcon;
    }
}

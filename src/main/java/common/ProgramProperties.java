/*
 * Answers platform and configuration questions from JVM system properties, falling back to fixed
 * defaults when a property is unset, and converts window bounds to and from a space-separated "x y
 * w h" string. Every member is static, and the only shared state is the system property table, so
 * setStdOut changes what stdOut later returns. When asked to, rect keeps the parsed rectangle on
 * screen, using different margins on Windows and on other systems.
 */
package common;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.UIManager;

public class ProgramProperties {
	private static final String 	OS_NAME = "os.name";
	private static final String 	SYSTEM_TYPE = "program.system_type";
	private static final String 	DEVELOPER_FLAG = "gravmod.developer_flag";
	private static final String 	ERROUT = "program.errout";
	private static final String 	STDOUT = "program.stdout";
	private static final String 	BUILT = "program.version";
	private static final String		EXECUTABLE_EXT = "program.executable_extension";
	private static final String 	SYSTEM_EXT = "program.system_extension";
	private static final String		BATCH_EXT = "program.batch_extension";
	private static final String 	WIN_ID = "Win";
	public static final String 		USER_HOME_PATH = System.getProperty("user.home");
	
	/**
	 * Any os.name starting with "Win" gives "Win32" whatever program.system_type says; on other
	 * systems the property is returned, or "unknown" when it is unset.
	 */
	public static String systemType() {
		String osName = System.getProperty(OS_NAME);
		String systemType = System.getProperty(SYSTEM_TYPE);
		if(osName.startsWith(WIN_ID)) return "Win32";
		if(systemType ==null) systemType = "unknown";
		return systemType;
	}

	public static String developerFlag() {
		return System.getProperty(DEVELOPER_FLAG, "");
	}

	public static String errOut() {
		return System.getProperty(ERROUT, "");
	}

	public static String stdOut() {
		return System.getProperty(STDOUT, "");
	}
	
	public static void setStdOut(String path) {
		System.setProperty(STDOUT, path);
	}
	
	public static String built() {
		return System.getProperty(BUILT, "?");
	}
	
	/**
	 * Writes the four numbers in the order that rect reads them back.
	 */
	public static String bounds(Rectangle aRect) {
		return aRect.x+" "+aRect.y+" "+aRect.width+" "+aRect.height;
	}

	/**
	 * Missing or non-numeric tokens become 0 and extra tokens are ignored, so "5 -3 800" gives
	 * x=5, y=-3, w=800, h=0.
	 */
	public static Rectangle rect(String aString, boolean limit) {
		StringTokenizer st = new StringTokenizer(aString);
		int[] q = new int[4];
		for(int i=0; i<4; i++) {
			q[i] = 0;
			if(st.hasMoreTokens()) {
				try {
					q[i] = Integer.parseInt(st.nextToken());
				}
				catch(NumberFormatException e) {
				}
			}
		}
		int x = q[0];
		int y = q[1];
		int w = q[2];
		int h = q[3];
		if(limit) {
			int TOP_MARGIN = 30;
			int BOTTOM_MARGIN = 30;
			int LEFT_MARGIN = 10;
			int RIGHT_MARGIN = 1;
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			if(isWindowsPlatform()) {
				TOP_MARGIN = 1;
				BOTTOM_MARGIN = 50;
				LEFT_MARGIN = 1;
				RIGHT_MARGIN = 1;
			}
			else {
				TOP_MARGIN = 27;
				BOTTOM_MARGIN = 1;
				LEFT_MARGIN = 10;
				RIGHT_MARGIN = 1;
			}
			
			// Windows example on a 1920-wide screen: x=1500 and w=600 reach 2100, which is past
			// 1919, so x becomes 1919-600=1319; a width of 2000 is first cut to 1918 and x becomes
			// 1.
			if(x<LEFT_MARGIN) x = LEFT_MARGIN;
			if(x+w>screen.width-RIGHT_MARGIN) {
				if(w>screen.width-LEFT_MARGIN-RIGHT_MARGIN) w = screen.width-LEFT_MARGIN-RIGHT_MARGIN;
				x = screen.width-RIGHT_MARGIN-w;
			}
			if(y<TOP_MARGIN) y = TOP_MARGIN;
			// Vertical clamp works the same way, so a window taller than the usable height is
			// shrunk to fit and placed at the top margin.
			if(y+h>screen.height-BOTTOM_MARGIN) {
				if(h>screen.height-TOP_MARGIN-BOTTOM_MARGIN) h = screen.height-TOP_MARGIN-BOTTOM_MARGIN;
				y = screen.height-BOTTOM_MARGIN-h;
			}
		}
		return new Rectangle(x, y, w, h);
	}
	
	public static boolean isWindowsPlatform() {
		String os = System.getProperty(OS_NAME);
		if(os != null && os.startsWith(WIN_ID))
			return true;
		return false;
	}

	public static boolean isWindowsLookAndFeel() {
		return UIManager.getLookAndFeel().getID().equals("Windows");
	}

	/**
	 * Classic means the Windows look and feel is active while the desktop reports that no XP
	 * visual theme is in use.
	 */
	public static boolean isWindowsClassicLookAndFeel() {
		if(isWindowsLookAndFeel() && !(Boolean)Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive")) {
			return true;
		}
		return false;
	}
	
	public static String systemExtension() {
		return System.getProperty(SYSTEM_EXT, "");
	}
	
	/**
	 * A set property always wins; without one the default is ".exe" on Windows and empty
	 * elsewhere.
	 */
	public static String executableExtension() {
		String def = "";
		if(systemType().startsWith(WIN_ID)) def=".exe";
		return System.getProperty(EXECUTABLE_EXT, def);
	}
	
	public static String batchExtension() {
		String def = ".sh";
		if(systemType().startsWith(WIN_ID)) def=".bat";
		return System.getProperty(BATCH_EXT, def);
	}
	
	/**
	 * Only the text "true", in any letter case, gives true, so an unparseable value reads as false
	 * rather than as the default.
	 */
	public static boolean getBoolean(String property, boolean defaultValue) {
		String value = System.getProperty(property, String.valueOf(defaultValue));
		return value.toLowerCase(Locale.ENGLISH).equals("true");
	}
	
	/**
	 * A value that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	public static double getDouble(String property, double defaultValue) {
		String value = System.getProperty(property, String.valueOf(defaultValue));
		return Double.parseDouble(value);
	}
	
}

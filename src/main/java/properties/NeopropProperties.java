package properties;

import common.ProgramProperties;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Static properties loader class.
 * It loads properties from these locations, each level falling back on the previous one:
 *  1) system properties
 *  2) program properties, stored in the lib subdirectory of the installation
 *     "program.properties"
 *  3) version properties, stored in the lib subdirectory of the installation
 *     "version.properties"
 *  4) problem properties, stored in the current problem home
 *     "problem.properties"
 */

public class NeopropProperties extends common.ProgramProperties {

  // constants
  public static String VERSION = "2.1"; // version number
  public static String XML_VERSION = "1.0"; // xml version number
  private static final String USER_PROP_SUBDIR_WINDOWS = "Application Data" + File.separator + "Vendor Apps"; // application files directory
  private static final String USER_PROP_SUBDIR_UNIX = ".vendorapps";
  public static final String EXECUTION_MOID_FILE_NAME = "NEOPROP_MOID.exe";
  public static final String EXECUTION_PROP_FAST_FILE_NAME = "NEOPROP_prop_fast.exe";
  public static final String EXECUTION_PROP_COMPLETE_FILE_NAME = "NEOPROP_prop_complete.exe";
  public static final String EXECUTION_MOID_FILE_NAME_NON_WINDOWS = "NEOPROP_MOID";
  public static final String EXECUTION_PROP_FAST_FILE_NAME_NON_WINDOWS = "NEOPROP_prop_fast";
  public static final String EXECUTION_PROP_COMPLETE_FILE_NAME_NON_WINDOWS = "NEOPROP_prop_complete";
  public static final String PROPERTIES_FILE_NAME = "properties.dat"; // name of the properties file
  public static final String GUI_SETTINGS_FILE_NAME = ".neoprop"; // name of the neoprop GUI settings
  public static final String OUTPUT_PATH_NAME = "output"; // name of the output path
  public static final String INPUT_PATH_NAME = "input"; // name of the input path
  public static final String INPUT_FILE_NAME = "_input.xml"; // name of the input file
  public static final String TEST_CASES_FOLDER = "Test_cases"; // name of the test cases folder
  public static final String HELP_FILE_NAME = "NEOPROP2_SUM.pdf"; // name of the file with help
  public static final String TEMPLATE_CONF_FILE_NAME = "template.conf"; // name of the template configuration file
  public static final String TEMPLATE_XML_FILE_NAME = "template.xml"; // name of the template xml file
  public static int GUI_MIN_HEIGHT = 650; // minimum height recomended for the application
  public static int GUI_MIN_WIDHT = 550;  // minimum with recomended for the application
  public static int GUI_Total_HEIGHT = 650; // height recomended for the application
  public static int GUI_Total_WIDHT = 550;  // with recomended for the application
  public static final int Row_Height = 20;
  public static String CURRENT_DIR;
  public static int DEFAULT_DIVIDER_LOCATION = 650;


  private static Properties gravModProps, versionProps, userProps, problemProps;

  /**
   * Computed before the static block runs, from whatever neoprop.home holds when the class loads;
   * if it is unset, the path starts with a bare separator.
   */
  private static final String PROGRAM_PROP_FILE = neopropHome() + File.separator + "lib" + File.separator + "program.properties";
  private static final String VERSION_PROP_FILE = neopropHome() + File.separator + "lib" + File.separator + "version.properties";

  private static final String ERROUT = "neoprop.errout"; // key of the file where the error messages are stored
  private static final String STDOUT = "neoprop.stdout"; // key of the file where the information messages are stored
  private static final String NEOPROP_HOME = "neoprop.home"; // key of the NEOPROP installation location
  public static int NUMBER_STORED_TESTCASES = 4; // number of last problems kept
  public static final int NUMBER_DIGITS_SHOWED = 6;
  // problem properties keys

  private static final String MAIN_WINDOW_SIZE = "gravmod.main_window_size";
  private static final String XML_BROWSER_WINDOW_SIZE = "gravmod.xml_browser_window_size";
  private static final String MAIN_WINDOW_DIVIDER_POSITION = "gravmod.main_window_divider_position";
  private static final String PROBLEM_HOME = "gravmod.problem_home";
  private static final String LAST_PROBLEM = "gravmod.last_problem_";
  private static final String NUM_LAST_PROBLEMS = "gravmod.num_last_problems";

  static {
    // read all properties into a single Properties object

    // get all properties of system
    gravModProps = new Properties(System.getProperties());
    // add properties from file
    try {
      File propFile = new File(PROGRAM_PROP_FILE);
      if (propFile.exists()) {
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(PROGRAM_PROP_FILE))) {
          gravModProps.load(in);
        }
      }
      else {
        File currentPath = new File("");
        currentPath = new File(currentPath.getAbsolutePath() + File.separator);
      }
    }
    catch (IOException e) {
      System.err.println("Installation Error: Cannot read program property file");
      System.err.println(e.toString());
    }

    // now versionProps gets all properties
    versionProps = new Properties(gravModProps);
    // add version properties from file
    try {
      File propFile = new File(VERSION_PROP_FILE);
      if (propFile.exists()) {
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(VERSION_PROP_FILE))) {
          versionProps.load(in);
        }
      }
      else {
        File currentPath = new File("");
        currentPath = new File(currentPath.getAbsolutePath() + File.separator);
      }
    }
    catch (IOException e) {
      System.err.println("Installation Error: Cannot read version property file");
      System.err.println(e.toString());
    }

    userProps = new Properties(versionProps);
    // The following code block copies the old 'problem.home' property (if any)
    // to the property 'neoprop.home'; both are looked up through the defaults, where the file
    // properties are held
    Object ph = userProps.getProperty("problem.home");
    if (ph != null) {
      userProps.put(NEOPROP_HOME, ph);
    }
    // now remove the properties of problems (old versions)
    Enumeration e = userProps.propertyNames();
    while (e.hasMoreElements()) {
      Object obj = e.nextElement();
      if (obj.toString().startsWith("problem.")) {
        versionProps.remove(obj);
        gravModProps.remove(obj);
      }
    }

    // read the current problem properties from the problem home
    loadProblemProperties();
  } // static

  /** prevent instantiation */
  private NeopropProperties() {} // constructor

  /**
   * Load the properties related to the problem home directory.
   *
   */
  public static void loadProblemProperties() {
    // reinstantiate problemProps
    problemProps = new Properties(userProps);
    // read the problem properties from the problem home
    // check the current problem home directory
    String PROBLEM_DIR = userProps.getProperty(PROBLEM_HOME);
    if (PROBLEM_DIR != null) {
      String PROBLEM_PROP_FILE = PROBLEM_DIR + File.separator + "problem.properties";
      try {
        // A missing or unreadable file leaves problemProps empty, so every lookup falls through to
        // userProps.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(PROBLEM_PROP_FILE))) {
          problemProps.load(in);
        }
      }
      catch (IOException e) {
        // the properties file cannot be read, possibly wrong problem home
        // or no access to the property; ignore
      }
    }
    // update system properties
    System.setProperties(problemProps);
  } // loadProblemProperties

  /**
   * Save all properties related to the current problem.
   */
  public static void saveProblemProperties() {
    String PROBLEM_DIR = userProps.getProperty(PROBLEM_HOME);
    if (PROBLEM_DIR != null) {
      String PROBLEM_PROP_FILE = PROBLEM_DIR + File.separator + "problem.properties";
      try {
        // store writes only the entries held directly in problemProps, not the entries it inherits
        // from its defaults.
        try (FileOutputStream out = new FileOutputStream(PROBLEM_PROP_FILE)) {
          problemProps.store(out,appName() + " Problem Properties. Do not modify manually !");
        }
      }
      catch (IOException e) {
        System.err.println("saveProblem: Cannot write problem property file '" + PROBLEM_PROP_FILE + "'.");
        System.err.println("IOException: " + e.getMessage());
      }
    }
  } // saveProblemProperties

  /**
   * Reference to the user Properties object
   * @return The user 'Properties' ref.
   */
  public static Properties userProperties() {
    return userProps;
  } // userProperties

  /**
   * Return the location of the NEOPROP installation.
   * @return String - The location of the NEOPROP installation.
   */
  public static String neopropHome() {
    // Empty string when unset, so derived paths begin with the separator.
    return System.getProperty("neoprop.home", "");
  }

  /**
   * Return the location of the configuration file
   * @return String - The location of the configuration file
   */
  public static String userProp() {
    // The user.prop system property, when set, overrides both platform defaults.
    if ("Win32".equalsIgnoreCase(systemType()) || "Win64".equalsIgnoreCase(systemType()))
      return System.getProperty("user.prop", userHome() + File.separator + USER_PROP_SUBDIR_WINDOWS);
    else
      return System.getProperty("user.prop", userHome() + File.separator + USER_PROP_SUBDIR_UNIX);
  }

  /**
   * Return the location of the NEOPROP GUI installation.
   * This includes all data files
   * @return String - The location of the NEOPROP GUI installation.
   */
  public static String neopropHomeMain() {
    // CURRENT_DIR must be assigned first; otherwise string concatenation yields "null" followed by
    // the separator and "..".
    return CURRENT_DIR + File.separator + ".." ;
  }

  /**
   * Return the location of the application data folder.
   * @return File - The application data folder, or null if it cannot be found.
   */
  public static File getAppData() {
    // try using the cmd
    ProcessBuilder builder = new ProcessBuilder("cmd", "/C echo %APPDATA%");
    BufferedReader br = null;
    try {
      Process start = builder.start();
      br = new BufferedReader(new InputStreamReader(start.getInputStream()));
      String path = br.readLine();
      // Strips a trailing quote from the echoed value before building the File.
      if (path.endsWith("\"")) {
        path = path.substring(0, path.length() - 1);
      }
      return new File(path.trim());
    }
    catch (IOException e) {
    }
    finally {
      if (br != null) {
        try {
          br.close();
        }
        catch (IOException e) {
        }
      }
    }

    // try environment
    String dataFolder = System.getenv("APPDATA");
    if (dataFolder != null) {
      return new File(dataFolder);
    }
    else {
      return null;
    }
  }

  /**
   * User current directory
   * @return String - user current directory
   */
  public static String userDir() {

    return System.getProperty("user.dir");
  }

  /**
   * Return the current user home directory.
   * @return String - user current home directory.
   */
  public static String userHome() {
    // Falls back to user.dir when user.home is absent.
    return System.getProperty("user.home", userDir());
  }

  /**
   * Return the application name
   * @return String - The application name
   */
  public static String appName() {
    return "NEOPROP";
  }

  /**
   * Rectangle of the window
   * @return Rectangle of the window
   */
  public static Rectangle mainWindowRect() {
    return (Rectangle) rect(System.getProperty(MAIN_WINDOW_SIZE, "0 0 0 0"), true);
  }

  /**
   * Rectangle of the window
   */
  public static void setMainWindowRect(Rectangle aRect) {
    userProps.put(MAIN_WINDOW_SIZE, bounds(aRect));
  }

  /**
   * Get rectangle of the window
   * @return Rectangle of the window
   */
  public static Rectangle getMainWindowRect() {
    return (Rectangle) rect(userProps.getProperty(MAIN_WINDOW_SIZE, "0 0 0 0"), true);
  }

  /**
   * Rectangle of the XMLBrowser window
   * @return Rectangle of the XMLBrowser window
   */
  public static Rectangle xmlBrowserWindowRect() {
    return (Rectangle) rect(System.getProperty(XML_BROWSER_WINDOW_SIZE, "0 0 0 0"), true);
  }

  /**
   * Rectangle of the XMLBrowser window
   * @param aRect Rectangle of the XMLBrowser window
   */
  public static void setXmlBrowserWindowRect(Rectangle aRect) {
    userProps.put(XML_BROWSER_WINDOW_SIZE, bounds(aRect));
  }

  /**
   * Get location of the divider between folder tree and list
   * in the main window
   * @return divider location
   */
  public static int getMainWindowDividerLocation() {
    // A stored value that is not an integer makes Integer.parseInt throw NumberFormatException; a
    // missing one yields DEFAULT_DIVIDER_LOCATION.
    return Integer.parseInt(userProps.getProperty(MAIN_WINDOW_DIVIDER_POSITION, Integer.toString(DEFAULT_DIVIDER_LOCATION)));
  } // getMainWindowDividerLocation

  /**
   * Set location of the divider between folder tree and list
   * in the main window
   * @param location divider location
   */
  public static void setMainWindowDividerLocation(int location) {
    userProps.put(MAIN_WINDOW_DIVIDER_POSITION, String.valueOf(location));
  } // setMainWindowDividerLocation

  /**
   * Check whether a problem is in the list of last problems
   */
  public static boolean existsLastProblem(String path) {
    boolean returnBoolean = false;
    int num = numLastProblems();
    // Only slots 0 through num-1 are checked, and path must be non-null.
    for (int i = 0; i < num; i++) {
      String entry = getLastProblem(i);
      if (path.equals(entry)) {
        returnBoolean = true;
        break;
      }
    }
    return returnBoolean;
  }

  /**
   * Get one of the last problems
   */
  public static String getLastProblem(int i) {
    String ret = System.getProperty(LAST_PROBLEM + String.valueOf(i));
    if (ret == null) {
      // Returns an empty string instead of null so callers can use equals and length directly.
      return "";
    }
    else {
      return ret;
    }
  }

  /**
   * Add a problem to the top of the list of last problems.
   * The other problems are moved down the list.
   * The list is limited to 4 entries.
   */
  public static void addLastProblem(String path) {
    int num = numLastProblems();
    int present = -1;
    // copy the actual last problems
    String[] entries = new String[num];
    // Snapshots the current list from the system properties before any slot is overwritten.
    // present records where path already appears, if anywhere.
    for (int i = num - 1; i >= 0; i--) {
      entries[i] = getLastProblem(i);
      if (entries[i].equals(path)) {
        present = i;
      }
    }
    // now write the new order
    userProps.put(LAST_PROBLEM + String.valueOf(0), path);
    // Entries before present move down one slot, and the rest keep their slots. For example, with
    // A,B,C,D, adding C gives C,A,B,D; adding a new E writes E,A,B,C into slots 0 to 3 and D into
    // slot 4.
    for (int i = 0; i < num; i++) {
      if (entries[i].length() == 0) {
        // An empty slot ends the shift, and the early return also skips the count update below.
        return;
      }
      // only copy entries which are before 'present'
      if (present == -1 | i < present) {
        userProps.put(LAST_PROBLEM + String.valueOf(i + 1), entries[i]);
      }
    }
    // adjust the number as the number of entries is limited to 4
    entries = new String[1];
    num = 0;
    // Counts consecutive slots 0 to 3 held directly in userProps; get does not consult defaults.
    // The count stops at the first gap and never exceeds 4, so a slot 4 written above lies beyond
    // the count.
    for (int i = 0; i < 4; i++) {
      entries[0] = (String) userProps.get(LAST_PROBLEM + String.valueOf(i));
      if (entries[0] == null) {
        break;
      }
      else {
        num++;
      }
    }
    userProps.put(NUM_LAST_PROBLEMS, String.valueOf(num));
  } // addLastProblem

  /**
   * Remove a problem from the list of last problems.
   */
  public static void removeLastProblem(String path) {
    boolean changeIndex = false;
    int num = numLastProblems();
    // After path is found, each later non-empty entry moves up one index. For example, removing B
    // from A,B,C leaves A,C.
    for (int i = 0; i < num; i++) {
      String entry = getLastProblem(i);
      if (changeIndex && !entry.equals("")) {
        userProps.remove(LAST_PROBLEM + String.valueOf(i));
        userProps.put(LAST_PROBLEM + String.valueOf(i - 1), entry);
      }
      else if (path.equals(entry)) {
        userProps.remove(LAST_PROBLEM + String.valueOf(i));
        changeIndex = true;
        // The count drops by one at most once, even if path appears more than once.
        setNumLastProblems(num - 1);
      }
    }
  } // removeLastProblem

  /**
   * Get number of last problems
   */
  public static int numLastProblems() {
    // Defaults to 4 when the key is absent or not an integer.
    return Integer.getInteger(NUM_LAST_PROBLEMS, 4).intValue();
  }

  /**
   * Set number of last problems
   */
  public static void setNumLastProblems(int numProblems) {
    userProps.put(NUM_LAST_PROBLEMS, String.valueOf(numProblems));
  }

  /** get file the error output is redirected to */
  public static String errOut() {
    return System.getProperty(ERROUT, "");
  }

  /** set file to redirect the error output */
  public static void setErrOut(String path) {
    // Written to the system properties rather than to userProps. After loadProblemProperties those
    // are problemProps, so this value is stored with the problem properties.
    System.setProperty(ERROUT, path);
  }

  /** get file the standard output is redirected to */
  public static String stdOut() {
    return System.getProperty(STDOUT, "");
  }

  /** set file to redirect the standard output */
  public static void setStdOut(String path) {
    System.setProperty(STDOUT, path);
  }

} // NeopropProperties

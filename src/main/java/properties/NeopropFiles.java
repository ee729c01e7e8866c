/*
 * Builds file paths for one object id by joining the caller's base path, a subdirectory name from
 * NeopropProperties, the id as returned by StringUtilities.replaceEmptySpaceWithUnderscore, and a
 * fixed suffix, separated by the platform's File.separator. Result files sit under
 * OUTPUT_PATH_NAME, while the xml and conf files sit under INPUT_PATH_NAME. The methods share no
 * state and only build strings, so nothing is created or checked on disk.
 */
package properties;

import java.io.File;

import utils.StringUtilities;

/**
 * NeopropFiles.java
 *
 * This class contains the file names handled by the NEOPROP modules
 *
 */

public class NeopropFiles {

  /**
   * With path "runs", a converted id "A" and "/" as separator, this returns "runs/output/A.equ"; a
   * null path is concatenated as the text "null".
   */
  static public String getAnalyticalEquFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".equ";
  }

  static public String getAnalyticalCiFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".ci";
  }

  static public String getAnalyticalEleFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".ele";
  }

  static public String getObservationsDataFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".data";
  }

  static public String getAnalyticalVAsFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".va";
  }

  /**
   * The fast and complete trajectory paths differ only in their suffix, so both files can exist
   * side by side for one id.
   */
  static public String getFastTrajectoryFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + "_nominal_trajectory_fast.txt";
  }

  static public String getCompleteTrajectoryFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + "_nominal_trajectory_complete.txt";
  }

  /**
   * As with trajectories, the fast and complete close-approach files differ only in their suffix.
   */
  static public String getFastCloseApproachesFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + "_close_approaches_fast.txt";
  }

  static public String getCompleteCloseApproachesFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + "_close_approaches_complete.txt";
  }

  /**
   * The suffix "_VAs_final.txt" keeps this path distinct from the ".va" path of
   * getAnalyticalVAsFile for the same id.
   */
  static public String getNumericalVAsFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + "_VAs_final.txt";
  }

  /**
   * Uses the input subdirectory, so the earlier example gives "runs/input/A.xml".
   */
  static public String getXmlFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.INPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".xml";
  }

  static public String getConfFile(String path, String neoId) {
    return path + File.separator + NeopropProperties.INPUT_PATH_NAME + File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoId) + ".conf";
  }

} // NeopropFiles

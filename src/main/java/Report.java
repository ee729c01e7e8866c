import common.Debug;
import common.FileTools;
import common.GenericPopupInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import properties.NeopropFiles;

import utils.StringUtilities;

/**
 * Class for the creation of test case report.
 */
public class Report
{
  /**
   * Type of orbital elements to be read. 
   */
  public static enum OrbitalElementsType {
    /** Keplerian elements. */
    Keplerian,
    
    /** Sentry keplerian elements. */
    Keplerian_Sentry,
    
    /** Equinoctial elements. */
    Equinoctial,
    
    /** NEODyS keplerian elements. */
    Keplerian_NEODyS,
    
    /** NEODyS equinoctial elements. */
    Equinoctial_NEODyS,
  }
  
  /**
   * Numerical mode type. 
   * It can be used for reading the proper data according to the selected numerical mode.
   */
  public static enum NumericalModeType {
    /** Fast numerical mode. */
    Fast,
    
    /** Complete numerical mode. */
    Complete,
  }
  
  /** Default last modified date string. */
  private static String defaultLastModifiedString = "(Not run)";
  
  /** Header of the close approach table. */
  private static String[] CloseAppHeaderTable   = new String[] { "#", "Date", "Distance [km]", "Distance [AU]", "Body" };
  
  /** Header of the close approach table [NEODyS]. */
  private static String[] CloseAppNEODySHeaderTable   = new String[] { "#", "Date", "Distance [km]", "Distance [AU]", "Body", "Probability [-]" };
  
  /** Header of the impactors table. */
  private static String[] ImpactorsHeaderTable  = new String[] { "#", "Date", "Distance [km]", "Impact probability [-]", "Palermo", "Torino" };
  
  /** Header of the close approaches comparison table. */
  private static String[] CloseAppComparisonHeaderTable   = new String[] { "#", "Date-&#916; [d]", "Distance [%]" };
  
  /** Header of the risk comparison table. */
  private static String[] RiskComparisonHeaderTable = new String[] { "#", "Date-&#916; [d]", "Distance[%]", "Impact probability [%]", "Palermo-&#916;", "Torino-&#916;" };
  
  /**
   * Names accepted as the first cell of a NEODyS close approach row.
   */
  private static String[] CelestialBodies = {"Sun","Venus","Mercury","Earth","Mars","Jupiter","Saturn","Uranus","Neptune","Moon","Vesta","Ceres","Hygiea","Pallas"};
  
  /** Astronomic unit [m]. */
  static final double AstronomicUnit = 1.49597870691e11;
  
  /** Earth radius [m]. */
  static final double earthRadius = 6378136.3;
  
  /** 1.5 Earth radii [m]. */
  static final double earthRadiusImpactor = 9.56720445e6;
  
  /** Minimum close approach distance to report [AU]. */
  static double minCloseApproachDistanceAU = 0.005;
  
  /** Minimum close approach distance to report [m]. */
  static double minCloseApproachDistance = minCloseApproachDistanceAU * AstronomicUnit;
  
  /** The reference data directory. */
  private final File referenceDirectory;
  
  /** The test case path. */
  private final String testCasePath;
  
  /** The NEO id. */
  private final String neoID;
  
  /** The NEODyS NEO id. */
  private final String neoNeodysID;
  
  /** The Sentry NEO id. */
  private String neoSentryID;
  
  /** The NEODyS reference orbital file equinoctal elements file. */
  private String eq0FilePath, eq1FilePath;
  
  /** The NEODyS reference orbital file keplerian elements file. */
  private String ke0FilePath, ke1FilePath;
  
  /** The Sentry reference orbital html file. */
  private String sentryOrbitFilePath;
  
  /** The epoch of the orbit [JD]. */
  private double orbitEpoch, orbitEpochNeodys, orbitEpochSentry;
  
  /** The orbital elements. */
  private double[] orbit, orbitKeplerian;
  
  /** The list of angles for the equinoctial elements. */
  private boolean[] equAngle;
  
  /** The list of angles for the keplerian elements. */
  private boolean[] kepAngle;
  
  /** The orbital elements form NEODyS. */
  private double[] neodysOrbit;
  
  /** The orbital elements form Sentry. */
  private double[] sentryOrbit;
  
  /** Debug mode flag. */
  private final boolean debugMode = true;
  
  /** Risk assessment has been computed flag. */
  private boolean riskAssessmentComputed = false;
  
  /** The list of virtual impactors and close approaches. */
  private Vector<CloseApproach> impactors, closeApproaches;
  
  /** The list of virtual impactors and close approaches from NEODyS. */
  private Vector<CloseApproach> neodysImpactors, neodysCloseApproaches;
  
  /** The list of virtual impactors and close approaches from Sentry. */
  private Vector<CloseApproach> sentryImpactors, sentryCloseApproaches;
  
  /** Number of observations [Sentry and NEODyS]. */
  private int sentryRadarObs = 0, sentryOpticalObs = 0, neodysRadarObsUsed = 0, neodysRadarObsDiscarded = 0, neodysOpticalObsUsed = 0, neodysOpticalObsDiscarded = 0;
  
  /** The number of optical and radar observations. */
  private int radarObsUsed = 0, radarObsDiscarded = 0, opticalObsUsed = 0, opticalObsDiscarded = 0;
  
  /** MOID values */
  private double neodysMoid = 0.0, sentryMoid = 0.0, moid = 0.0;
  
  /** The simulation start and end dates. */
  private Date startDate, endDate; 
  
  /**
   * Filled from the close approach file's header lines; an empty minimum-distance string
   * suppresses that line in the report.
   */
  private String timePeriodAnalysisStr = "", minCloseAppDistanceRecordedStr = "";
  
  /** Include comparison between different propagators flag. */
  private boolean includeComparison;
  
  /** Flag for including comparison with NEODyS. */
  private boolean compareToNeodys = true;
  
  /** Flag for including comparison with Sentry. */
  private boolean compareToSentry = true;
  
  /** Raised error flags. */
  private boolean raisedErrorCloseAppNeodys = false, raisedErrorCloseAppSentry = false;
  
  /**
   * Constructor.
   * 
   * @param tcPath    Test case path. 
   * @param refDirectory   Reference orbits and close approach and impact events directory.
   * @param neoID     NEO id to be analysed. 
   * @param includeComparison   Include comparison between different propagators. 
   */
  public Report(String tcPath, File refDirectory, String neoID, boolean includeComparison)
  {
    this.testCasePath   = tcPath;
    this.referenceDirectory  = refDirectory;
    this.neoID          = neoID;
    // The NEODyS id also names every downloaded file, including the Sentry pages.
    this.neoNeodysID    = ObsUtilities.getNeodysID(neoID);
    
    try {
      // UTF-8 is a charset every Java platform must support, so the fallback to the NEODyS id is
      // not expected to run.
      this.neoSentryID  = URLEncoder.encode(StringUtilities.neoToCometString(neoID.toLowerCase()), "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      this.neoSentryID  = this.neoNeodysID;
      e.printStackTrace();
    }
    this.includeComparison      = includeComparison;
    
    // fill equinoctial angles array
    equAngle = new boolean[] {false, false, false, false, false, true};
    
    // fill keplerian angles array
    kepAngle = new boolean[] {false, false, true, true, true, true};
    
    // initialize internal variables
    this.orbit          = new double[6];
    this.orbitKeplerian = new double[6];
    this.neodysOrbit    = new double[6];
    this.sentryOrbit    = new double[6];
    // Empty lists rather than null, so later clear, size and loop calls need no null checks.
    this.impactors      = new Vector<CloseApproach>(0);
    this.closeApproaches      = new Vector<CloseApproach>(0);
    this.neodysImpactors      = new Vector<CloseApproach>(0);
    this.neodysCloseApproaches      = new Vector<CloseApproach>(0);
    this.sentryImpactors      = new Vector<CloseApproach>(0);
    this.sentryCloseApproaches      = new Vector<CloseApproach>(0);
    
    // The deprecated Date constructor counts years from 1900 and months from 0. These are
    // therefore 1 February 1900 and 1 February 2200, the default analysis window.
    this.startDate = new Date(0,1,1);
    this.endDate = new Date(300,1,1);
  }
  
  /**
   * 
   * Create test case report.
   * 
   * @param  isComet    Flag to indicate that the NEO is a comet.
   * @return Test case report.
   */
  public String createTCreport(boolean isComet)
  {
    // The report is one HTML string; if a step throws, the part built so far is returned without
    // the closing tags.
    String reportStr = "<html>";
    
    reportStr += "NEO: " + bold(neoID) + "<br>";
    
    // download the reference data
    
    this.compareToNeodys = !isComet;
    // A comet disables the NEODyS comparison for the whole report.
    if (isComet) reportStr += "NEODyS does not consider comets, therefore the comparison is " + bold("NOT") + " possible." + "<br>";
    
    if (this.includeComparison) {
      if (this.compareToNeodys) 
      {
        try
        {
          // Two epoch files are fetched per element type; readOrbitalElements later uses the one
          // nearer the computed epoch.
          this.eq0FilePath = this.referenceDirectory + File.separator + neoNeodysID + ".eq0";
          this.eq1FilePath = this.referenceDirectory + File.separator + neoNeodysID + ".eq1";
          // try to download the reference Equinoctal elements
          ObsUtilities.downloadFile("http://newton.dm.unipi.it/~neodys2/epoch//" + this.neoNeodysID + ".eq0", eq0FilePath);
          ObsUtilities.downloadFile("http://newton.dm.unipi.it/~neodys2/epoch//" + this.neoNeodysID + ".eq1", eq1FilePath);
          
          this.ke0FilePath = this.referenceDirectory + File.separator + neoNeodysID + ".ke0";
          this.ke1FilePath = this.referenceDirectory + File.separator + neoNeodysID + ".ke1";
          // try to download the reference Keplerian elements
          ObsUtilities.downloadFile("http://newton.dm.unipi.it/~neodys2/epoch//" + this.neoNeodysID + ".ke0", ke0FilePath);
          ObsUtilities.downloadFile("http://newton.dm.unipi.it/~neodys2/epoch//" + this.neoNeodysID + ".ke1", ke1FilePath);
          
          reportStr += "<br>" + "NEODyS reference orbital files successfully downloaded in: " +
                       this.referenceDirectory.getAbsolutePath() + "." + "<br>";
        }
        catch (FileNotFoundException e)
        {
          // failed to locate NEODyS reference orbital files
          reportStr += "NEODyS reference orbital files " + bold("NOT") + (" downloaded.") + "<br>";
          
          // After a failed download the comparison is dropped only when neither equinoctial file
          // exists; otherwise copies from an earlier run are used.
          File file0 = new File(this.eq0FilePath);
          File file1 = new File(this.eq1FilePath);
          
          if (!file0.exists() && !file1.exists())
          {
            reportStr += "The comparison with NEODyS will " + bold("NOT") + " be performed, since none of the following NEODyS reference orbital files has been found:" + 
                                        "<br>" + file0.getAbsolutePath() + "<br>" + file1.getAbsolutePath() + "<br>";
            this.compareToNeodys = false;
          }
        }
      }
      
      if (this.compareToSentry)
      {        
        try {
          // The local Sentry file is named with the NEODyS id, while the request uses the
          // URL-encoded Sentry id.
          this.sentryOrbitFilePath = this.referenceDirectory + File.separator + neoNeodysID + "_ele_approaches_sentry.html";
          // try to download the reference orbital elements
          ObsUtilities.downloadFile("http://ssd.jpl.nasa.gov/sbdb.cgi?sstr=" + this.neoSentryID + ";old=0;orb=0;cov=0;log=0;cad=1#cad", sentryOrbitFilePath);
          
          reportStr += "Sentry reference orbital file successfully downloaded in: " + this.referenceDirectory.getAbsolutePath() + "." + "<br>";
          
          File file = new File(sentryOrbitFilePath);
          
          // an error occurred
          if (ObsUtilities.fileContains(file, "Error Condition")) {
            // An error page is deleted and treated as a failed download, so the check below finds
            // no file and the Sentry comparison is dropped.
            file.delete();
            throw new FileNotFoundException("Error Condition");
          }
        }
        catch (FileNotFoundException e) {
          reportStr += ("Sentry reference orbital file " + bold("NOT") + " downloaded.") + "<br>";
          
          File file = new File(sentryOrbitFilePath);
          
          // An older copy of the page, if present, keeps the comparison enabled.
          if (!file.exists()) {
            reportStr += "The comparison with Sentry will " + bold("NOT") + (" be performed, since" +
                        " the following Sentry reference orbital file has not been found:") + "<br>" + file.getAbsolutePath() + "<br>";
            this.compareToSentry = false;
          }
        }
      }
    }
    
    try
    {
      reportStr += "<br>" + StringUtilities.horizontalThickLineHTML + bold("Analytical Module") + " ";
      
      // analytical module
      String lastMod = 
        checkLastModified(NeopropFiles.getAnalyticalEquFile(this.testCasePath, neoID));
      
      // The returned text doubles as the "module has run" test below; only a missing output file
      // yields defaultLastModifiedString.
      reportStr += lastMod + "<br>";
      
      // check if the analytical module has been successfully run
      if (!lastMod.equals(defaultLastModifiedString))
      {
        // read number of observations
        readNumberOfObservations(testCasePath, neoID);
        reportStr += getObservationsText(opticalObsUsed, opticalObsDiscarded, radarObsUsed, radarObsDiscarded) + "<br>";
        
        // The local equinoctial and Keplerian reads set orbit, orbitKeplerian, orbitEpoch and
        // moid, which every comparison below uses.
        reportStr += italic("Equinoctial elements:") + 
                     readOrbitalElements(testCasePath, neoID, OrbitalElementsType.Equinoctial) + "<br>";
        
        reportStr += italic("Keplerian elements:") + 
                     readOrbitalElements(testCasePath, neoID, OrbitalElementsType.Keplerian) + "<br>";
        
        reportStr += italic("Virtual asteroids: ") + getNumberVAs(testCasePath, neoID) + "<br>";
        
        // compare orbits
        if (this.includeComparison)
        {
          if (this.compareToNeodys)
          {
            // The summary page also supplies the NEODyS observation counts shown next.
            boolean neodysMOIDdownloaded = downloadNeodysMOID();
            String results = "";
            
            if (neodysMOIDdownloaded) {
              results += "<br>" + gray("NEODyS ") + getObservationsText(neodysOpticalObsUsed, neodysOpticalObsDiscarded, neodysRadarObsUsed, neodysRadarObsDiscarded) + "<br>";
            }
            
            // read NEODyS keplerian elements
            results += italic("NEODyS Keplerian elements:");
            // Keplerian must be read before Equinoctial: both fill neodysOrbit, and the
            // equinoctial values left there are the ones compared with orbit.
            String refOrbit = 
            readOrbitalElements(testCasePath, neoID, OrbitalElementsType.Keplerian_NEODyS) + "<br>";
            
            // check if NEODyS reference data are available
            if (!refOrbit.equals("")) 
            {
              results += refOrbit;
              
              // read NEODyS equinoctal elements
              results += italic("NEODyS Equinoctial elements:");
              refOrbit = 
              readOrbitalElements(testCasePath, neoID, OrbitalElementsType.Equinoctial_NEODyS);
              
              if (!refOrbit.equals(""))
              {
                if (neodysMOIDdownloaded) {
                  refOrbit += "<br>" + italic("NEODyS MOID: ") + StringUtilities.getDecimalFormat(neodysMoid, 10) + 
                              " [AU] (" + StringUtilities.getDecimalFormat(neodysMoid * Report.AstronomicUnit / 1000.0, 1) + " [km])";
                }
                
                results += refOrbit;
                
                // perform comparison
                reportStr += results + "<br>" + "<br>";
                // Positive when the computed orbit's epoch is later than the NEODyS one, in days.
                double epochDiff = this.orbitEpoch - this.orbitEpochNeodys;
                
                reportStr += createComparison("Equinoctial elements", neodysOrbit, orbit, this.equAngle) + " " + deltaTimeToString(epochDiff) + " [d]" + "<br>";
                
                // The MOID goes through createComparison as one-element arrays with no angle
                // flags, so it is compared as a plain percentage.
                if (neodysMOIDdownloaded) reportStr += createComparison("MOID", new double[] {neodysMoid}, new double[] {moid}, null) + "<br>";
              }
            }
          }
          
          if (this.compareToSentry) {
            // Parses the Sentry page before its Keplerian elements are formatted below; a failure
            // skips the whole Sentry block.
            if(readSentryOrbitalElements()) {
              // compare orbits with Sentry
              String results = "<br>" + StringUtilities.horizontalLineHTML + gray("Sentry ") + getSentryObservationsText(sentryOpticalObs, sentryRadarObs) + "<br>";
              
              // read Sentry keplerian elements
              results += italic("Sentry Keplerian elements:");
              String refOrbit = 
              readOrbitalElements(testCasePath, neoID, OrbitalElementsType.Keplerian_Sentry);
              
              if (!refOrbit.equals(""))
              {
                refOrbit += "<br>" + italic("Sentry MOID: ") + StringUtilities.getDecimalFormat(sentryMoid, 10) + 
                            " [AU] (" + StringUtilities.getDecimalFormat(sentryMoid * Report.AstronomicUnit / 1000.0, 1) + " [km])";
                
                results += refOrbit;
                reportStr += results + "<br>" + "<br>";
                
                double epochDiff = this.orbitEpoch - this.orbitEpochSentry;
                
                // Sentry is compared on Keplerian elements and NEODyS on equinoctial ones.
                reportStr += createComparison("Keplerian elements", sentryOrbit, orbitKeplerian, this.kepAngle) + " " + deltaTimeToString(epochDiff) + " [d]" + "<br>";
                reportStr += createComparison("MOID", new double[] {sentryMoid}, new double[] {moid}, null) + "<br>";
              }
            }
          }
        }
      }
      
      reportStr += "<br>" + StringUtilities.horizontalThickLineHTML + bold("Fast Numerical Module") + " ";
      
      // fast numerical module
      lastMod = checkLastModified(NeopropFiles.getFastTrajectoryFile(this.testCasePath, neoID));
      
      reportStr += lastMod + "<br>";
      
      // check if the fast numerical module has been successfully run
      if (!lastMod.equals(defaultLastModifiedString))
      {
        // read close approaches
        readCloseApproachesAndImpactors(this.testCasePath, this.neoID, NumericalModeType.Fast);
        
        // Report time period of analysis  and minimum distance recorded
        reportStr += gray(timePeriodAnalysisStr) + "<br>";
        // Both strings and the analysis window come from the close approach file just read; a
        // missing line keeps the previous value.
        if (!minCloseAppDistanceRecordedStr.equals("")) reportStr += gray(minCloseAppDistanceRecordedStr) + "<br>";
        
        // read nominal close approaches
        reportStr += "<br>" + italic("Nominal close approaches: ") + getCloseApproachesText();
        
        // compare nominal close approaches to NEODyS data
        if (this.includeComparison) {
          // compare nominal close approaches to NEODyS data
          if ((this.compareToNeodys) && (downloadNeodysCloseApproaches())) {
            // The NEODyS list is filtered by the window and minimum distance just read from the
            // fast-mode file.
            reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("NEODyS") + " nominal close approaches:");
            // prepare NEODyS NEO nominal close approaches table
            if (neodysCloseApproaches.size() > 0)
            {
              Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
              for (int i = 0; i < neodysCloseApproaches.size(); i++)
              {
                // NEODyS rows include the probability column (six entries); Sentry rows use the
                // five-column header.
                Vector<String> line = new Vector<String>(Arrays.asList(neodysCloseApproaches.get(i).toStringArray(false, i+1, true)));
                tableEntries.add(line);
              }
              
              reportStr += createTable(CloseAppNEODySHeaderTable, tableEntries) + "<br>" + 
                             createCloseApproachesImpactorsComparison("Nominal close approaches", false, neodysCloseApproaches, "NEODyS");
            }
            else
              reportStr += " NONE " + "<br>";
          }
          
          // compare nominal close approaches to Sentry data
          if ((this.compareToSentry) && (readSentryCloseApproaches())) {
            reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("Sentry")  + " nominal close approaches:");
            // prepare Sentry NEO nominal close approaches table
            if (sentryCloseApproaches.size() > 0)
            {
              Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
              for (int i = 0; i < sentryCloseApproaches.size(); i++)
              {
                Vector<String> line = new Vector<String>(Arrays.asList(sentryCloseApproaches.get(i).toStringArray(false, i+1, false)));
                tableEntries.add(line);
              }
              
              reportStr += createTable(CloseAppHeaderTable, tableEntries) + "<br>" + 
                             createCloseApproachesImpactorsComparison("Nominal close approaches", false, sentryCloseApproaches, "Sentry");
            }
            else
              reportStr += " NONE " + "<br>";
          }
        }
      }
      
      reportStr += "<br>" + StringUtilities.horizontalThickLineHTML + bold("Complete Numerical Module") + " ";
      
      // complete numerical module
      lastMod = checkLastModified(NeopropFiles.getCompleteTrajectoryFile(this.testCasePath, neoID));
      
      reportStr += lastMod + "<br>";
      
      // check if the complete numerical module has been successfully run
      if (!lastMod.equals(defaultLastModifiedString))
      {
        // empty close approach tables from nominal events
        closeApproaches.clear();
        // The complete-mode read appends nominal approaches to closeApproaches, so the fast-mode
        // rows must be gone first.
        neodysCloseApproaches.clear();
        
        // read close approaches and impacts
        readCloseApproachesAndImpactors(this.testCasePath, this.neoID, NumericalModeType.Complete);
        
        // Report time period of analysis
        reportStr += gray(timePeriodAnalysisStr) + "<br>";
        if (!minCloseAppDistanceRecordedStr.equals("")) reportStr += gray(minCloseAppDistanceRecordedStr) + "<br>";
        
        // read nominal close approaches
        reportStr += "<br>" + italic("Nominal close approaches: ") + getCloseApproachesText();
        
        // read virtual impactors
        if (this.riskAssessmentComputed) {
          // Set when the complete-mode file had an Earth impactors section.
          reportStr += "<br>" + italic("Earth virtual impactors: ") + getImpactorsText();
        }
        
        if (this.includeComparison) {
          // compare nominal close approaches to NEODyS data
          if ((this.compareToNeodys) && (downloadNeodysCloseApproaches())) {
            // Downloaded again so the list is filtered with the complete-mode window and minimum
            // distance.
            reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("NEODyS") + " nominal close approaches:");
            // prepare NEODyS NEO nominal close approaches table
            if (neodysCloseApproaches.size() > 0)
            {
              Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
              for (int i = 0; i < neodysCloseApproaches.size(); i++)
              {
                Vector<String> line = new Vector<String>(Arrays.asList(neodysCloseApproaches.get(i).toStringArray(false, i+1, true)));
                tableEntries.add(line);
              }
              
              reportStr += createTable(CloseAppNEODySHeaderTable, tableEntries) + "<br>" + 
                             createCloseApproachesImpactorsComparison("Nominal close approaches", false, neodysCloseApproaches, "NEODyS");
            }
            else
              reportStr += " NONE" + "<br>";
          }
          
          // Reparses the Sentry page saved earlier, this time with the complete-mode window.
          if ((this.compareToSentry) && (readSentryCloseApproaches())) {
            reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("Sentry") + " nominal close approaches:");
            // prepare Sentry NEO nominal close approaches table
            if (sentryCloseApproaches.size() > 0)
            {
              Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
              for (int i = 0; i < sentryCloseApproaches.size(); i++)
              {
                Vector<String> line = new Vector<String>(Arrays.asList(sentryCloseApproaches.get(i).toStringArray(false, i+1, false)));
                tableEntries.add(line);
              }
              
              reportStr += createTable(CloseAppHeaderTable, tableEntries) + "<br>" + 
                             createCloseApproachesImpactorsComparison("Nominal close approaches", false, sentryCloseApproaches, "Sentry");
            }
            else
              reportStr += " NONE" + "<br>";
          }
        }
        
        if (this.riskAssessmentComputed)
        {
          if (this.includeComparison)
          {
            // compare impactors to NEODyS data
            if ((this.compareToNeodys) && (downloadNeodysImpactors()))
            {
              reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("NEODyS") + " Earth virtual impactors:");
              
              // prepare NEODyS NEO impactor table
              if (neodysImpactors.size() > 0)
              {
                Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
                for (int i = 0; i < neodysImpactors.size(); i++)
                {
                  
                  // Three event columns plus three risk columns fill ImpactorsHeaderTable.
                  String lineStr[] = StringUtilities.concat(neodysImpactors.get(i).toStringArray(true, i+1, false), neodysImpactors.get(i).riskToStringArray());
                  Vector<String> line = new Vector<String>(Arrays.asList(lineStr));
                  tableEntries.add(line);
                }
                
                reportStr += createTable(ImpactorsHeaderTable, tableEntries) + "<br>" +
                             createCloseApproachesImpactorsComparison("Earth virtual impactors", true, neodysImpactors, "NEODyS");
              }
              else
                reportStr += " NONE";
            }
            
            // compare impactors to Sentry data
            if ((this.compareToSentry) && (downloadSentryImpactors()))
            {
              reportStr += "<br>" + StringUtilities.horizontalLineHTML + italic(bold("Sentry") + " Earth virtual impactors:");
              
              // prepare Sentry NEO impactor table
              if (sentryImpactors.size() > 0)
              {
                Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
                for (int i = 0; i < sentryImpactors.size(); i++)
                {
                  
                  String lineStr[] = StringUtilities.concat(sentryImpactors.get(i).toStringArray(true, i+1, false), sentryImpactors.get(i).riskToStringArray());
                  Vector<String> line = new Vector<String>(Arrays.asList(lineStr));
                  tableEntries.add(line);
                }
                
                reportStr += createTable(ImpactorsHeaderTable, tableEntries) + "<br>" +
                             createCloseApproachesImpactorsComparison("Earth virtual impactors", true, sentryImpactors, "Sentry");
              }
              else
                reportStr += " NONE";
            }
          }
        }
        else
          reportStr += "<br>" + "Risk assessment not run." ;
      }
      
      reportStr += "<br>";
      reportStr += "</html>";
    }
    catch (Exception e)
    {
      String err = "\n";
      
      // At most 20 stack frames go into the pop-up.
      int nrLines = Math.min(20, e.getStackTrace().length);
      for (int i = 0; i < nrLines; i++) err += e.getStackTrace()[i] + "\n"; 
      
      GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(), "The generation of the report failed. " + err);
      
      e.printStackTrace();
    }
    return reportStr;
  }
  
  /**
   *  Check for the last modification date of the input file.
   *
   * @param  filePath   The input file path.
   * @return Last modification date.
   */
  private static String checkLastModified(String filePath) {
    Debug.out("file:" + filePath);
    String text = "(run on ";
    
    File file = new File(filePath);
    
    if (file.exists()) {
      text += FileTools.getFileLastModifiedDate(file);
      text += ")";
    } else {
      text = defaultLastModifiedString;
    }
    return text;
  }
  
  /**
   * Create a pop up error message when the file cannot be parsed, 
   * therefore some important data could be missing from the report.
   * 
   * @param filePath   Input file path.
   * @param dataInfo   Description of the information that cannot be extracted.
   */
  public static void createErrorMessage(String filePath, String dataInfo) {
    GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(), 
                                  "It was not possible to import correctly " + dataInfo + " from file:" + "\n" +
                                  filePath + ".\n" + "The file format may have changed.");
  }
  
  /**
   * Read Sentry orbital elements, number of observations and MOID.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean readSentryOrbitalElements() {
    try {
      File file = new File(this.sentryOrbitFilePath);
      
      if (file.exists() && file.canRead()) {      
        BufferedReader br = new BufferedReader(new FileReader(file));
        
        String line = "";
        // Read element at epoch
        while (line != null) {
          line = br.readLine();
          // element at epoch retrieval
          if ((line != null) && (line.length() > 25) && (line.contains("Orbital Elements at Epoch"))) {
            // Parsing depends on fixed row offsets in the page. Eccentricity is four lines after
            // this header, then semi-major axis, one skipped line, and inclination, node, argument
            // of perihelion and mean anomaly on consecutive lines. A layout change makes a parse
            // fail, and the method then returns false.
            String text = "Orbital Elements at Epoch";
            
            int index = line.indexOf(text);
            // The epoch is the text between the header and the next "(", with spaces removed.
            String str = StringUtilities.removeEmptySpace(line.substring(index + text.length(), line.indexOf("(", index)));
            
            this.orbitEpochSentry = Double.valueOf(str);
            
            // move to the eccentricity line
            for (int i = 0; i < 4; i++) line = br.readLine();
            
            // eccentricity
            str = StringUtilities.getTagContent(
                    StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                    "font", true);
            
            // Each value is the font content of the td that follows the label cell.
            double e = Double.valueOf(str);
            
            // semi major axis
            line = br.readLine();
            
            str = StringUtilities.getTagContent(
                      StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                      "font", true);
            
            double a = Double.valueOf(str);
            
            // skip next line
            line = br.readLine();
            
            // orbital inclination
            line = br.readLine();
            
            str = StringUtilities.getTagContent(
                                 StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                                 "font", true);
            
            double i = Double.valueOf(str);
            
            // longitude of ascending node
            line = br.readLine();
            
            str = StringUtilities.getTagContent(
                                 StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                                 "font", true);
            
            double node = Double.valueOf(str);
            
            // argument of perihelion
            line = br.readLine();
            
            str = StringUtilities.getTagContent(
                                 StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                                 "font", true);
            
            double peri = Double.valueOf(str);
            
            // mean anomaly
            line = br.readLine();
            
            str = StringUtilities.getTagContent(
                                 StringUtilities.getTagContent(line.substring(line.indexOf("</td> ") + "</td>".length()), "td", true),
                                 "font", true);
            
            // The six values are stored in the same order as orbitKeplerian, so createComparison
            // pairs them index by index.
            double m = Double.valueOf(str);
          
            // semi major axis [AU]
            sentryOrbit[0] = a;
            // eccentricity [-]
            sentryOrbit[1] = e;
            // inclination [degrees]
            sentryOrbit[2] = i;
            // node ascension [degrees]
            sentryOrbit[3] = node;
            // argument of perihelion [degrees]
            sentryOrbit[4] = peri;
            // mean anomaly [degrees]
            sentryOrbit[5] = m;
          }
          // read MOID
          else if ((line != null) && (line.length() > 10) && (line.contains("Earth MOID"))) {
            String moidStr = "Earth MOID</a> =";
            
            int index = line.indexOf(moidStr);
            // The MOID is the text between the link label and the next "au", matched
            // case-insensitively.
            String str = line.substring(index + moidStr.length(), line.toLowerCase().indexOf("au", index));
            
            this.sentryMoid = Double.valueOf(str);
          }
          // read optical observations
          else if ((line != null) && (line.length() > 11) && (line.contains("# obs. used"))) {
            // The count is the text after the last ">" before the closing cell tags, with &nbsp;
            // removed.
            line = line.substring(0, line.lastIndexOf("</font></td></tr>"));
            
            String str = line.substring(line.lastIndexOf(">") + 1);
            str = str.replaceAll("&nbsp;", "");
            this.sentryOpticalObs = Integer.valueOf(str);
            
            int radarDelay = 0, radarDoppler = 0;
            
            // read radar delay observations
            line = br.readLine();
            // The delay and Doppler lines are optional, but they must directly follow the total
            // line, with delay first.
            if (line.contains("# delay obs. used")) {
              line = line.substring(0, line.lastIndexOf("</font></td></tr>"));
              
              str = line.substring(line.lastIndexOf(">") + 1);
              str = str.replaceAll("&nbsp;", "");
              radarDelay = Integer.valueOf(str);
              
              line = br.readLine();
            }
            
            // read radar Doppler observations
            if (line.contains("# Doppler obs. used")) {
              line = line.substring(0, line.lastIndexOf("</font></td></tr>"));
              
              str = line.substring(line.lastIndexOf(">") + 1);
              str = str.replaceAll("&nbsp;", "");
              radarDoppler = Integer.valueOf(str);
            }
          
            this.sentryRadarObs = radarDelay + radarDoppler;
            // The total counts radar observations too, so they are taken out: 500 total with 3
            // delay and 2 Doppler gives 5 radar and 495 optical.
            this.sentryOpticalObs -= this.sentryRadarObs;
          }
        }
        
        br.close();
        
        return true;
      }
      
      // A missing or unreadable page also returns true and leaves the stored elements, MOID and
      // counts unchanged.
      return true;
    }
    catch (FileNotFoundException e)
    {
      // A missing file is only logged; any other failure, such as a changed page layout, also
      // shows a pop-up.
      System.err.print("It was not possible to read file: " + this.sentryOrbitFilePath);
      e.printStackTrace();
      return false;
    }
    catch (Exception e)
    {
      createErrorMessage(this.sentryOrbitFilePath, "orbital elements [Sentry]");
      e.printStackTrace();
      return false;
    }
  }
  
  /** Read orbital elements and their unit of measurement.
   * 
   * @param  directoryPath     	Path of the test case directory.
   * @param  neoID        	  	NEO id.
   * @param  orbitalType        Type of orbital elements to be read.
   * @return Orbital elements and their unit of measurement.
   */
  private String readOrbitalElements(String directoryPath, String neoID, OrbitalElementsType orbitalType)
  {
    String elemStr = ""; 
    String[] units = null;
    File orbitFile = null;
    boolean readingNeodysFile = false;
    double jdNeodys = 0.0;
    
    // prepare units of measurement and orbit file
    switch(orbitalType)
    {
      case Keplerian:
        units = new String[] {"[AU]", "[-]", "[°]", "[°]", "[°]", "[°]"};
        orbitFile = new File(NeopropFiles.getAnalyticalCiFile(directoryPath, StringUtilities.replaceEmptySpaceWithUnderscore(neoID)));
        break;
      
      case Keplerian_Sentry:
        units = new String[] {"[AU]", "[-]", "[°]", "[°]", "[°]", "[°]"};
        
        // Formats the values stored by readSentryOrbitalElements, which must run first; no file is
        // read for this type.
        for (int i = 0; i < 6; i++)
          elemStr += " " + StringUtilities.getDecimalFormat(sentryOrbit[i],6) + " " + units[i];
        
        elemStr += (" at JD " + StringUtilities.getDecimalFormat(this.orbitEpochSentry, 6) + " TDB");
        
        return elemStr;
        
      case Equinoctial:
        units = new String[] {"[AU]", "[-]", "[-]", "[-]", "[-]", "[°]"};
        orbitFile = new File(NeopropFiles.getAnalyticalEquFile(directoryPath, StringUtilities.replaceEmptySpaceWithUnderscore(neoID)));
        break;
      
      case Keplerian_NEODyS:
        units = new String[] {"[AU]", "[-]", "[°]", "[°]", "[°]", "[°]"};
        
        File orbitFile1 = new File(this.ke0FilePath);
        double jd1 = getOrbitalEpochFromFile(orbitFile1);
        
        File orbitFile2 = new File(this.ke1FilePath);
        double jd2 = getOrbitalEpochFromFile(orbitFile2);
        
        // the orbital file closest in epoch to the one for the current NEO will be used 
        if ((Math.abs(this.orbitEpoch - jd1)) < (Math.abs(this.orbitEpoch - jd2))) {
          // The file whose epoch is strictly nearer orbitEpoch wins, and a tie goes to the second
          // file. orbitEpoch must already be set by the local equinoctial or Keplerian read.
          orbitFile = orbitFile1;
          jdNeodys = jd1;
        }
        else {
          orbitFile = orbitFile2;
          jdNeodys = jd2;
        }
        
        // check for MJD failure
        if ((jd1 == 0.0) && (jd2 == 0.0)) {
          Debug.out("It was not possible to read the NEODyS reference orbital data for comparison.");
          return elemStr;
        }
        
        readingNeodysFile = true;
        
        break;
        
      case Equinoctial_NEODyS:
        units = new String[] {"[AU]", "[-]", "[-]", "[-]", "[-]", "[°]"};
        
        // These variables were declared in the Keplerian_NEODyS case; a switch shares one scope,
        // so here they are only reassigned.
        orbitFile1 = new File(this.eq0FilePath);
        jd1 = getOrbitalEpochFromFile(orbitFile1);
        
        orbitFile2 = new File(this.eq1FilePath);
        jd2 = getOrbitalEpochFromFile(orbitFile2);
        
        // the orbital file closest in epoch to the one for the current NEO will be used 
        if ((Math.abs(this.orbitEpoch - jd1)) < (Math.abs(this.orbitEpoch - jd2))) {
          orbitFile = orbitFile1;
          jdNeodys = jd1;
        }
        else {
          orbitFile = orbitFile2;
          jdNeodys = jd2;
        }
        
        // check for MJD failure
        if ((jd1 == 0.0) && (jd2 == 0.0)) {
          Debug.out("It was not possible to read the NEODyS reference orbital data for comparison.");
          return elemStr;
        }
        
        readingNeodysFile = true;
        
        break;
      
      default:
        System.out.println("Unknown orbital elements type:" + orbitalType);
        return elemStr;
    }

    if (orbitFile.exists() && orbitFile.canRead())
    {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(orbitFile));
        
        // Local files carry their epoch on the second line. NEODyS files do not, and their epoch
        // comes from getOrbitalEpochFromFile instead.
        boolean readJD = true;
        
        String moidStr = "";
        
        String ele, jd;
        
        // first line
        jd = br.readLine();
        // second line
        jd = br.readLine();
        
        if (readingNeodysFile) {
          
          readJD = false;
          
          // skip additional four lines
          for (int i = 0; i < 4; i++) jd = br.readLine();   
        }
        
        // orbital elements for equinoctal and NEODyS elements
        if ((orbitalType == OrbitalElementsType.Equinoctial) || (orbitalType == OrbitalElementsType.Equinoctial_NEODyS) || (orbitalType == OrbitalElementsType.Keplerian_NEODyS))
        {
          // Local equinoctial files prefix the epoch with three characters and the elements with
          // four. The elements are on the third line, or on the seventh for NEODyS files after the
          // four skipped lines.
          if (readJD) jd = jd.substring(3);           
          
          ele = br.readLine();  
          
          ele = ele.substring(4);
        }
        // orbital elements for keplerian
        else
        { 
          // Local Keplerian files have the elements on the third line and the MOID on the fifth.
          ele = br.readLine();
          
          moidStr = br.readLine();
          moidStr = br.readLine();
        }
        
        br.close();
        
        // read elements
        for (int i = 0; i < 6; i++)
        {
          if (readingNeodysFile) {
            // Both NEODyS types write into neodysOrbit. The caller reads Keplerian first and
            // Equinoctial second, so the array holds equinoctial values when it is compared with
            // orbit.
            neodysOrbit[i] = Double.valueOf(StringUtilities.getString(ele, i+1));
            elemStr += " " + StringUtilities.getDecimalFormat(String.valueOf(neodysOrbit[i]),6) + " " + units[i];
          }
          else if (orbitalType == OrbitalElementsType.Equinoctial)
          {
            orbit[i] = Double.valueOf(StringUtilities.getString(ele, i+1));
            // The sixth equinoctial value is read in radians and kept in degrees, so pi/2 becomes
            // 90; equAngle marks only this index as an angle.
            if (i == 5) orbit[i] *= 180.0 / Math.PI;
            elemStr += " " + StringUtilities.getDecimalFormat(String.valueOf(orbit[i]),6) + " " + units[i];
          }
          else {
            // Keplerian values are stored as read; the units list gives degrees for indices 2 to
            // 5, the entries kepAngle flags as angles.
            orbitKeplerian[i] = Double.valueOf(StringUtilities.getString(ele, i+1));       
            elemStr += " " + StringUtilities.getDecimalFormat(StringUtilities.getString(ele, i+1),6) + " " + units[i];
          }
        }
        
        if (readingNeodysFile) {
          // include epoch among orbital elements
          elemStr += (" at JD " + StringUtilities.getDecimalFormat(String.valueOf(jdNeodys), 6) + " TDT");
          
          // Epoch of whichever NEODyS file was chosen, later subtracted from orbitEpoch in the
          // report.
          this.orbitEpochNeodys = jdNeodys;
        }
        // NEODyS file has a different format therefore epoch is read differently
        if (readJD) {
          // The epoch is the first field of the second line. It is printed and then stored as
          // orbitEpoch, which the NEODyS file choice and the epoch differences depend on.
          jd = StringUtilities.removeEmptySpace(StringUtilities.getString(jd, 1));
          
          elemStr += (" at JD " + StringUtilities.getDecimalFormat(jd, 6) + " TDB");
          
          if (orbitalType == OrbitalElementsType.Keplerian) {
            // MOID in AU from the first field of the fifth line. The km figure is AU ×
            // 1.49597870691e11 / 1000, so 0.05 AU shows as about 7479893.5 km.
            this.moid = Double.valueOf(StringUtilities.removeEmptySpace(StringUtilities.getString(moidStr, 1)));
            elemStr += "<br>" + italic("MOID: ") + StringUtilities.getDecimalFormat(moidStr, 10) + 
                       " [AU] (" + StringUtilities.getDecimalFormat(this.moid * Report.AstronomicUnit / 1000.0, 1) + " [km])";
          }
          
          this.orbitEpoch = Double.valueOf(jd);
        }
      }
      // something went wrong
      catch (Exception e)
      {
        // only NEODyS equinoctial files raise a pop up error message
        if (orbitalType == OrbitalElementsType.Equinoctial_NEODyS) createErrorMessage(orbitFile.getAbsolutePath(), "orbital elements [NEODyS]");
        
        e.printStackTrace();
        System.out.println("Cannot read properly orbital elements from: " + orbitFile.getAbsolutePath());
        // On any parse error an empty string is returned, dropping the element text built so far.
        return "";
      }
    }
    else
      System.out.println("Cannot read from: " + orbitFile.getAbsolutePath());

    return elemStr;
  }
  
  /** Read number of observations.
   * 
   * @param  directoryPath Path of the test case directory.
   * @param  neoID         NEO id.
   */
  private void readNumberOfObservations(String directoryPath, String neoID)
  {
    File obsFile = new File(NeopropFiles.getObservationsDataFile(directoryPath, neoID));
    
    // get NEO id without empty spaces
    String neoIDnoEmptySpaces = StringUtilities.replaceEmptySpaceWithUnderscore(neoID);
    
    if (obsFile.exists() && obsFile.canRead())
    {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(obsFile));
        
        // Reset so that each call counts one file rather than adding to a running total.
        opticalObsUsed = 0;
        opticalObsDiscarded = 0;
        radarObsUsed = 0;
        radarObsDiscarded = 0;
        String line = "";
        // Optical observations come first. The first line ending in a dashed rule switches every
        // later line to radar, and nothing switches back.
        boolean readingRadar = false;
        while (line != null)
        {
          line = br.readLine();
          
          if (line!= null)
          {
            // Observation lines start with the NEO id, with spaces replaced by underscores.
            if (line.startsWith(neoIDnoEmptySpaces))
            {
              // check if the observation has been used
              boolean used = true;
              // A trailing "0" marks an observation as not used.
              if (line.endsWith("0")) used = false;
              
              // increment number of observations
              if (used)
              {
                if (readingRadar) radarObsUsed++;
                else opticalObsUsed++;
              }
              else
              {
                if (readingRadar) radarObsDiscarded++;
                else opticalObsDiscarded++;
              }
            }
            else if (line.endsWith("-----------------------------")) readingRadar = true;
          }
        }
        
        br.close();
      } // something went wrong
      catch (IOException e)
      {
        e.printStackTrace();
        System.out.println("Cannot read properly orservations data from: " + obsFile.getAbsolutePath());
      }
    }
    else
      System.out.println("Cannot read from: " + obsFile.getAbsolutePath());
  }

  /**
   * Read close approaches and virtual impactors from the close approaches file.
   * 
   * @param  directoryPath     Path of the test case directory.
   * @param  neoID             NEO id.
   * @param  numericalMode     Numerical module type.
   */
  private void readCloseApproachesAndImpactors(String directoryPath, String neoID, NumericalModeType numericalMode)
  {
    File closeApproachesFile = null;
    
    switch (numericalMode)
    {
      case Fast:
        closeApproachesFile = new File(NeopropFiles.getFastCloseApproachesFile(directoryPath, neoID));
        break;
        
      case Complete:
        closeApproachesFile = new File(NeopropFiles.getCompleteCloseApproachesFile(directoryPath, neoID));
        break;
        
      default:
        System.out.println("Unknown numerical mode type:" + numericalMode);
        return;
    }

    String risk = "";
    
    if (closeApproachesFile.exists() && closeApproachesFile.canRead())
    {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(closeApproachesFile));
        
        String line;
        boolean riskStarted = false;
        boolean closeAppStarted = false, closeAppEnded = false;
        boolean isNominalApp = false;
        // Only impactors and the risk flag are reset here; the caller empties closeApproaches
        // before the complete-mode read.
        impactors.clear();
        this.riskAssessmentComputed = false;
        // The window is reset to the wide defaults so that a file without a time period line is
        // not limited by the previous file's dates.
        this.startDate = new Date(0,1,1);
        this.endDate = new Date(300,1,1);
        
        while ((line = br.readLine()) != null)
        {
          
          // time period of analysis
          if (line.startsWith("Time period of analysis: ")) {
            // backup line for later use
            this.timePeriodAnalysisStr = line;
            
            String str = line.substring("Time period of analysis: ".length());
            String startDateStr = str.substring(0, str.indexOf(" - "));
            // The end date starts after the start text and the three characters of " - ", so "A -
            // B" gives start "A" and end "B".
            String endDateStr = str.substring(startDateStr.length() + 3);
            
            this.startDate = ObsUtilities.getDateFromString(startDateStr);
            this.endDate = ObsUtilities.getDateFromString(endDateStr);
          } 
          // get minimum distance from comment
          else if (line.startsWith("Minimum recorded close approach distance: ")) {
            // The value sits between the prefix and "AU". It replaces the static minimum distance
            // shared by every Report, which the NEODyS and Sentry close approach filters then use:
            // 0.01 AU becomes 1.49597870691e9 m.
            double distanceAU = Double.parseDouble(line.substring("Minimum recorded close approach distance: ".length() , line.indexOf("AU")));
            
            Report.minCloseApproachDistanceAU = distanceAU;
            Report.minCloseApproachDistance = Report.minCloseApproachDistanceAU * Report.AstronomicUnit;
            
            this.minCloseAppDistanceRecordedStr = line;
          }
          
          // Once the risk header has been seen, every later line goes to the risk text and close
          // approach parsing stops, because this branch takes precedence. The header itself is
          // added below, because riskStarted is set after this check.
          if (riskStarted)
            risk += line + StringUtilities.LineSeparator;
          
          // close approach report
          else if ((closeAppStarted) && (!closeAppEnded) && !StringUtilities.removeEmptySpace(line).equals(""))
          {
            // A row holds the date before "TDB", the distance in km between "distance: " and "km",
            // and the body after the last "to"; the distance is stored in metres.
            String dateStr = line.substring(0,line.indexOf("TDB"));
            Date date = ObsUtilities.getDateFromString(dateStr);
            
            // check for dates consistency
            if ((date.before(this.endDate)) && (date.after(this.startDate))) {
              // Only events strictly inside the analysis window are kept; an event dated exactly
              // at the start or end is dropped.
              String cb = StringUtilities.removeEmptySpace(line.substring(line.lastIndexOf("to") + 2));
              String distance = StringUtilities.removeEmptySpace(line.substring(line.indexOf("distance: ") + "distance: ".length(), line.indexOf("km")));
              
              if (isNominalApp)
                closeApproaches.add(new CloseApproach(date, Double.parseDouble(distance) * 1000.0, cb));
              else
                impactors.add(new CloseApproach(date, Double.parseDouble(distance) * 1000.0, cb));
            }
          }
          else if ((closeAppStarted) && StringUtilities.removeEmptySpace(line).equals(""))
          {
            // A blank line closes the current section and sends later rows to impactors unless the
            // next header is a nominal one.
            closeAppEnded = true;
            isNominalApp = false;
          }
          
          if (line.startsWith("Risk assessment")) {
            riskStarted = true;
            risk += line + StringUtilities.LineSeparator;
          }
          else if ((line.startsWith("Earth impactors")) || (line.startsWith("Nominal close approaches")))
          {
            // The header line itself was already passed over above, because closeAppStarted was
            // still false when it was checked.
            closeAppStarted = true;
            closeAppEnded = false;
            
            // Only the Earth impactors header marks the risk assessment as computed; each read
            // starts with the flag cleared.
            if (line.startsWith("Nominal close approaches")) isNominalApp = true;
            else this.riskAssessmentComputed = true; 
          }
        }
        
        // readRisk indexes into impactors, so it runs only after the whole file has been read.
        br.close();
        
        // read list of virtual impactors
        if (!risk.equals("")) readRisk(risk);
      }
      // something went wrong
      catch (Exception e)
      {
        e.printStackTrace();
        System.out.println("Cannot read properly orbital elements from: " + closeApproachesFile.getAbsolutePath());
      }
    }
    else
      System.out.println("Cannot read from: " + closeApproachesFile.getAbsolutePath());
  }
  
  /**
   * Format impactor list in a tabular format.
   * 
   * @return Table of virtual impactors.
   */
  private String getImpactorsText()
  {
    String elemStr;
    elemStr = " NONE<br>";
    if (impactors.size() > 0)
    {
      Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
      elemStr = "<br>";
      
      for (int i = 0; i < impactors.size(); i++)
      {
        if (impactors.get(i).probabilityKnown) {
          // Three event columns from toStringArray(true, ...) plus three risk columns give six,
          // the width of ImpactorsHeaderTable.
          String lineStr[] = StringUtilities.concat(impactors.get(i).toStringArray(true, i+1, false), impactors.get(i).riskToStringArray());
          Vector<String> line = new Vector<String>(Arrays.asList(lineStr));
          tableEntries.add(line);
        } else {
          // Without risk data the row has the five close approach columns.
          Vector<String> line = new Vector<String>(Arrays.asList(impactors.get(i).toStringArray(false, i+1, false)));
          tableEntries.add(line);
        }
      }
      
      // The header is chosen from the first impactor only, so it fits rows of the same kind as
      // that entry.
      if (impactors.get(0).probabilityKnown) {
        elemStr += createTable(ImpactorsHeaderTable, tableEntries) + "<br>";
      } else {
        elemStr += createTable(CloseAppHeaderTable, tableEntries) + "<br>";
      }
    }
    
    return elemStr;
  }
  
  /**
   * Format close approaches list in a tabular format.
   * 
   * @return Table of close approaches.
   */
  private String getCloseApproachesText()
  {
    String elemStr;
    elemStr = " NONE<br>";
    if (closeApproaches.size() > 0)
    {
      Vector<Vector<String> > tableEntries = new Vector<Vector<String> >(0);
      elemStr = "<br>";
      
      for (int i = 0; i < closeApproaches.size(); i++)
      {
          Vector<String> line = new Vector<String>(Arrays.asList(closeApproaches.get(i).toStringArray(false, i+1, false)));
          tableEntries.add(line);
      }
        elemStr += createTable(CloseAppHeaderTable, tableEntries) + "<br>";
    }
    
    return elemStr;
  }
  
  /**
   * Read virtual impactors risk assessment data.
   * 
   * @param  riskText          Risk assessment text.
   */
  private void readRisk(String riskText)
  {
    int nrLines = StringUtilities.getNumberOfLines(riskText);
    
    int nrApp = -1, tor = 0;
    double prob = 0.0, pal = 0.0;
    
    boolean riskFound = false;
    
    for (int i = 1; i <= nrLines; i++)
    {
      String line = StringUtilities.getLine(riskText, i);
      
      if (!riskFound && line.startsWith("Risk assessment #"))
      {
        riskFound = true;
        // "Risk assessment #3" refers to the third impactor, index 2. The numbering follows the
        // order in which impactors were added, after the date filter.
        nrApp = Integer.parseInt(line.substring("Risk assessment #".length())) - 1;
      }
      else if (riskFound && line.startsWith("Impact probability: "))
        prob = Double.parseDouble(line.substring("Impact probability: ".length(),line.indexOf("[-]")));
      
      else if (riskFound && line.startsWith("Palermo scale: "))
        pal = Double.parseDouble(line.substring("Palermo scale: ".length()));
      
      else if (riskFound && line.startsWith("Torino scale: "))
      {
        // The Torino line closes a block, and only then are the values written to the impactor, so
        // probability and Palermo must come before Torino. An index beyond the impactor list is
        // skipped.
        tor = Integer.parseInt(line.substring("Torino scale: ".length()));
        riskFound = false;
        
        // add risk information
        if (impactors.size() > nrApp)
        {
          // Marks the impactor as having risk data, which switches getImpactorsText to the
          // six-column layout.
          impactors.get(nrApp).probabilityKnown = true;
          impactors.get(nrApp).probability = prob;
          impactors.get(nrApp).palermo = pal;
          impactors.get(nrApp).torino = tor;
        }
      }
    }
  }
  
  /** Read number of virtual asteroids.
   * 
   * @param  directoryPath     Path of the test case directory.
   * @param  neoID             NEO id.
   * @return Number of VAs.
   */
  private static int getNumberVAs(String directoryPath, String neoID)
  {
    int nrVAs = 0;
    
    File vasFile = new File(NeopropFiles.getAnalyticalVAsFile(directoryPath, neoID));
    
    if (!vasFile.exists()) return nrVAs;
    
    try
    {
      BufferedReader br = new BufferedReader(new FileReader(vasFile));
      
      String line;
      // Counts non-blank lines. A missing file yields 0, and a read error keeps the count reached
      // so far.
      while ((line = br.readLine()) != null)
        if (!StringUtilities.removeEmptySpace(line).equals("")) nrVAs++;
      
      br.close();
    }
    // something went wrong
    catch (IOException e)
    { 
      e.printStackTrace();
      System.out.println("Cannot open/read analytical VAs file from: " + vasFile.getAbsolutePath());
    }
    
    return nrVAs;
  }

  /**
   * Format string with bold style.
   * 
   * @param  str   String to format.
   * @return Bold string.
   */
  private static String bold(String str)
  {
    return "<b>" + str + "</b>";
  }
  
  /**
   * Format string with italic style.
   * 
   * @param  str   String to format.
   * @return Italic string.
   */
  private static String italic(String str)
  {
    return "<i>" + str + "</i>";
  }
  
  /**
   * Format string with underline style.
   * 
   * @param  str   String to format.
   * @return Underlined string.
   */
  private static String underline(String str)
  {
    return "<u>" + str + "</u>";
  }
  
  /**
   * Format string with red style.
   * 
   * @param  str   String to format.
   * @return Red string.
   */
  private static String red(String str)
  {
    return "<font color=\"red\">" + str + "</font>";
  }
  
  /**
   * Format string with blue style.
   * 
   * @param  str   String to format.
   * @return Blue string.
   */
  private static String blue(String str)
  {
    return "<font color=\"blue\">" + str + "</font>";
  }
  
  /**
   * Format string with green style.
   * 
   * @param  str   String to format.
   * @return Green string.
   */
  private static String green(String str)
  {
    return "<font color=\"green\">" + str + "</font>";
  }
  
  /**
   * Format string with orange style.
   * 
   * @param  str   String to format.
   * @return Orange string.
   */
  private static String orange(String str)
  {
    return "<font color=\"orange\">" + str + "</font>";
  }
  
  /**
   * Format string with grey style.
   * 
   * @param  str   String to format.
   * @return grey string.
   */
  private static String gray(String str)
  {
    return "<font color=\"gray\">" + str + "</font>";
  }
  
  /**
   * Create a table in HTML format from a vector of vector.
   * 
   * @param  header   Table header
   * @param  entries  Each element of the vector correspond to a table line. 
   *                  Each line is described through a vector of Strings.
   * @return Table in HTML format.
   */
  private String createTable(String[] header, Vector<Vector<String> > entries)
  {
    // An empty entry list gives an empty string rather than a header-only table; row widths are
    // not checked against the header.
    if (entries.size() > 0)
    {
      String table = "<table ";
      
      String tableProp = "style='border: 0.5px gray solid; background-color: gray'" +
                         " width='100%' cellspacing='1' cellpadding='2'";
      
      table += tableProp + ">";
      
      String line = "";
      for (int i = 0; i < header.length; i++)
        line += StringUtilities.insertIntoHtmlHeaderTableTag(header[i]);
        
      table += StringUtilities.insertIntoHtmlRowTableTag(line);
      
      for (int i = 0; i < entries.size(); i++)
      {
        line = "";
        for (int j = 0; j < entries.get(i).size(); j++)
          line += StringUtilities.insertIntoHtmlTableTag(entries.get(i).get(j));
        
        table += StringUtilities.insertIntoHtmlRowTableTag(line);
      }
      
      table += "</table>";
      
      return table;
    }
    return "";
  }
  
  /**
   * Extract orbital epoch from the reference orbital file.
   * 
   * @param  file    Reference orbital file.
   * @return Orbital epoch.
   */
  private double getOrbitalEpochFromFile(File file) {
    double jd = 0.0;
    
    if (file.exists() && file.canRead())
    {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(file));

        // read epoch
        String line = "";
        // The epoch is the second field of the eighth line, read as MJD and returned as JD.
        for (int i = 0; i < 8; i++)
          line = br.readLine();

        jd = Double.valueOf(StringUtilities.removeEmptySpace(StringUtilities.getString(line, 2)));
        
        br.close();
      }
      // something went wrong
      catch (IOException e)
      {
        e.printStackTrace();
        System.out.println("Cannot read orbital elements from: " + file.getAbsolutePath());
      }
    }
    
    return ObsUtilities.fromMJDtoJD(jd);
  }
  
  /**
   * Download the MOID [AU] value from Neodys web site.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean downloadNeodysMOID() {
    // The summary page is saved next to the reference files under the NEODyS id.
    String tmpFile = referenceDirectory + File.separator + neoNeodysID + "_summary.html";
    
    try {
      ObsUtilities.downloadFile("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.0&n=" + this.neoNeodysID, tmpFile);
      
      File file = new File(tmpFile);
      
      if (file.exists() && file.canRead()) {
        BufferedReader br = new BufferedReader(new FileReader(file));

        // read MOID
        String line = "";
        while (line != null) {
          line = br.readLine();
          
          if ((line != null) && (line.length() > 9)) {
            String lineNoSpaces = StringUtilities.removeEmptySpace(line);

            // The summary page is scanned for label cells, and each value sits in the line after
            // its label.
            if (lineNoSpaces.startsWith("<td") && lineNoSpaces.endsWith("</td>") &&
                line.substring(line.indexOf(">") + 1, line.indexOf("</td>")).equals("Earth MOID"))
            {
              line = br.readLine();
              String moidStr = line.substring(line.indexOf(">") + 1, line.indexOf("</td>"));
              
              this.neodysMoid = Double.parseDouble(moidStr);
            }
            else if (lineNoSpaces.startsWith("<th") && lineNoSpaces.endsWith("</th>") &&
                     line.substring(line.indexOf(">") + 1, line.indexOf("</th>")).equals("Optical observations (Discarded)"))
            {
              line = br.readLine();
              String optStr = line.substring(line.indexOf(">") + 1, line.indexOf("</td>"));
              
              // The cell reads "total (discarded)", and the text up to one character before "(" is
              // the total. "1234 (12)" gives 1234 and 12, and used becomes 1222 below.
              this.neodysOpticalObsUsed = Integer.parseInt(optStr.substring(0, optStr.indexOf("(") - 1));
              this.neodysOpticalObsDiscarded = Integer.parseInt(optStr.substring(optStr.indexOf("(") + 1, optStr.indexOf(")")));
              
              this.neodysOpticalObsUsed -= this.neodysOpticalObsDiscarded;
            }
            else if (lineNoSpaces.startsWith("<th") && lineNoSpaces.endsWith("</th>") &&
                     line.substring(line.indexOf(">") + 1, line.indexOf("</th>")).equals("Radar observations (Discarded)"))
            {
              line = br.readLine();
              String radarStr = line.substring(line.indexOf(">") + 1, line.indexOf("</td>"));
              
              this.neodysRadarObsUsed = Integer.parseInt(radarStr.substring(0, radarStr.indexOf("(") - 1));
              this.neodysRadarObsDiscarded = Integer.parseInt(radarStr.substring(radarStr.indexOf("(") + 1, radarStr.indexOf(")")));
              
              this.neodysRadarObsUsed -= this.neodysRadarObsDiscarded;
            }
          }
        }
        
        br.close();
        
        return true;
      }
      
      // A missing downloaded file still returns true, leaving the MOID and counts unchanged.
      return true;
    } catch (FileNotFoundException e) {
      System.err.print("It was not possible to read file: http://newton.dm.unipi.it/neodys/index.php?pc=1.1.2&n=" + this.neoNeodysID);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      createErrorMessage(tmpFile, "MOID [NEODyS]");
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Get the string of the observations.
   * 
   * @param opticalUsed          Number of optical observations.
   * @param opticalDiscarded     Number of discarded optical observations.
   * @param radarUsed            Number of radar observations.
   * @param radarDiscarded       Number of discarded radar observations.
   * @return Observations text.
   */
  private String getObservationsText(int opticalUsed, int opticalDiscarded, int radarUsed, int radarDiscarded) {
    // Used plus discarded restores the total, so 1222 used and 12 discarded print as 1234 (12).
    return gray("Optical observations (Discarded) " + (opticalUsed + opticalDiscarded) + " (" + opticalDiscarded + ")" +
                " - " + 
                "Radar observations (Discarded) " + (radarUsed + radarDiscarded) + " (" + radarDiscarded + ") ");
    
  }
  
  /**
   * Get the string of the observations.
   * 
   * @param optical          Number of optical observations.
   * @param radar            Number of radar observations.
   * @return Observations text.
   */
  private String getSentryObservationsText(int optical, int radar) {
    return gray("Optical observations " + optical +
                " - " + 
                "Radar observations " + radar);
    
  }
  
  /**
   * Read NEO close approaches from Sentry website.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean readSentryCloseApproaches() {
    try {
      // Emptied on every call, so a failed parse leaves no approaches from an earlier call.
      this.sentryCloseApproaches.clear();
      
      File file = new File(this.sentryOrbitFilePath);
      
      if (file.exists() && file.canRead()) {
        BufferedReader br = new BufferedReader(new FileReader(file));
  
        String line = "";
        boolean closeAppStarted = false;
          
        while (line != null) {
          line = br.readLine();
          // The table starts at the "Close-Approach Data" line that contains "sorted by" and ends
          // at the next "Close-Approach Data" line.
          if ((line != null) && (line.length() > 19) && (line.contains("Close-Approach Data") && line.contains("sorted by")))
          {
            closeAppStarted = true;
          }
          else if ((line != null) && (closeAppStarted) && (line.length() > 19) && (line.contains("Close-Approach Data")))
          {
            closeAppStarted = false;
          }
          else if ((line != null) && (closeAppStarted) && (line.length() > 12) && (line.endsWith("</font></td>"))) {
            // A row starts with its date cell. The body is two lines later, the distance in AU is
            // on the next line, and 15 more lines reach the end of the row.
            String date = StringUtilities.getTagContent(StringUtilities.getTagContent(line, "td", true), "font", true);
            line = br.readLine();
            line = br.readLine();
            
            String celBody = StringUtilities.getTagContent(StringUtilities.getTagContent(line, "td", true), "font", true);
            line = br.readLine();
            
            double distance = Double.parseDouble(StringUtilities.getTagContent(StringUtilities.getTagContent(line, "td", true), "font", true));
            
            for (int i = 0; i < 15; i++) line = br.readLine();
            
            // An approach is kept only if it falls strictly inside the analysis window and is no
            // farther than minCloseApproachDistance; 0.005 AU is about 7.48e8 m.
            Date dateApp = ObsUtilities.getDateFromSentryString(date);
          
            // limit close approach events according to startDate and endDate
            if ((dateApp.after(this.startDate)) && (dateApp.before(this.endDate)) && (distance * Report.AstronomicUnit <= minCloseApproachDistance))  {
              CloseApproach approach = new CloseApproach(dateApp, distance * Report.AstronomicUnit, celBody.toLowerCase());
              this.sentryCloseApproaches.add(approach);
            }
          }
        }
        
        br.close();
        
        return true;
      }
      
      return true;
    } catch (FileNotFoundException e) {
      System.err.print("It was not possible to read file: " + this.sentryOrbitFilePath);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      // The pop-up is shown once per Report; later failures are only logged.
      if (!this.raisedErrorCloseAppSentry) {
        createErrorMessage(this.sentryOrbitFilePath, "close approaches [Sentry]");
        this.raisedErrorCloseAppSentry = true;
      }
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Download NEO close approaches from NEODyS website.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean downloadNeodysCloseApproaches() {
    String tmpFile = referenceDirectory + File.separator + neoNeodysID + "_approaches.html";
    
    try {
      ObsUtilities.downloadFile("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.8&n=" + this.neoNeodysID, tmpFile);
      
      // Cleared after the download call, so a download that throws leaves the earlier list in
      // place.
      this.neodysCloseApproaches.clear();
      
      File file = new File(tmpFile);
      
      if (file.exists() && file.canRead()) {
        BufferedReader br = new BufferedReader(new FileReader(file));
        
        String line = "";
        while (line != null) {
          line = br.readLine();
          // a table row starts with the celestial body name
          if ((line != null) && (line.length() > 9) && line.startsWith("<td>") && line.endsWith("</td>") &&
              StringUtilities.contains(CelestialBodies, line.substring(4, line.indexOf("</td>")), true))
          {
            // A row starts with a cell holding one of CelestialBodies. From there the date is on
            // the next line, the distance in AU two lines later, and the probability four lines
            // after that.
            String celBody = line.substring(4, line.indexOf("</td>"));
            
            line = br.readLine();
            String date = line.substring(4, line.indexOf("</td>"));
            
            for (int i = 0; i < 2; i++) line = br.readLine();
            
            double distance = Double.valueOf(line.substring(4, line.indexOf("</td>")));
            
            for (int i = 0; i < 4; i++) line = br.readLine();
            
            double prob = Double.valueOf(line.substring(4, line.indexOf("</td>")));
            
            for (int i = 0; i < 2; i++) line = br.readLine();
            
            // Dates here use "/" separators, and the same window and minimum distance filter as
            // for Sentry applies.
            Date dateApp = ObsUtilities.getDateFromNeodysString(date, "/");
            
            // limit close approach events according to startDate, endDate and minimum distance
            if ((dateApp.after(this.startDate)) && (dateApp.before(this.endDate)) && (distance * Report.AstronomicUnit <= minCloseApproachDistance)) {
              CloseApproach approach = new CloseApproach(dateApp, distance * Report.AstronomicUnit, celBody.toLowerCase());
              approach.probability = prob;
              this.neodysCloseApproaches.add(approach);
            }
          }
        }
        
        br.close();
        
        return true;
      }
      
      return true;
    } catch (FileNotFoundException e) {
      System.err.print("It was not possible to read file: " + tmpFile);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      // Shown once per Report; later failures are only logged.
      if (!this.raisedErrorCloseAppNeodys) {
        createErrorMessage(tmpFile, "close approaches [NEODyS]");
        this.raisedErrorCloseAppNeodys = true;
      }
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Download NEO Earth virtual impactors from Sentry website.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean downloadSentryImpactors() {
    String tmpFileSentry = referenceDirectory + File.separator + neoNeodysID + "_impact_sentry.html";
    
    try {
      ObsUtilities.downloadFile("http://neo.jpl.nasa.gov/risks/" + this.neoSentryID + ".html", tmpFileSentry);
      
      this.sentryImpactors.clear();
      
      File file = new File(tmpFileSentry);
      
      if (file.exists() && file.canRead()) {
        BufferedReader br = new BufferedReader(new FileReader(file));
        
        String line = "";
        boolean impactorSectionStarted = false;
        
        while (line != null) {
          line = br.readLine();
          if ((line != null) && (line.length() > 18) && (line.contains("Earth Impact Table")))
          {
            impactorSectionStarted = true;
          }
          else if ((line != null) && (impactorSectionStarted) && (line.length() > 10) && (line.endsWith("</tt></td>")))
          {
            // A row's date cell ends with "</tt></td>". The distance follows on the next line and
            // the probability sits inside a link five lines later. Energy, Palermo and Torino then
            // follow on consecutive lines.
            String date = StringUtilities.getTagContent(line, "tt", true);
            
            line = br.readLine();
            double distance = Double.valueOf(StringUtilities.getTagContent(line, "tt", true));
            
            for (int i = 0; i < 5; i++) line = br.readLine();
            
            double prob = Double.valueOf(StringUtilities.getTagContent(StringUtilities.getTagContent(line, "tt", true), "a", true));
            
            line = br.readLine();
            double energy = Double.valueOf(StringUtilities.getTagContent(line, "tt", true));
            
            line = br.readLine();
            double palermo = Double.valueOf(StringUtilities.getTagContent(line, "tt", true));
            
            line = br.readLine();
            int torino = 0;
            // A Torino value of "n/a" is recorded as 0.
            String torinoStr = StringUtilities.getTagContent(line, "tt", true);
            if (!torinoStr.startsWith("n/a"))
              torino = Integer.valueOf(torinoStr);
            
            // Distance is in Earth radii, and only events below 1.5 radii are kept:
            // earthRadiusImpactor is 1.5 × 6378136.3 = 9.56720445e6 m.
            Date dateApp = ObsUtilities.getDateFromNeodysString(date, "-");
            
            // distance is given in Earth radii
            if ((distance * Report.earthRadius < Report.earthRadiusImpactor) && (dateApp.after(this.startDate)) && (dateApp.before(this.endDate))) {
              CloseApproach approach = new CloseApproach(dateApp, distance * Report.earthRadius, "earth", prob, energy, palermo, torino);
              this.sentryImpactors.add(approach);
            }
          }
        }
        
        br.close();
        
        return true;
      }
      
      return true;
    } catch (FileNotFoundException e) {
      System.err.print("It was not possible to read file: " + tmpFileSentry);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      createErrorMessage(tmpFileSentry, "Earth impactors [Sentry]");
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Download NEO Earth virtual impactors from NEODyS website.
   * 
   * @return Operation successfully completed flag.
   */
  private boolean downloadNeodysImpactors() {
    String tmpFile = referenceDirectory + File.separator + neoNeodysID + "_impact.html";
    
    try {
      ObsUtilities.downloadFile("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.2&n=" + this.neoNeodysID, tmpFile);
      
      this.neodysImpactors.clear();
      
      File file = new File(tmpFile);
      
      if (file.exists() && file.canRead()) {
        BufferedReader br = new BufferedReader(new FileReader(file));
        
        String line = "";
        while (line != null) {
          line = br.readLine();
          // a table row starts with a date in the yyyy-mm-dd format
          if ((line != null) && (line.length() > 7) && (line.charAt(4) == '-') && (line.charAt(7) == '-') && line.endsWith("</td>"))
          {
            // A row starts with a yyyy-mm-dd date, so characters 4 and 7 are dashes; the length
            // test keeps charAt(7) in range.
            String date = line.substring(0, line.indexOf("<"));
            
            // Fixed offsets: the distance is 8 lines after the date and the probability 8 more.
            // Energy, Palermo and Torino then come every 2 lines.
            for (int i = 0; i < 8; i++) line = br.readLine();
            
            double distance = Double.valueOf(line.substring(0, line.indexOf("<")));
            
            for (int i = 0; i < 8; i++) line = br.readLine();
            
            double prob = Double.valueOf(line.substring(0, line.indexOf("<")));
            
            for (int i = 0; i < 2; i++) line = br.readLine();
            
            double energy = Double.valueOf(line.substring(0, line.indexOf("<")));
            
            for (int i = 0; i < 2; i++) line = br.readLine();
            
            double palermo = Double.valueOf(line.substring(0, line.indexOf("<")));
            
            for (int i = 0; i < 2; i++) line = br.readLine();
            
            int torino = 0;
            if (!line.startsWith("n/a"))
              torino = Integer.valueOf(line.substring(0, line.indexOf("<")));
            
            // Distance is in Earth radii, and the 1.27562726e7 m threshold is 2 × 6378136.3. Only
            // events below two radii are kept, a wider limit than the 1.5 radii used for Sentry.
            Date dateApp = ObsUtilities.getDateFromNeodysString(date, "-");
            
            // distance is given in Earth radii, threshold of two Earth radii [m]
            if ((distance * Report.earthRadius < 1.27562726e7) && (dateApp.after(this.startDate)) && (dateApp.before(this.endDate))) {
              CloseApproach approach = new CloseApproach(dateApp, distance * Report.earthRadius, "earth", prob, energy, palermo, torino);
              this.neodysImpactors.add(approach);
            }
          }
        }
        
        br.close();
        
        return true;
      }
      
      return true;
    } catch (FileNotFoundException e) {
      System.err.print("It was not possible to read file: http://newton.dm.unipi.it/neodys/index.php?pc=1.1.2&n=" + this.neoNeodysID);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      createErrorMessage(tmpFile, "Earth impactors [NEODyS]");
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Parse de time difference between two datas.
   * 
   * @param  dayDiff   Difference in days.
   * @return Difference in days.
   */
  private static String deltaTimeToString(double dayDiff) {
    // Five decimals.
    String dayDiffStr = StringUtilities.getDecimalFormat(String.valueOf(dayDiff), 5);
    
    // Day gaps use inclusive bounds: up to 1 day is green, up to 10 days is orange, and more is
    // red, so exactly 1.0 is still green.
    if (Math.abs(dayDiff) <= 1.0)
      return green(dayDiffStr);
    else if (Math.abs(dayDiff) <= 10.0)
      return orange(dayDiffStr);
    else
      return red(dayDiffStr);
  }
  
  /**
   * Creates the table with the comparison between the reference close approaches and the obtained ones.
   * 
   * @param  title               Title of the comparison operation.
   * @param  includeRisk         Include risk comparison.
   * @param  referenceApp        List of reference close approaches.
   * @param  reference           Name of the reference close approaches.
   * @return Table with the comparison between the reference close approaches and the obtained ones.
   */
  private String createCloseApproachesImpactorsComparison(String title, boolean includeRisk, Vector<CloseApproach> referenceApp, String reference) {
    String comparisonStr = blue("Comparison") + italic(" of " + title) + ":" + "<br>";
    
    String tableHeader[] = null;
    
    String impactorsNotFound = "";
    
    Vector<CloseApproach> refApps = referenceApp;
    Vector<CloseApproach> apps;
    
    Vector<Vector<String> > tableEntries;
    
    // table header and computed events
    if (includeRisk) {
      tableHeader = Report.RiskComparisonHeaderTable;
      // The computed side is whatever the last readCloseApproachesAndImpactors call left in
      // impactors or closeApproaches, so that read must come before this comparison.
      apps = this.impactors;
    } else {
      tableHeader = Report.CloseAppComparisonHeaderTable;
      apps = this.closeApproaches;
    }
    
    // Initialize the array
    Vector<Boolean> foundApp = new Vector<Boolean>(0);
    // One flag per computed event, set when any reference event matches it; the flags left unset
    // become the "not reported by" list below.
    for (int i = 0; i < apps.size(); i++)
      foundApp.add(false);
    
    // fill the table entries
    tableEntries = new Vector<Vector<String> >(0);
    for (int i = 0; i < refApps.size(); i++) {
      boolean appFound = false;
      for (int j = 0; j < apps.size(); j++) {
        Vector<String> tableLine = new Vector<String>(0);
        
        // Millisecond gap converted to days, computed minus reference: an event 36 hours after its
        // reference gives 129,600,000 / 1000 / 86400 = 1.5 d.
        double dayDiff = ((apps.get(j).date.getTime() - refApps.get(i).date.getTime()) / 1000.0) / 86400.0;
        
        // impactor/close approach found
        if (!appFound && (Math.abs(dayDiff) < 30.0) && apps.get(j).centralBody.startsWith(refApps.get(i).centralBody)) {
          // A reference event matches the first computed event within 30 days whose body name
          // starts with the reference body name. Both names are lower-case because the
          // CloseApproach constructor lowers them. Each reference row takes at most one match, but
          // one computed event can be matched by several reference rows.
          appFound = true;
          foundApp.set(j, true);
          
          tableLine.add(String.valueOf(i+1));
          
          // add time difference to table entries
          tableLine.add(deltaTimeToString(dayDiff));
          
          // Distance is compared as a percentage of the reference distance, with the default 1 %
          // and 5 % bounds.
          tableLine.add(percentageToString(refApps.get(i).distance, apps.get(j).distance, false));
          
          if (includeRisk) {
            // add impact probability difference to table entries
            tableLine.add(percentageToString(refApps.get(i).probability, apps.get(j).probability, 10.0, 100.0, false));
            
            // Pass 0 adds the Palermo difference and pass 1 the Torino difference, matching the
            // column order of RiskComparisonHeaderTable.
            for (int k = 0; k < 2; k++) {
              String diffStr = "";
              double diff;
              if (k == 1) {
                // Computed minus reference; the integer Torino difference is shown with one
                // decimal.
                diff = apps.get(j).torino - refApps.get(i).torino;
                diffStr = StringUtilities.getDecimalFormat(String.valueOf(diff), 1);
              }
              else {
                diff = apps.get(j).palermo - refApps.get(i).palermo;
                diffStr = StringUtilities.getDecimalFormat(String.valueOf(diff), 3);
              }
              
              // Inclusive bounds on the absolute scale difference: up to 1 is green, up to 2 is
              // orange, and anything more is red.
              if (Math.abs(diff) <= 1.0)
                diffStr = green(diffStr);
              else if (Math.abs(diff) <= 2.0)
                diffStr = orange(diffStr);
              else
                diffStr = red(diffStr);
              
              tableLine.add(diffStr);
            }
          }
          tableEntries.add(tableLine);
        }
      }
      // impactor/close approach not found
      if (!appFound) {
        if (!impactorsNotFound.equals(""))
          impactorsNotFound += ", ";
        // Numbers are 1-based positions in the reference list, matching the "#" column of the
        // reference table.
        impactorsNotFound += (i+1);
      }
    }
    
    // create comparison table
    comparisonStr += createTable(tableHeader, tableEntries) + "<br>";
    
    // list of unfound impactors/close approaches
    if (!impactorsNotFound.equals(""))
      comparisonStr += "The following " + title + " have " + gray("not been found") + 
                               ": #" + impactorsNotFound + "<br>";
    
    // list of additional impactors/close approach found
    String appNotFoundStr = "";
    for (int i = 0; i < foundApp.size(); i++) {
      if (!foundApp.get(i)) {
        if (!appNotFoundStr.equals(""))
          appNotFoundStr += ", ";
        // These are 1-based positions in the computed list, the same numbering as the computed
        // close approach and impactor tables.
        appNotFoundStr += (i+1);
      }
    }
    if (!appNotFoundStr.equals(""))
      comparisonStr += "The following " + title + " are " + gray("not reported by " + reference) + 
                       ": #" + appNotFoundStr + "<br>";
    
    return comparisonStr;
  }
  
  /**
   * Create comparison between orbital elements.
   * 
   * @param  title       Title of the comparison.
   * @param  refValues   Reference values.
   * @param  values      Values to be compared.
   * @param  isAngle     List of angle flags.
   * @return Comparison in String format.
   */
  private static String createComparison(String title, double[] refValues, double[] values, boolean[] isAngle) {
    String comparisonStr = blue("Comparison") + italic(" of " + title) + ": ";
    
    // values and isAngle must be at least as long as refValues; a null isAngle treats every entry
    // as a plain value.
    for (int i = 0; i < refValues.length; i++)
    {
      if (isAngle != null) {
        comparisonStr += percentageToString(refValues[i], values[i], isAngle[i]);
      }
      else {
        comparisonStr += percentageToString(refValues[i], values[i], false);
      }
    }

    return comparisonStr;
  }
  
  /**
   * Default bounds of 1 % and 5 %.
   */
  private static String percentageToString(double refValue, double value, boolean isAngle) {
    return Report.percentageToString(refValue, value, 1.0, 5.0, isAngle);
  }
  
  /**
   * Maps an angle in degrees into (-180, 180] by whole turns: 540 becomes 180, -180 becomes 180
   * and 190 becomes -170.
   */
  private static double normalizeAngle(double angle) {
    double newAngle = angle;
    
    while (newAngle <= -180.0) newAngle += 360.0;
    while (newAngle >  180.0)  newAngle -= 360.0;
    
    return newAngle;
  }
  
  /**
   * Parse a percentage value into a string format. 
   * The string is returned in green is its value is lower than redMaxValue, in orange if its value is between redMaxValue 
   * and orangeMaxValue, in red if its value is higher than orangeMaxValue.
   * 
   * @param  refValue    Reference value.
   * @param  value       Checked value.
   * @param  redMaxValue Red Maximum value.
   * @param  orangeMaxValue Orange Maximum value.
   * @param  isAngle     Angle flag.
   * @return Percentage string.
   */
  private static String percentageToString(double refValue, double value, double redMaxValue, double orangeMaxValue, boolean isAngle) {
    double diff = value - refValue;
    
    if (isAngle) {
      // Both angles and their difference are wrapped into (-180, 180], so 350 and -10 count as the
      // same angle, and so do 180.5 and 179.5 one degree apart. The division below still uses the
      // unwrapped reference: reference 350 and value -5 give 5 / 350 = 1.43 %.
      diff = normalizeAngle(normalizeAngle(value) - normalizeAngle(refValue));
    }

    // The percentage is relative to the reference value, not the computed one: reference 2.0 and
    // value 2.05 give 2.5 %, which is orange with the 1 % and 5 % bounds. A zero reference makes
    // the double division infinite or NaN, which fails both bounds and is shown in red.
    double percentage = diff / refValue * 100.0;
    
    String valueStr = "";
    // Magnitudes above 9999.99 % are shown in scientific notation with three digits instead of
    // fixed decimals.
    if (Math.abs(percentage) > 9999.99)
      valueStr = StringUtilities.getScientificNotation(percentage, 3) + "% ";
    else
      valueStr = StringUtilities.getDecimalFormat(String.valueOf(percentage),3) + "% ";
    
    // The bounds are strict: below the first bound is green, below the second is orange, anything
    // else is red. The three-argument overload uses 1 and 5, and impact probabilities use 10 and
    // 100.
    if (Math.abs(percentage) < redMaxValue)
      return green(valueStr);
    else if (Math.abs(percentage) < orangeMaxValue)
      return orange(valueStr);
    else
      return red(valueStr);
  }
  
  /**
   * Datatype for containing information of NEO close approaches. 
   * Given its general format it can be used either to describe a close approach or an impactor. 
   * However the flag probabilityKnown allows to discern one case from the other.
   */
  private class CloseApproach {
    /** Event date. */
    protected Date date;
    
    /** Minimum distance [m]. */
    protected double distance;
    
    /** Celestial body. */
    protected String centralBody = "";
    
    /** Impact probability [-]. */
    protected double probability = 1.0;
    
    /** Impact energy [MT]. */
    protected double energy;
    
    /** Palermo scale [-]. */
    protected double palermo;
    
    /** Torino scale [-]. */
    protected int torino;
    
    /** Impact probability known flag. */
    protected boolean probabilityKnown = true;
    
    /**
     * The default body "Earth" is stored as "earth".
     */
    public CloseApproach(Date date, double distance) {
      this(date, distance, "Earth", 0.0, 0.0, 0.0, 0);
      
      // The delegated constructor sets probabilityKnown to true, so this line must come after it
      // to mark the event as having no risk data.
      this.probabilityKnown = false;
    }
    
    public CloseApproach(Date date, double distance, String cb) {
      this(date, distance, cb, 0.0, 0.0, 0.0, 0);
      
      this.probabilityKnown = false;
    }
    
    public CloseApproach(Date date, double distance, String centralBody, double prob, double energy, 
                         double palermo, int torino) {
      this.date           = date;
      this.distance       = distance;
      // Stored lower-case; the body name match in createCloseApproachesImpactorsComparison relies
      // on both sides being lower-case.
      this.centralBody    = centralBody.toLowerCase();
      this.probability    = prob;
      this.energy         = energy;
      this.palermo        = palermo;
      this.torino         = torino;
      this.probabilityKnown = true;
    }
    
    /**
     * Parse the information of a close approach into String array format.
     * 
     * @param  isVI             Flag that indicates that the close approach is an impactor. In this case the impact probability is exluded from the list.
     * @param  index            Number of the close approach/impactor.
     * @param  includeProbability Include impact probability to the returned list. 
     * @return Info of a close approach into String array format.
     */
    public String[] toStringArray(boolean isVI, int index, boolean includeProbability) {
      // Impactor rows have three entries: index, date and distance in km (stored metres / 1000).
      // Other rows have five entries, adding distance in AU and body, or six with the probability.
      // These match CloseAppHeaderTable and CloseAppNEODySHeaderTable.
      if (isVI) return new String[] {String.valueOf(index),
                                     ObsUtilities.dateToString(date), 
                                     StringUtilities.getScientificNotation(distance / 1000.0, 5)
                                    };
      else {
        // include impact probability
        if (includeProbability)
          return new String[] {String.valueOf(index),
                               ObsUtilities.dateToString(date), 
                               StringUtilities.getScientificNotation(distance / 1000.0, 5), StringUtilities.getDecimalFormat(distance / Report.AstronomicUnit, 5),
                               this.centralBody, StringUtilities.getDecimalFormat(probability,3)
                              };
        // exclude impact probability
        else
          return new String[] {String.valueOf(index),
                               ObsUtilities.dateToString(date), 
                               StringUtilities.getScientificNotation(distance / 1000.0, 5), StringUtilities.getDecimalFormat(distance / Report.AstronomicUnit, 5),
                               this.centralBody
                              };
      }
    }

    /**
     * Parse the risk information of an impactor into string format.
     * 
     * @return Risk data into String array format.
     */
    public String[] riskToStringArray() {
      // Probability, Palermo and Torino, the last three columns of ImpactorsHeaderTable.
      return new String[] {StringUtilities.getScientificNotation(probability, 2), StringUtilities.getDecimalFormat(palermo, 2),
                           String.valueOf(torino)};
    }
  }
  
  
}

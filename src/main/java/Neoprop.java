/*
 * Builds and drives the main Swing window: a scenario form (test-case folder, NEO ID, and the
 * analytical and numerical module panels), menus of scenario actions and web links, a toolbar, and
 * a log pane. Running a scenario launches external executables through a ProcessManager. This
 * class is that manager's ProcessOwner, so process output arrives through addLine and completion
 * through processTerminated, which starts the numerical run after the analytical one. Each
 * scenario is saved as a per-NEO settings file, written by saveAction and read back by loadAction,
 * so the two must keep the same line order. A user properties file holds the window size and
 * recent scenario paths. Two flag pairs, one saying what is still to execute and one saying what
 * is running, coordinate runAction, stopAction, processTerminated and the check-box handlers.
 */
import common.BorderPanel;
import common.Debug;
import common.FileChooserTextField;
import common.FileFilterExt;
import common.FileTools;
import common.GFileFilter;
import common.GenericPopupInfo;
import common.LogPane;
import common.ProcessManager;
import common.ProcessOwner;
import common.SimpleGridBagLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.Channels;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

import properties.NeopropFiles;
import properties.NeopropProperties;

import utils.Constants;
import utils.IconFactory;
import utils.StringUtilities;

/**
 * The GUI of Neoprop 2
 */
public class Neoprop extends JFrame implements ProcessOwner {
	
	/**
	 * The type of action most recently performed in the GUI.
	 */
	public enum ActionType {
		/** no actions have been performed yet */
		None,
		/** the analytical module has been run most recently */
		Analytical,
		/** a numerical propagation, with the fast dynamical model, have been run most recently */
		Numerical_Fast,
		/** a numerical propagation, with the complete dynamical model, have been run most recently */
		Numerical_Complete
	}
	
	/** The frame in which everything is arranged. */
	private JFrame guiFrame = new JFrame("NEOPROP2");

	/** The text field in which the name of the NEO to compute is specified. */
	private JTextField AsteroidField;
	/**
	 * The NEO ID from AsteroidField after StringUtilities.replaceEmptySpaceWithUnderscore, set in
	 * runAction and loadAction. It is passed to the executables and names the input files (.obs,
	 * .xml) and the output files removed by cleanOutputDirectory, so cleanOutputDirectory depends
	 * on it being set first.
	 */
	private String neoIDforFiles;

	/** The input field specifying where Input Files can be found. */
	private FileChooserTextField TestCaseFolder;

	private AnalyticalModule analyticalModule;
	/**
	 * Whether the current run still has an analytical step to start. The Run button only sets it
	 * to true, the check-box handlers copy the box state into it, and processTerminated and
	 * stopAction clear it.
	 */
	private boolean isAnalyticalModuleToExecute;
	private NumericalModule numericalModule;
	/**
	 * Whether the current run still has a numerical step to start. processTerminated reads it
	 * after the analytical step ends to decide whether to call runAction again.
	 */
	private boolean isNumericalModuleToExecute;
	
	private JMenuBar menubar = new JMenuBar();
	
	private JMenu menuFile = new JMenu("File");
	
	private JMenuItem newI;
	private JMenuItem open;
	private JMenuItem reload;
	private JMenuItem goToFolder;
	private JMenuItem save;
	private JMenuItem backup;
	private final int nrFileItems = 6;
	
	private JMenu menuLink = new JMenu("Links to NEO");

	private JMenuItem mpcObservations;
	private JMenuItem jplRadar;
	private JMenuItem horizons;
	private JMenuItem esassaRisk;
	private JMenuItem neodysRisk;
	private JMenuItem sentryRisk;
	private JMenuItem esassaNEO;
	private JMenuItem neodysNEO;
	private JMenuItem neodysNEORisk;
	private JMenuItem sentryNEO;
	private JMenuItem sentryNEORisk;
	
	private JMenu menuLib = new JMenu("Links to Libraries");
	
	private JMenuItem obsCodes;
	private JMenuItem eop;
	private JMenuItem spiceBsp;
	private JMenuItem spiceLnx;
	private JMenuItem taiUtc;
	private JMenuItem ttUt1;
	private JMenuItem astorb;
	private JMenuItem updateLibs;
	
	private JMenu menuInfo = new JMenu("Info");
	private JMenuItem help;
	private JMenuItem about;
	
	
	private JToolBar toolBar;
    private JButton summaryButton;
    private JButton reportButton;
	private JButton runButton;
    private JButton stopButton;
    private JButton loadButton;
    private JButton saveButton;
    private JToggleButton pauseButton;
    private JToggleButton holdButton;
    private JButton cleanButton;
    
    private LogPane logPane;
	
    private JScrollPane scrollbarText;

	/** The ID of the component where all the primary items are placed. */
	private final String GUI_FRAME_ID = "GUI_FRAME";

	private BorderPanel componentBorderAnalytical;
	private BorderPanel componentBorderNumerical;
	
	private JCheckBox checkBoxAnalytical;
	private JCheckBox checkBoxNumerical;
	
	/**
	 * Lines of a freshly downloaded observation file that newAction treats as radar lines. They
	 * are removed from the .obs file and merged into a separate .rad file.
	 */
	private Vector<String> radarObs;
	/**
	 * Paths of recently used scenario settings files, most recent first. The list is kept at
	 * exactly NUMBER_STORED_TESTCASES slots, with "" for empty ones, because loadProperties sets
	 * slots by index and initializeListedProblems calls get(i) for every index up to that count.
	 */
	private Vector<String> testcasesList;
	/**
	 * Absolute path of the settings file last loaded or saved, or "" before either. It drives the
	 * window title, the start folder of the log-pane file choosers, and is excluded from the
	 * recent list in the menu.
	 */
	private String currentTC = "";
	/**
	 * Set to true only when loadAction finishes parsing a settings file without an exception.
	 * loadProperties uses it to stop trying older recent entries once one loads.
	 */
	private boolean initializedTc;
	/**
	 * Records which module ran last; saveLogPaneAction uses it to preselect that module's log file
	 * name.
	 */
	private ActionType lastAction = ActionType.None;
	
	private ProcessManager processManager;
	/**
	 * True from the moment a module's process is launched until processTerminated or stopAction
	 * clears it. windowClosing asks for confirmation while either running flag is true, and the
	 * check-box handlers leave Run disabled while either is set.
	 */
	private boolean analyticalModuleIsRunning;
	private boolean numericalModuleIsRunning;
	
	/**
	 * Root panel returned by activateComponent. reactivate removes this exact panel from guiFrame
	 * before adding a new one, so it must always reference the panel currently shown.
	 */
	private JPanel mainPanel;
	
	/** A static reference to the GUI. */
	private static Neoprop instance;

	/**
	 * Class constructor.
	 */
	public Neoprop() {
		// The window actually shown by launchFrame and configured below is guiFrame; this frame
		// mainly serves as the ProcessOwner and as the holder of state.
		super("");
		// Setup the menubar
		guiFrame.setJMenuBar(menubar);

		// Set Neoprop icon
		guiFrame.setIconImage(IconFactory.neopropguiIcon.getImage());
		
		// Set the close behavior.
		guiFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// With DO_NOTHING_ON_CLOSE the window closes only through windowClosing. It asks for
		// confirmation while a module runs and stops the process on Yes, then saves the user
		// properties and ends the JVM.
		guiFrame.addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent event) {}
			@Override
			public void windowIconified(WindowEvent event) {}
			@Override
			public void windowDeiconified(WindowEvent event) {}
			@Override
			public void windowDeactivated(WindowEvent event) {}
			@Override
			public void windowClosing(WindowEvent event) {
				if (analyticalModuleIsRunning || numericalModuleIsRunning) {
					int answer = JOptionPane.showConfirmDialog(guiFrame,
							"A process is currently running, closing the GUI would interrupt the processs. " + 
									"Do you want to close NEOPROP?",
									"Warning",
									JOptionPane.YES_NO_OPTION);
					// Only an explicit No cancels. Dismissing the dialog any other way returns a
					// different option value and falls through to closing.
					if (answer == JOptionPane.NO_OPTION) { 
						return; 
					}else{
						// Stop any action
						stopAction();
					}
				}
				// Properties must be written before System.exit, because nothing after that call
				// runs. This is what keeps the window size and the recent-scenario list.
				saveProperties();
				Neoprop.this.dispose();
				System.exit(0);
			}
			@Override
			public void windowClosed(WindowEvent event) {}
			@Override
			public void windowActivated(WindowEvent event) {}
		});

		// Setup the File menu in the menu bar.
		newI = new JMenuItem("New");
		// Each widget gets its own Handler, but every Handler dispatches by comparing the event
		// source with the outer fields. A new item therefore also needs a branch in
		// Handler.actionPerformed.
		newI.addActionListener(new Handler());
		newI.setIcon(IconFactory.newIcon);
		newI.setToolTipText("Create a new Scenario");
		open = new JMenuItem("Open");
		open.addActionListener(new Handler());
        open.setIcon(IconFactory.openIcon);
		open.setToolTipText("Open an existing Scenario");
		reload = new JMenuItem("Reload");
		reload.addActionListener(new Handler());
        reload.setIcon(IconFactory.reloadIcon);
		reload.setToolTipText("Reload current Scenario");
		goToFolder = new JMenuItem("Open Scenario folder");
		// Starts disabled. It is enabled once a scenario folder is known, through the folder field
		// action, runAction, saveAction, newAction or loadAction.
		goToFolder.setEnabled(false);
		goToFolder.addActionListener(new Handler());
        goToFolder.setIcon(IconFactory.goToFolderIcon);
		save = new JMenuItem("Save");
		save.addActionListener(new Handler());
        save.setIcon(IconFactory.saveIcon);
		save.setToolTipText("Save current Scenario");
		backup = new JMenuItem("Output backup");
		backup.addActionListener(new Handler());
        backup.setIcon(IconFactory.backupIcon);
		backup.setToolTipText("Create a backup of the output folder");
		help = new JMenuItem("Help");
		help.addActionListener(new Handler());
		help.setIcon(IconFactory.helpIcon);
		help.setToolTipText("Open the user manual");
		about = new JMenuItem("About");
		about.addActionListener(new Handler());
		about.setIcon(IconFactory.neopropgui16Icon);

		// This add order fixes the first nrFileItems indices of the File menu, which
		// initializeListedProblems never touches.
		menuFile.add(newI); menuFile.add(open); menuFile.add(reload); menuFile.add(save); menuFile.add(goToFolder); menuFile.add(backup);
		menubar.add(menuFile);
		
		/** LINKS */
		mpcObservations = new JMenuItem("MPC obs database");
		// Static links keep their address in the tool tip, and the listener reads it back through
		// getToolTipText, so editing the tip text changes the link that opens.
		mpcObservations.setToolTipText("http://www.minorplanetcenter.net/db_search");
		mpcObservations.setIcon(IconFactory.opticalIcon);
		mpcObservations.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(mpcObservations.getToolTipText());
			}
		});
		jplRadar = new JMenuItem("JPL radar astronomy");
		jplRadar.setToolTipText("http://ssd.jpl.nasa.gov/?grp=num&fmt=html&radar=");
		jplRadar.setIcon(IconFactory.radarIcon);
		jplRadar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(jplRadar.getToolTipText());
			}
		});
		horizons = new JMenuItem("JPL's HORIZONS");
		horizons.setToolTipText("http://ssd.jpl.nasa.gov/horizons.cgi#top");
		horizons.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(horizons.getToolTipText());
			}
		});
		esassaRisk = new JMenuItem("ESA SSA risk page");
		esassaRisk.setToolTipText("http://neo.ssa.esa.int/web/guest/risk-page");
		esassaRisk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(esassaRisk.getToolTipText());
			}
		});
		neodysRisk = new JMenuItem("NEODyS risk page");
		neodysRisk.setToolTipText("http://newton.dm.unipi.it/neodys/index.php?pc=4.1");
		neodysRisk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(neodysRisk.getToolTipText());
			}
		});
		sentryRisk = new JMenuItem("Sentry risk page");
		sentryRisk.setToolTipText("http://neo.jpl.nasa.gov/risks/");
		sentryRisk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(sentryRisk.getToolTipText());
			}
		});
		
		/** Links for the current NEO */
		esassaNEO = new JMenuItem("ESA SSA current NEO");
		// The per-NEO items start disabled. The AsteroidField document listener enables the three
		// page links when the text is non-empty. The two risk-page items are enabled only through
		// setRiskItem, after a remote check succeeds.
		esassaNEO.setEnabled(false);
		
		esassaNEO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The URL is built at click time from the current field text, after
					// neoToCometString and UTF-8 URL encoding. Every Java platform must support
					// UTF-8, so this catch is not reached in practice.
					openLink("http://neo.ssa.esa.int/web/guest/search-for-objects?sum=1&des=" +
							URLEncoder.encode(StringUtilities.neoToCometString(AsteroidField.getText()), "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		
		neodysNEO = new JMenuItem("NEODyS current NEO");
		neodysNEO.setEnabled(false);
		neodysNEO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					openLink("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.0&n=" + 
							URLEncoder.encode(StringUtilities.neoToCometString(AsteroidField.getText()), "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		
		neodysNEORisk = new JMenuItem("NEODyS current NEO risk page");
		neodysNEORisk.setEnabled(false);
		neodysNEORisk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					openLink("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.2&n=" + 
							URLEncoder.encode(StringUtilities.neoToCometString(AsteroidField.getText()), "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		sentryNEO = new JMenuItem("Sentry current NEO");
		sentryNEO.setEnabled(false);
		sentryNEO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					openLink("http://ssd.jpl.nasa.gov/sbdb.cgi?sstr=" + 
							URLEncoder.encode(StringUtilities.neoToCometString(AsteroidField.getText()), "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		sentryNEORisk = new JMenuItem("Sentry current NEO risk page");
		sentryNEORisk.setEnabled(false);
		sentryNEORisk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Unlike the other per-NEO links, the raw text is lower-cased before
					// conversion and ".html" is appended. This matches the address that
					// checkIfNEOisInSentryRisk probes.
					openLink("http://neo.jpl.nasa.gov/risks/" + 
							URLEncoder.encode(StringUtilities.neoToCometString(AsteroidField.getText().toLowerCase()), "UTF-8") + ".html");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		menuLink.add(mpcObservations); menuLink.add(jplRadar); menuLink.add(horizons); menuLink.addSeparator(); menuLink.add(esassaRisk);
		menuLink.add(neodysRisk); menuLink.add(sentryRisk); menuLink.addSeparator(); 
		menuLink.add(esassaNEO); menuLink.add(neodysNEO); menuLink.add(neodysNEORisk); menuLink.add(sentryNEO); menuLink.add(sentryNEORisk);
		menubar.add(menuLink);
		
		spiceBsp = new JMenuItem("Spice ephemeris bsp");
		spiceBsp.setToolTipText("ftp://ssd.jpl.nasa.gov/pub/eph/planets/bsp/");
		spiceBsp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(spiceBsp.getToolTipText());
			}
		});
		
		spiceLnx = new JMenuItem("Spice ephemeris linux");
		spiceLnx.setToolTipText("ftp://ssd.jpl.nasa.gov/pub/eph/planets/Linux/");
		spiceLnx.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(spiceLnx.getToolTipText());
			}
		});
		
		astorb = new JMenuItem("Asteroid database");
		astorb.setToolTipText("http://www.naic.edu/~nolan/astorb.html");
		astorb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(astorb.getToolTipText());
			}
		});
		
		obsCodes = new JMenuItem("Observatory codes database");
		obsCodes.setToolTipText("http://www.minorplanetcenter.net/iau/lists/ObsCodesF.html");
		obsCodes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(obsCodes.getToolTipText());
			}
		});
		
		eop = new JMenuItem("Earth Orientation Parameters");
		eop.setToolTipText("http://datacenter.iers.org/eop/-/somos/5Rgv/latest/213");
		eop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(eop.getToolTipText());
			}
		});
		
		taiUtc = new JMenuItem("TAI-UTC conversion table");
		taiUtc.setToolTipText("ftp://maia.usno.navy.mil/ser7/tai-utc.dat");
		taiUtc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(taiUtc.getToolTipText());
			}
		});
		
		ttUt1 = new JMenuItem("TT-UT1 conversion table");
		ttUt1.setToolTipText("ftp://maia.usno.navy.mil/ser7/deltat.data");
		ttUt1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(ttUt1.getToolTipText());
			}
		});
		
		// Opens the UpdateLibrariesDialog instead of a web page.
		updateLibs = new JMenuItem("Update libraries");
        updateLibs.setIcon(IconFactory.updateIcon);
		updateLibs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLibrariesAction();
			}
		});
		
		
		
		menuLib.add(spiceBsp); menuLib.add(spiceLnx); menuLib.addSeparator(); 
		menuLib.add(astorb); menuLib.add(obsCodes); menuLib.addSeparator(); 
		menuLib.add(eop); menuLib.add(taiUtc); menuLib.add(ttUt1); menuLib.add(updateLibs);
		menubar.add(menuLib);
		
		menuInfo.add(help);
		menuInfo.add(about);
		menubar.add(menuInfo);
		
		reportButton = new JButton(IconFactory.reportIcon);
		reportButton.setToolTipText("Compare scenario results with NEODyS and Sentry");
		reportButton.addActionListener(new Handler());
		
		summaryButton = new JButton(IconFactory.summaryIcon);
		summaryButton.setToolTipText("Create scenario summary");
		summaryButton.addActionListener(new Handler());
		
		runButton = new JButton(IconFactory.runIcon);
		runButton.setToolTipText("Run");
		runButton.addActionListener(new Handler());
		
		stopButton = new JButton(IconFactory.stopIcon);
		stopButton.setToolTipText("Stop");
		stopButton.addActionListener(new Handler());
		stopButton.setEnabled(false);
		
		pauseButton = new JToggleButton(IconFactory.pauseIcon);
		pauseButton.setToolTipText("Pause");
		pauseButton.addActionListener(new Handler());
		pauseButton.setEnabled(false);
		
		loadButton = new JButton(IconFactory.load24Icon);
		loadButton.setToolTipText("Load log pane text");
		loadButton.addActionListener(new Handler());
		
		saveButton = new JButton(IconFactory.save24Icon);
		saveButton.setToolTipText("Save log pane text");
		saveButton.addActionListener(new Handler());
		
		holdButton = new JToggleButton(IconFactory.HOLD_LOG_24);
		holdButton.setSelectedIcon(IconFactory.HOLD_LOG_SELECTED_24);
		holdButton.addActionListener(new Handler());
		holdButton.setToolTipText("Hold log");
		
		cleanButton = new JButton(IconFactory.clearLogIcon);
		cleanButton.setToolTipText("Clear log");
		cleanButton.addActionListener(new Handler());
		
		toolBar = new JToolBar("Main", SwingConstants.HORIZONTAL);
		
		toolBar.add(cleanButton);
		toolBar.add(holdButton);
		toolBar.addSeparator();
		toolBar.add(saveButton);
		toolBar.add(loadButton);
		toolBar.addSeparator();
        toolBar.add(summaryButton);
		toolBar.add(reportButton);
		// The glue here and the glue after the logo panel share the spare width, which centres the
		// logos and pushes pause, stop and run to the right end.
		toolBar.add(Box.createHorizontalGlue());
		
		SimpleGridBagLayout layout = new SimpleGridBagLayout();
		JPanel logosPanel = new JPanel(layout);
		logosPanel.add(new JLabel(""), layout.firstGrid(
				Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST,
				GridBagConstraints.NONE));
		logosPanel.add(new JLabel(IconFactory.esaLogoIcon32), layout.nextGridX(
				Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT, GridBagConstraints.WEST,
				GridBagConstraints.NONE));
		logosPanel.add(new JLabel(IconFactory.astosLogoIcon32), layout.nextGridX(
				Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST,
				GridBagConstraints.NONE));
		toolBar.add(logosPanel);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(pauseButton);
		toolBar.add(stopButton);
		toolBar.add(runButton);
		
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		
		analyticalModule = new AnalyticalModule();

		numericalModule = new NumericalModule();
		
		// Returning false makes the log pane keep its preferred width instead of following the
		// viewport, so long process lines scroll horizontally rather than wrap.
		logPane=new LogPane() {
		     public boolean getScrollableTracksViewportWidth() {
		         return false;
		     }
		 };
		scrollbarText = new JScrollPane(logPane);
		scrollbarText.setPreferredSize(
				new Dimension(NeopropProperties.GUI_Total_WIDHT - 25, 200));
		scrollbarText.setMinimumSize(scrollbarText.getPreferredSize());
		
		// Set the size.
		guiFrame.setSize(NeopropProperties.GUI_Total_WIDHT, NeopropProperties.GUI_Total_HEIGHT);

		this.setLayout(new FlowLayout());

		// The analytical box starts checked and the numerical box unchecked. The execute flags are
		// set to match because the check-box handlers and runAction compare against them.
		this.checkBoxAnalytical  = new JCheckBox("Analytical Module", true);
		this.checkBoxAnalytical.addActionListener(new Handler());
		this.isAnalyticalModuleToExecute = true;
		this.analyticalModuleIsRunning = false;

		this.checkBoxNumerical  = new JCheckBox("Numerical Module", false);
		this.checkBoxNumerical.addActionListener(new Handler());
		this.isNumericalModuleToExecute = false;
		this.numericalModuleIsRunning = false;
		
		// Starts empty, with the working directory as the chooser's base path. Its own action
		// event goes to the TestCaseFolder branch of Handler.
		this.TestCaseFolder  = new FileChooserTextField("", new File("").getAbsolutePath(), 0);
		this.TestCaseFolder.addActionListener(new Handler());
		
		this.AsteroidField = new JTextField("");
		
		// All three document events call warn. Because warn acts only on non-empty text, clearing
		// the field leaves the previous link labels and enabled states in place.
		AsteroidField.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {
		    	warn();
		    }
		    public void removeUpdate(DocumentEvent e) {
		    	warn();
		    }
		    public void insertUpdate(DocumentEvent e) {
		    	warn();
		    }

		    public void warn() {
		    	if (!AsteroidField.getText().equals("")){
		    		String neoID = StringUtilities.neoToCometString(AsteroidField.getText());
		    		
		    		esassaNEO.setEnabled(true);
		    		esassaNEO.setText("ESA SSA " + neoID + " page");
		    		
		    		neodysNEO.setEnabled(true);
		    		neodysNEO.setText("NEODyS " + neoID + " page");
		    		
		    		sentryNEO.setEnabled(true);
		    		sentryNEO.setText("Sentry " + neoID + " page");
		    		
		    		// Only the NEODyS and Sentry page items get the NEO address as a tool tip. The
		    		// ESA item builds its URL inside its own listener.
		    		neodysNEO.setToolTipText("http://newton.dm.unipi.it/neodys/index.php?pc=1.1.0&n=" + neoID);
		    		sentryNEO.setToolTipText("http://ssd.jpl.nasa.gov/sbdb.cgi?sstr=" + neoID);
		    		
		    		// The two risk-page checks make HTTP requests, so they run on a new thread
		    		// rather than on the event thread. One thread is started per edit; each sets
		    		// its menu item only if the ID is still the one it checked.
		    		Runnable r = new Runnable() {
		    			  public void run() {
		    				  checkIfNEOisInNeodysRisk();
		    				  checkIfNEOisInSentryRisk();
		    			  }
		    			};
		    			// Threads are never cancelled. A result from an older ID is discarded by
		    			// setRiskItem, which compares the checked text with the field.
		    			new Thread(r).start();

		    	}
		    }
		});
		
		// activateComponent reads the modules, check boxes and TestCaseFolder, so it must run
		// after they are created above.
		guiFrame.add(activateComponent());
		guiFrame.setMinimumSize(new Dimension(NeopropProperties.GUI_Total_WIDHT,
				NeopropProperties.GUI_Total_HEIGHT));

		// Pre-filling empty slots lets loadProperties use set(i, ...) and keeps the list at its
		// fixed size.
		this.testcasesList = new Vector<String> (0);
		for (int i = 0 ; i < NeopropProperties.NUMBER_STORED_TESTCASES ; i ++){
			this.testcasesList.add("");
		}
		this.initializedTc = false;
		// Add this to load previous input data
		this.loadProperties();
		
		// The size is set again because loadProperties may have enlarged GUI_Total_WIDHT and
		// GUI_Total_HEIGHT from the saved window size.
		guiFrame.setSize(NeopropProperties.GUI_Total_WIDHT, NeopropProperties.GUI_Total_HEIGHT);
		
		guiFrame.repaint();
	}	
	
	/**
	 * Refreshes the graphical user interface.
	 */
	public void reactivate(){
		// Rebuilds the whole view. activateComponent asks both modules for fresh panels, so values
		// just read by loadAction become visible; removing the old mainPanel first prevents two
		// views from stacking in the frame.
		guiFrame.remove(mainPanel);
		guiFrame.add(activateComponent());
		guiFrame.revalidate();
		guiFrame.repaint();
	}
	
	/**
	 * Check if NEO is in the NEODyS list; the menu item is set through setRiskItem.
	 */
	private void checkIfNEOisInNeodysRisk(){
		// The text is read once so that the result of the slow request is tied to this snapshot,
		// which setRiskItem compares with the field when the request completes.
		final String neoText = AsteroidField.getText();
		try {
			String newAddress = "http://newton.dm.unipi.it/neodys/index.php?pc=1.1.2&n=" + 
							URLEncoder.encode(StringUtilities.neoToCometString(neoText), "UTF-8");
			
			// create a tmp file
			File tmpFile = File.createTempFile("temp", ".tmp");
			
			// The finally block deletes the temp file whether the download succeeds or fails. A
			// page containing "NEA not found" is turned into an IOException so that it shares the
			// disable branch below.
			try {
				// No pop-up on failure: a failed download only disables the menu item.
				ObsUtilities.downloadFile(newAddress, tmpFile.getPath(), true);
				if (ObsUtilities.fileContains(tmpFile, "NEA not found")) {
					throw new IOException("NEA not found");
				}
			} finally {
				tmpFile.delete();
			}
			
			// Reached only when the page downloaded and lacks the "not found" marker. The item
			// then becomes enabled and points at that risk page.
			setRiskItem(neodysNEORisk, neoText, newAddress, "NEODyS " + StringUtilities.neoToCometString(neoText) + " risk page");
    	} catch (IOException e) {
			setRiskItem(neodysNEORisk, neoText, null, "NEODyS current NEO risk page");
    		return;
    	}
	}
    
	/**
	 * Check if NEO is in the Sentry list; the menu item is set through setRiskItem.
	 */
	private void checkIfNEOisInSentryRisk(){
		final String neoText = AsteroidField.getText();
		try {
			// To query at: http://neo.jpl.nasa.gov/risks/
			String newAddress = "http://neo.jpl.nasa.gov/risks/" + 
							URLEncoder.encode(StringUtilities.neoToCometString(neoText.toLowerCase()), 
									          "UTF-8") + ".html";
			URL websiteQuery = new URL(newAddress);
			
			// Opening the stream is the entire test. A missing page makes openStream throw an
			// IOException (FileNotFoundException for an HTTP 404), which routes to the disable
			// branch; the channel is closed without reading.
			Channels.newChannel(websiteQuery.openStream()).close();
			
			setRiskItem(sentryNEORisk, neoText, newAddress, "Sentry " + StringUtilities.neoToCometString(neoText) + " risk page");
    	} catch (IOException e) {
			setRiskItem(sentryNEORisk, neoText, null, "Sentry current NEO risk page");
    		return;
    	}
	}

	/**
	 * Sets a risk menu item on the event thread, unless the NEO ID has changed since neoText was
	 * checked. A null address (the NEO is not on the risk list) disables the item.
	 */
	private void setRiskItem(JMenuItem item, String neoText, String address, String text){
		// Called from the background checker threads and also from loadAction, so the update is
		// queued on the event thread. Example: the user types "2" and then "20"; the check for "2"
		// finishes later, sees the field now holds "20", and changes nothing.
		SwingUtilities.invokeLater(() -> {
			if (neoText.equals(AsteroidField.getText())){
				if (address != null){
					item.setToolTipText(address);
				}
				item.setText(text);
				// With a null address the earlier tool tip is kept, but the item is disabled so it
				// cannot be clicked.
				item.setEnabled(address != null);
			}
		});
	}

	/** 
	 * Returns true if the GUI instance has been created.
	 */
	public static boolean hasInstance() {
		if (Neoprop.instance != null){
			 return true;
		}else{
			 return false;
		}
	}
	
	/**
	 * Returns an instance of the GUI frame.
	 * @return The GUI frame instance.
	 */
	public static JFrame getGuiInstance() {
		// Creates the singleton on first use, which runs the whole constructor including
		// loadProperties. This getter returns the visible guiFrame, not the Neoprop object that
		// getInstance returns.
		if(Neoprop.instance == null)
			Neoprop.instance = new Neoprop();
		return Neoprop.instance.guiFrame;
	}
	
	/**
	 * Returns an instance of the GUI frame.
	 * @return The GUI frame instance.
	 */
	public static Neoprop getInstance() {
		if(Neoprop.instance == null)
			Neoprop.instance = new Neoprop();
		return Neoprop.instance;
	}

	/**
	 * Sets up the main view.
	 * @return The main view component.
	 */
	public JComponent activateComponent() {
		
		// Restricts the chooser to directories. This runs on every activateComponent call, that
		// is, at startup and on each reactivate.
		this.TestCaseFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.TestCaseFolder.setPreferredSize(new Dimension(NeopropProperties.GUI_MIN_WIDHT, 20));
		this.TestCaseFolder.setMinimumSize(new Dimension(NeopropProperties.GUI_MIN_WIDHT, 20));
		this.TestCaseFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.TestCaseFolder.setFileFilter(new GFileFilter("Test case Folder", "", GFileFilter.ALLOW_ONLY_DIRS));
		this.TestCaseFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		SimpleGridBagLayout layout = new SimpleGridBagLayout();
		JPanel panel = new JPanel(layout);
		panel.setName(GUI_FRAME_ID);
		JLabel labelTC = new JLabel("Test case folder: ");
		labelTC.setSize(100, 20);
		JLabel labelAsteroid = new JLabel("NEO ID: ");
		labelAsteroid.setSize(100, 20);
		AsteroidField.setEditable(true);
		
		JLabel label = new JLabel("");
		label.setSize(50, 20);
		
		SimpleGridBagLayout layoutGeneral = new SimpleGridBagLayout();
		JPanel panelGeneral = new JPanel(layoutGeneral);
		
		panelGeneral.add(labelTC, layout.firstGrid(Constants.LABEL_GRID, Constants.PANEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panelGeneral.add(TestCaseFolder, layout.nextGridX(Constants.FIELD_FILE_CHOOSER_GRID, Constants.FIELD_INSETS_FIRST_TOP, Constants.FIELD_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		panelGeneral.add(labelAsteroid, layout.newGridY(Constants.LABEL_GRID, Constants.PANEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panelGeneral.add(AsteroidField, layout.nextGridX(Constants.FIELD_GRID, Constants.FIELD_INSETS, Constants.FIELD_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		
		// Each call asks the modules for new panels and wraps them in new BorderPanels that reuse
		// the same check boxes as headers. The check-box state therefore survives a rebuild.
		JPanel analyticalModulePanel = (JPanel) this.analyticalModule.activateComponent();
		this.componentBorderAnalytical = new BorderPanel(checkBoxAnalytical, analyticalModulePanel);
		
		JPanel numericalModulePanel = (JPanel) this.numericalModule.activateComponent();
		this.componentBorderNumerical = new BorderPanel(checkBoxNumerical, numericalModulePanel);
		
		panel.add(panelGeneral, layout.firstGrid(Constants.LABEL_GRID, Constants.LABEL_INSETS, Constants.LABEL_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add(this.componentBorderAnalytical, layout.newGridY(Constants.PANEL_GRID, Constants.LABEL_INSETS, Constants.LABEL_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.BOTH));
		panel.add(this.componentBorderNumerical, layout.newGridY(Constants.PANEL_GRID, Constants.LABEL_INSETS, Constants.LABEL_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.BOTH));

		
		// Re-applies the numerical check box to the new panel, two levels deep like
		// enableNumericalModuleContentPane. Without this, a rebuilt numerical panel would look
		// enabled while its box is unchecked.
		Component[] components = this.componentBorderNumerical.getContentPane().getComponents();
		for (int i = 0 ; i < components.length ; i++){
			components[i].setEnabled(this.checkBoxNumerical.isSelected());
			if (components[i] instanceof JPanel ){
				Component[] subComponents = ((JPanel)components[i]).getComponents();
				for (int j = 0 ; j < subComponents.length ; j++){
					subComponents[j].setEnabled(this.checkBoxNumerical.isSelected());
				}
			}
		}
		
		scrollbarText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollbarText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		JPanel scrollbarTextContainer = new JPanel(new BorderLayout());
		scrollbarTextContainer.add(scrollbarText, BorderLayout.CENTER);
		
		
		panel.revalidate();
		panel.repaint();
		
		JPanel toolBarContainer = new JPanel(new BorderLayout());
		toolBarContainer.add(toolBar, BorderLayout.NORTH);
		toolBarContainer.add(scrollbarTextContainer, BorderLayout.CENTER);
		
		// Split the settings panel from the log pane
		JSplitPane viewPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, toolBarContainer);
		viewPane.setDividerSize(5);
		// Gives the settings panel about 80% of the split height and the toolbar with the log pane
		// the rest.
		viewPane.setDividerLocation(0.8);
		
		this.mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(viewPane, BorderLayout.CENTER);
		
		return mainPanel;
	}
	
	/**
	 * Shared dispatcher for menu items, toolbar buttons, check boxes and the folder field, keyed
	 * on the identity of the event source. It keeps no state of its own; everything lives in the
	 * outer frame.
	 */
	private class Handler implements ActionListener{
		public void actionPerformed(ActionEvent event){
			Object source = event.getSource();
			if(source == open){
				openAction();
			}
			else if(source == save){
				saveAction();
			}
			else if(source == reload){
				reloadAction();
			}
			else if(source == backup){
				BackupDialog dialog = new BackupDialog();
				if (dialog.create()){
					// create a new directory
					String newFolder = TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME + 
									   File.separator + dialog.getFolderName(); 
					File directory = new File(newFolder);
					
					if (directory.exists() && directory.isDirectory()){
						int answer = JOptionPane.showConfirmDialog(guiFrame,
								"The specificied directory already exists, would you like to replace it with the a new " +
										"backup copy of your output folder?",
										"Directory already exists",
										JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.NO_OPTION) { 
							return; 
						} else {
							// delete folder
							try {
								FileTools.deleteFolder(directory);
							} catch (IOException e) {
								GenericPopupInfo.errorMessage(guiFrame, "It was not possible to delete folder: " + newFolder);
								e.printStackTrace();
								return;
							}
						}
					}
					// mkdirs returns false when the folder could not be created, which leads to
					// the error popup below.
					boolean success = new File(newFolder).mkdirs();
					if (success) {
						// Copy all the files in the output directory
						File []listOfFiles; 
						if (dialog.backupConfigurationFiles()){
							File []outputFiles = new File(TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME).listFiles();
							
							// The array is sized for every output entry plus two slots, at indices
							// length and length+1, for the scenario's .conf and .xml input files.
							listOfFiles = new File[outputFiles.length + 2];
							for (int i = 0 ; i < outputFiles.length ; i++){
								listOfFiles[i] = outputFiles[i];
							}
							listOfFiles[outputFiles.length] = new File(NeopropFiles.getConfFile(TestCaseFolder.getAbsolutePath(), getAsteroidID()));
							listOfFiles[outputFiles.length + 1] = new File(NeopropFiles.getXmlFile(TestCaseFolder.getAbsolutePath(), getAsteroidID()));
						}else{
							listOfFiles = new File(TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME).listFiles();
						}
						for (int i = 0; i < listOfFiles.length; i++) {
							// Directories are skipped, which includes the new backup folder now
							// listed inside output. Configuration files that do not exist also
							// fail isFile and are silently left out.
							if (listOfFiles[i].isFile()){
								try {
									FileTools.copyFile(listOfFiles[i], newFolder + File.separator + listOfFiles[i].getName());
								} catch (IOException e) {
									// A failed copy is reported and the loop continues with the
									// next file, so a backup can be partial.
									GenericPopupInfo.errorMessage(guiFrame, "It was not possible to copy file: " + listOfFiles[i].getName());
									e.printStackTrace();
								}
							}
						}
	
					} else {
						GenericPopupInfo.errorMessage(guiFrame, "cannot create or overwrite directory: " + newFolder);
					}
				}
			}
			else if(source == newI){
				newAction();
			}
			else if(source == help){
				openHelpAction();
			}
			else if(source == about){
				new AboutDialog();
			}
			else if(source == goToFolder){
				try {
					Desktop.getDesktop().open(new File(TestCaseFolder.getAbsolutePath()));
				} catch (IOException e) {
					GenericPopupInfo.errorMessage(guiFrame, "The following test case folder cannot be accessed: "
							+ TestCaseFolder.getAbsolutePath());
					e.printStackTrace();
				}
			}
			else if(source == runButton){
				// Run only raises the flags for checked boxes and never lowers them. The check-box
				// handlers already keep them equal to the boxes, and stopAction and
				// processTerminated clear them.
				if (checkBoxAnalytical.isSelected()){
					isAnalyticalModuleToExecute = true;
				}
				if (checkBoxNumerical.isSelected()){
					isNumericalModuleToExecute = true;
				}
				runAction();
			}
			else if(source == stopButton){
				stopAction();
			}
			else if(source == pauseButton){
				pauseAction();
			}
			else if(source == loadButton){
				loadLogPaneAction();
			}
			else if(source == saveButton){
				saveLogPaneAction();
			}
			else if(source == summaryButton){
				createTCReportAction(false);
			}
			else if(source == reportButton){
				createTCReportAction(true);
			}
			else if(source == cleanButton){
				logPane.setText("");
			}
			else if(source == TestCaseFolder){
				// The last path component is used as the NEO ID for the link labels. For example,
				// ".../cases/2011AG5" gives "2011AG5" before neoToCometString; with no separator,
				// lastIndexOf returns -1 and the whole text is used. AsteroidField itself is left
				// unchanged.
				String tcFolder = TestCaseFolder.getText();
				
				// extract last part
				String asteroidID = tcFolder.substring(tcFolder.lastIndexOf(File.separator) + 1);
				String neoID = StringUtilities.neoToCometString(asteroidID);
				
				esassaNEO.setEnabled(true);
	    		esassaNEO.setText("ESA SSA " + neoID + " page");
	    		
	    		neodysNEO.setEnabled(true);
	    		neodysNEO.setText("NEODyS " + neoID + " page");
	    		
	    		sentryNEO.setEnabled(true);
	    		sentryNEO.setText("Sentry " + neoID + " page");
				
				File tcFolderFile = new File(TestCaseFolder.getAbsolutePath());
				if (tcFolderFile.exists() && tcFolderFile.isDirectory()){
					goToFolder.setEnabled(true);
				}
			}
			else if(source == checkBoxAnalytical){
				enableAnalyticalModuleContentPane();
				isAnalyticalModuleToExecute = checkBoxAnalytical.isSelected(); 
				isNumericalModuleToExecute = checkBoxNumerical.isSelected();
				
				// Run is disabled when neither module is selected and re-enabled only if nothing
				// is running, so ticking a box during a run cannot re-enable it. Summary and
				// Report always follow Run's state.
				if (!isAnalyticalModuleToExecute && !isNumericalModuleToExecute){
					runButton.setEnabled(false);
				}else if (!analyticalModuleIsRunning && !numericalModuleIsRunning){
					runButton.setEnabled(true);
				}
				summaryButton.setEnabled(runButton.isEnabled());
				reportButton.setEnabled(runButton.isEnabled());
			}
			else if(source == checkBoxNumerical){
				enableNumericalModuleContentPane();
				isNumericalModuleToExecute = checkBoxNumerical.isSelected();
				isAnalyticalModuleToExecute = checkBoxAnalytical.isSelected();
				// The condition is true unless both isCompleteAnalysisToBeRun and
				// isFastAnalysisToBeRun return true. For example, fast=true and complete=false
				// still calls setFastAnalysis.
				if (!numericalModule.isCompleteAnalysisToBeRun() || !numericalModule.isFastAnalysisToBeRun()){
					numericalModule.setFastAnalysis();
				}
				if (!isAnalyticalModuleToExecute && !isNumericalModuleToExecute){
					runButton.setEnabled(false);
				}else if (!analyticalModuleIsRunning && !numericalModuleIsRunning){
					runButton.setEnabled(true);
				}
				summaryButton.setEnabled(runButton.isEnabled());
				reportButton.setEnabled(runButton.isEnabled());
			}
		}	
	}
	
	/**
	 * Enables or disables only the direct children of the analytical panel, one level deep, unlike
	 * the numerical version.
	 */
	private void enableAnalyticalModuleContentPane(){
		Component[] components = this.componentBorderAnalytical.getContentPane().getComponents();
		for (int i = 0 ; i < components.length ; i++){
			components[i].setEnabled(this.checkBoxAnalytical.isSelected());
		}
		isAnalyticalModuleToExecute = this.checkBoxAnalytical.isSelected();
	}
	
	/**
	 * Walks two levels, the direct children and the children of any child JPanel. Deeper
	 * components keep their previous enabled state.
	 */
	private void enableNumericalModuleContentPane(){
		Component[] components = this.componentBorderNumerical.getContentPane().getComponents();
		for (int i = 0 ; i < components.length ; i++){
			components[i].setEnabled(this.checkBoxNumerical.isSelected());
			if (components[i] instanceof JPanel ){
				Component[] subComponents = ((JPanel)components[i]).getComponents();
				for (int j = 0 ; j < subComponents.length ; j++){
					subComponents[j].setEnabled(this.checkBoxNumerical.isSelected());
				}
			}
		}
		isNumericalModuleToExecute = this.checkBoxNumerical.isSelected();
	}
	
	/**
	 * Starts at most one process per call: the analytical step if flagged, otherwise the numerical
	 * one. processTerminated calls it again after the analytical step, when the analytical flag is
	 * already false, so the numerical branch runs. Each call creates a new ProcessManager and
	 * clears the log pane, which is why processTerminated saves the log before chaining.
	 */
	private void runAction() {
		File testCaseFolder = new File(this.TestCaseFolder.getAbsolutePath());
		goToFolder.setEnabled(true);
		
		// Check if the Neoprop files exist
		File neopropMoidExec;
		File neopropPropFastExec;
		File neopropPropCompleteExec;
		
		// On Windows all three executables are named relative to the working directory. Elsewhere
		// only the MOID executable is placed under neopropHome()/bin.
		if (NeopropProperties.isWindowsPlatform()){
			neopropMoidExec = new File(NeopropProperties.EXECUTION_MOID_FILE_NAME);
			neopropPropFastExec = new File(NeopropProperties.EXECUTION_PROP_FAST_FILE_NAME);
			neopropPropCompleteExec = new File(NeopropProperties.EXECUTION_PROP_COMPLETE_FILE_NAME);
		}else{
			neopropMoidExec = new File(NeopropProperties.neopropHome() + File.separator + "bin" + File.separator + NeopropProperties.EXECUTION_MOID_FILE_NAME_NON_WINDOWS);
			neopropPropFastExec = new File(NeopropProperties.EXECUTION_PROP_FAST_FILE_NAME_NON_WINDOWS);
			neopropPropCompleteExec = new File(NeopropProperties.EXECUTION_PROP_COMPLETE_FILE_NAME_NON_WINDOWS);
		}
		// All three executables must exist even when only one module is selected; otherwise
		// nothing starts and the buttons stay as they were.
		if (!neopropMoidExec.exists()){
			GenericPopupInfo.errorMessage(guiFrame, "Executable not found at: " + neopropMoidExec.getAbsolutePath());
			return;
		}
		if (!neopropPropFastExec.exists()){
			GenericPopupInfo.errorMessage(guiFrame, "Executable not found at: " + neopropPropFastExec.getAbsolutePath());
			return;
		}
		if (!neopropPropCompleteExec.exists()){
			GenericPopupInfo.errorMessage(guiFrame, "Executable not found at: " + neopropPropCompleteExec.getAbsolutePath());
			return;
		}
		
		// Check if the test case folder exists
		if (!testCaseFolder.exists()){
			GenericPopupInfo.errorMessage(guiFrame, "Test case folder not found at: " + testCaseFolder.getAbsolutePath());
			goToFolder.setEnabled(false);
			return;
		}
		
		// The toolbar is switched to a "running" state before the input checks. Each early return
		// below must therefore restore it, as the two missing-file branches do.
		runButton.setEnabled(false);
		summaryButton.setEnabled(runButton.isEnabled());
		reportButton.setEnabled(runButton.isEnabled());
		loadButton.setEnabled(runButton.isEnabled());
		saveButton.setEnabled(runButton.isEnabled());
		stopButton.setEnabled(true);
		pauseButton.setSelected(false);
		pauseButton.setEnabled(true);
		
		String[] arguments;
		
		// get system time computation
		double initComputationalTime = System.currentTimeMillis()/1000;
		System.out.println(initComputationalTime);
		
		// Check if the asteroidID needs to be modified
		this.neoIDforFiles = StringUtilities.replaceEmptySpaceWithUnderscore(this.AsteroidField.getText()); 
		
		// Create a new process manager
		this.processManager = new ProcessManager();
		
		// Initialize the argumentsLine
		String argumentsLine = "";
		
		// Clean the GUI window text
		this.logPane.setText("");
		
		// Arguments for the MOID executable, in order: executable path, test-case folder, NEO file
		// ID, VA flag, final epoch and mono-core flag. The quoted, space-joined argumentsLine is
		// only written to the log.
		if (isAnalyticalModuleToExecute){
			// Compute the MOID
			arguments = new String[6];
			arguments[0] = neopropMoidExec.getAbsolutePath();
			arguments[1] = testCaseFolder.getAbsolutePath(); 	
			arguments[2] = neoIDforFiles; 					
			arguments[3] = String.valueOf(this.analyticalModule.areVAsToCompute()); 		
			arguments[4] = String.valueOf(this.analyticalModule.getFinalEpoch());
			arguments[5] = String.valueOf(this.analyticalModule.isMonoCore());
 			
			// Check that the file exists
			File observationFile = new File(testCaseFolder.getAbsoluteFile() + File.separator + NeopropProperties.INPUT_PATH_NAME
					+ File.separator + arguments[2] + ".obs");
			// Expects the observations at <folder>/<INPUT_PATH_NAME>/<neoIDforFiles>.obs. If the
			// file is missing, the toolbar returns to idle and nothing runs, even if a numerical
			// step was also selected.
			if (!observationFile.exists()){
				GenericPopupInfo.errorMessage(guiFrame, "Input file with observations not found at: " + 
						observationFile.getAbsolutePath());
				runButton.setEnabled(true);
				summaryButton.setEnabled(runButton.isEnabled());
				reportButton.setEnabled(runButton.isEnabled());
				loadButton.setEnabled(runButton.isEnabled());
				saveButton.setEnabled(runButton.isEnabled());
				stopButton.setEnabled(false);
				pauseButton.setSelected(false);
				pauseButton.setEnabled(false);
				return;
			}
			
			for (int i = 0 ; i < arguments.length ; i ++){
				argumentsLine += "\""+arguments[i]+"\" ";
			}
			// If the MOID file cannot be executed, the analytical flag is cleared and control
			// falls through to the numerical branch. When that branch is not selected, the call at
			// the end reports FAILED, and processTerminated then re-enables the buttons because
			// both flags are false.
			if (!new File(arguments[0]).canExecute()){
				GenericPopupInfo.errorMessage(guiFrame, "The executable: " + arguments[0] + " cannot be run.");
				this.isAnalyticalModuleToExecute = false;
			}else{
				// Eliminate the last space
				argumentsLine = argumentsLine.substring(0, argumentsLine.length() - 1);
				this.addLine(this.processManager, "Execute: " + argumentsLine);
				processManager.setProcessOwner(this);
				
				// Clean the output directory (if requested)
				if (this.analyticalModule.isOutputDirectoryToClean()){
					// Output cleaning happens before launch and uses neoIDforFiles, which was set
					// earlier in this call.
					cleanOutputDirectory(arguments[1]);
				}
				
				this.analyticalModuleIsRunning = true;
				this.lastAction = ActionType.Analytical;
				// The numerical module, if selected, is started from processTerminated
				processManager.execute(arguments);
				return;
			}
		}
		if (isNumericalModuleToExecute){
			arguments = new String[3];
			
			// The fast flag chooses both the executable here and the lastAction recorded below;
			// anything else runs the complete model.
			if (this.numericalModule.isFastAnalysisToBeRun()){
				arguments[0] = neopropPropFastExec.getAbsolutePath();
			}else{
				arguments[0] = neopropPropCompleteExec.getAbsolutePath();
			}
			arguments[1] = testCaseFolder.getAbsolutePath(); 	
			arguments[2] = neoIDforFiles; 					
			// Check that the file exists
			File xmlFile = new File(testCaseFolder.getAbsoluteFile() + File.separator + NeopropProperties.INPUT_PATH_NAME + 
					File.separator + arguments[2] + ".xml");
			if (!xmlFile.exists()){
				GenericPopupInfo.errorMessage(guiFrame, "Input XML file not found at: " +	
						xmlFile.getAbsolutePath());
				runButton.setEnabled(true);
				summaryButton.setEnabled(runButton.isEnabled());
				reportButton.setEnabled(runButton.isEnabled());
				loadButton.setEnabled(runButton.isEnabled());
				saveButton.setEnabled(runButton.isEnabled());
				stopButton.setEnabled(false);
				pauseButton.setSelected(false);
				pauseButton.setEnabled(false);
				return;
			}
			// Execute 
			argumentsLine = "";
			for (int i = 0 ; i < arguments.length ; i ++){
				argumentsLine += "\""+arguments[i]+"\" ";
			}
			this.setMouseCursor(new Cursor(Cursor.WAIT_CURSOR));
			// modify the .xml file
			this.numericalModule.writeFinalEpochToXml(xmlFile);
			this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
			this.addLine(this.processManager, "Execute: " + argumentsLine);
			processManager.setProcessOwner(this);
			this.numericalModuleIsRunning = true;
			if (this.numericalModule.isFastAnalysisToBeRun()){
				this.lastAction = ActionType.Numerical_Fast;
			}else{
				this.lastAction = ActionType.Numerical_Complete;
			}
			processManager.execute(arguments);
			return;
		}
		// Nothing was started: the MOID executable cannot be run and no numerical run follows.
		this.processTerminated(this.processManager, ProcessManager.FAILED);
	}
	
	/**
	 * Resumes a paused process before destroying it. All four flags are cleared first, so if
	 * processTerminated is called afterwards it finds both running flags false: it skips log
	 * saving and chaining and only resets the buttons.
	 */
	private void stopAction(){
		// Before the first run there is no manager, so Stop does nothing.
		if (this.processManager != null){
			if (this.pauseButton.isSelected()){
				this.processManager.pause(false);
			}
			runButton.setEnabled(true);
			summaryButton.setEnabled(runButton.isEnabled());
			reportButton.setEnabled(runButton.isEnabled());
			loadButton.setEnabled(runButton.isEnabled());
			saveButton.setEnabled(runButton.isEnabled());
			pauseButton.setSelected(false);
			stopButton.setEnabled(false);
			this.isNumericalModuleToExecute = false;
			this.isAnalyticalModuleToExecute = false;
			this.analyticalModuleIsRunning = false;
			this.numericalModuleIsRunning = false;
			this.processManager.destroy();
		}
	}
	
	/**
	 * Opens the address in the system browser. Nothing happens when the Desktop API is
	 * unsupported, and malformed addresses or browser failures are reported in a popup.
	 */
	private void openLink(String address){
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI(address));
			} catch (IOException | URISyntaxException e) {
				GenericPopupInfo.errorMessage(guiFrame, "It was not possible to open the following link: " + address);
				e.printStackTrace();
			}
		}
	}
	
	private void pauseAction(){
		if (this.processManager != null){
			// Passes the toggle's new state, so one button both pauses and resumes.
			this.processManager.pause(this.pauseButton.isSelected());
		}
	}
	
	/**
	 * The doc folder (templates and manual) beside bin, ending with a separator: ".../np/bin"
	 * gives ".../np/doc/". Without a "bin" component in neopropHomeMain(), "./doc/" is used.
	 */
	private static String getDocFolderPath(){
		String docDir = NeopropProperties.neopropHomeMain();
		if (docDir.lastIndexOf(File.separator + "bin") >= 0){
			return docDir.substring(0 , docDir.lastIndexOf(File.separator + "bin")) + File.separator + "doc" + File.separator;
		}
		return "." + File.separator + "doc" + File.separator;
	}
	
	/**
	 * Opens the manual in the doc folder with the system's default application for its file type.
	 */
	private void openHelpAction(){
		File sumFile = new File(getDocFolderPath() + NeopropProperties.HELP_FILE_NAME);
		
		if(sumFile.exists() && sumFile.canRead()){
			try 
			{
				Desktop.getDesktop().open(sumFile );
			}
			catch(IOException e)
			{
				GenericPopupInfo.errorMessage(this.guiFrame, "Error occurred while opening the help file!");
				return;
			}
		}else{
			GenericPopupInfo.errorMessage(guiFrame, "Cannot find or open the help file '"  + sumFile.getAbsolutePath() + "'!");
		}
	}
	
	private void reloadAction(){
		// Requires a folder other than empty or "./". The settings file name is built exactly as
		// in saveAction, folder + separator + the ID with slashes replaced +
		// GUI_SETTINGS_FILE_NAME, so Reload reads what Save wrote.
		if (!this.TestCaseFolder.getText().isEmpty() && !this.TestCaseFolder.getText().equals("." + File.separator)){
			String guiSettingsFileDirPath = this.TestCaseFolder.getText() + File.separator ;
			File guiSettings = new File(guiSettingsFileDirPath + StringUtilities.replaceSlashWithUnderscore(this.AsteroidField.getText()) + NeopropProperties.GUI_SETTINGS_FILE_NAME);
			File guiSettingsDir = new File(guiSettingsFileDirPath);
			
			if (!guiSettingsDir.exists()){
				GenericPopupInfo.errorMessage(guiFrame, "The following directory does not exist: " + guiSettingsDir.getAbsolutePath());
				goToFolder.setEnabled(false);
				return;
			}
			// loadAction skips a missing or unreadable settings file without a message, but still
			// rebuilds the view.
			loadAction(guiSettings);
		}
	}
	
	/**
	 * Writes one value per line: folder, NEO ID, the analytical flag followed by that module's
	 * settings only when true, then the numerical flag followed by its settings only when true.
	 * loadAction reads module settings only after a "true" flag line, so this order must match it
	 * exactly.
	 */
	private void saveAction(){
		if (!this.TestCaseFolder.getText().isEmpty() && !this.TestCaseFolder.getText().equals("." + File.separator)){
			String guiSettingsFileDirPath = this.TestCaseFolder.getText() + File.separator ;
			File guiSettings = new File(guiSettingsFileDirPath + 
					StringUtilities.replaceSlashWithUnderscore(this.AsteroidField.getText()) + NeopropProperties.GUI_SETTINGS_FILE_NAME);
			File guiSettingsDir = new File(guiSettingsFileDirPath);
			
			if (!guiSettingsDir.exists()){
				GenericPopupInfo.errorMessage(guiFrame, "The following directory does not exist: " + guiSettingsDir.getAbsolutePath());
				goToFolder.setEnabled(false);
				return;
			}
			
			goToFolder.setEnabled(true);
			
			// Write the .neoprop file
			try {
				FileOutputStream fos = new FileOutputStream(guiSettings);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");

				osw.write(this.TestCaseFolder.getText()); 									osw.write(StringUtilities.LineSeparator);
				
				// Overall input file data
				osw.write(this.AsteroidField.getText());								osw.write(StringUtilities.LineSeparator);
						
				// Save the analytical module data and its state checkBox
				osw.write(String.valueOf(this.checkBoxAnalytical.isSelected()));			osw.write(StringUtilities.LineSeparator);
				if (this.checkBoxAnalytical.isSelected()){
					this.analyticalModule.writeSettings(osw);
				}
				
				// Save the numerical module data and its state checkBox
				osw.write(String.valueOf(this.checkBoxNumerical.isSelected()));			osw.write(StringUtilities.LineSeparator);
				if (this.checkBoxNumerical.isSelected()){
					this.numericalModule.writeSettings(osw);
				}
				
				// Closing the writer flushes the buffered UTF-8 text to the file; without it the
				// settings file could be left incomplete.
				osw.close();
				fos.close();
				// Set as current test case
				currentTC = guiSettings.getAbsolutePath();
				// Rebuilds the recent-scenario menu entries; the path just saved is the current
				// one and is therefore left out of that menu.
				this.initializeListedProblems();
			} catch (IOException e) {
				GenericPopupInfo.errorMessage(guiFrame, "cannot write on file: " + guiSettings.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Creates a scenario from NewDialog: the folder with input and output subfolders, a .conf and
	 * an .xml built from doc templates, and optionally observations downloaded from MPC. It ends
	 * by saving and reloading the scenario, so the GUI state comes from the new settings file.
	 */
	private void newAction(){
		NewDialog newDialog = new NewDialog(this.guiFrame);

		
		newDialog.setVisible(true);
		
		// If the dialog is not confirmed, nothing is created or changed.
		if (newDialog.createScenario()){
			// create a new test case
			String newTestCaseFolder = newDialog.getScenarioPath() + File.separator +
									   newDialog.getScenarioName(); 
			File directory = new File(newTestCaseFolder);
			if (directory.exists() && directory.isDirectory()){
				int answer = JOptionPane.showConfirmDialog(guiFrame,
						"The specificied directory already exists, would you like to replace it with the a new test case (all the subfolders and files will be deleted)?",
						"Directory already exists",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.NO_OPTION) { 
					return; 
				} else {
					// delete folder
					try {
						FileTools.deleteFolder(directory);
					} catch (IOException e) {
						GenericPopupInfo.errorMessage(guiFrame, "It was not possible to delete folder: " + newTestCaseFolder);
						e.printStackTrace();
						return;
					}
				}
			}
			
			boolean success = new File(newTestCaseFolder).mkdirs();
			if (!success) {
				GenericPopupInfo.errorMessage(guiFrame, "cannot create or overwrite directory: " + newTestCaseFolder);
			} else {
				// Get the reference Test case in the doc directory
				String docDir = getDocFolderPath();
				
				// Create a folder called input in the new Test Case folder
				String inputFolderDir = newTestCaseFolder + File.separator + NeopropProperties.INPUT_PATH_NAME; 
				// The "Open Scenario folder" item follows whether the input folder could be
				// created.
				success = new File(inputFolderDir).mkdirs();
				if (success) {
					goToFolder.setEnabled(true);
				} else {
					goToFolder.setEnabled(false);
				}
				
				// Create the right files from the "template" files, or download the new file
				this.AsteroidField.setText(newDialog.getNeoID());
				boolean overwriteDimensions = false;
				
				// Get dimensions of NEO
                String[] dimensionLines  = null;
                String[] massLines = null;
                // isComet examines the ID just set, true when it contains "/" or "_".
                boolean isComet = isComet();
                Debug.out("comet? "+isComet);
                // Dimension and mass lines come from the dialog unless a comet requested a NEODyS
                // download. overwriteDimensions is true only when the dialog raised no error; in
                // the comet-with-download case the lines stay null and overwriteDimensions stays
                // false.
                if (!isComet || !newDialog.downloadDimensionFromNEODyS()) {
                    dimensionLines  = newDialog.getDimensionLines();
                    massLines = newDialog.getMassLines();
                    overwriteDimensions = !newDialog.hasRaisedError();
                } else if (isComet && newDialog.downloadDimensionFromNEODyS()) {
                    // Cannot download dimension from NEODyS for comets.
                    GenericPopupInfo.informationInfo(guiFrame, 
                                            "The dimension of a comet cannot be downloaded from NEODyS.", 
                                            "Info");
                }

				// create the outputfolder
				success = new File(newTestCaseFolder + File.separator + NeopropProperties.OUTPUT_PATH_NAME).mkdirs();
				
				// .conf file
				try {
					File templateFile = new File(docDir+NeopropProperties.TEMPLATE_CONF_FILE_NAME);
					String newFileStr = inputFolderDir + File.separator + 
							newDialog.getNeoIDtoMPC() + ".conf";
					if (templateFile.exists() && templateFile.canRead()){
						// A comet's template is rewritten even without dimensions, to turn off two
						// checks. Index 0 of the dimension and mass lines is used here and index 1
						// in the XML.
						if (overwriteDimensions || isComet) {
							// Copy the file and modify it
							BufferedReader br = new BufferedReader(new FileReader(templateFile));
							PrintWriter writer = new PrintWriter(newFileStr, "UTF-8");
							
							// Scan for "neo.radius", "neo.mu" and the comet related settings
							String line = "";
							// The loop keeps reading until readLine returns null; the initial ""
							// only lets it enter. Keys are compared with spaces removed, so
							// "neo.radius = 1" also matches "neo.radius=".
							while (line != null){
								line = br.readLine();
								if (overwriteDimensions && (line != null) && 
									StringUtilities.removeEmptySpace(line).startsWith("neo.radius=")){
									line = dimensionLines[0];
								}else if (overwriteDimensions && (line != null) &&
									StringUtilities.removeEmptySpace(line).startsWith("neo.mu=")){
									line = massLines[0];
								}else if (isComet && (line != null) && 
										StringUtilities.removeEmptySpace(line).startsWith("gauss.is_neo_check=")){
									line = "gauss.is_neo_check= F";
								}else if (isComet && (line != null) && 
										StringUtilities.removeEmptySpace(line).startsWith("lls.constrain_solution=")){
									line = "lls.constrain_solution= F";
								}
								if (line != null){
									writer.println(line);
								}
							}
							br.close();
							writer.close();
						}else{
							// simply copy the template file
							ObsUtilities.copyFile(templateFile, new File(newFileStr));
						}
					}else{
						Debug.out("file not found: "+templateFile);
						GenericPopupInfo.errorMessage(guiFrame, "The .conf template file could not be located in: "+docDir);
					}
						
					// .xml file
					try {
						templateFile = new File(docDir+NeopropProperties.TEMPLATE_XML_FILE_NAME);
						newFileStr = inputFolderDir + File.separator + 
								newDialog.getNeoIDtoMPC() + ".xml";
						if (templateFile.exists() && templateFile.canRead()){
							// The XML is patched only when overwriteDimensions is true; otherwise,
							// including the comet case without dimensions, the template is copied
							// as is.
							if (overwriteDimensions) {
								// Copy the file and modify it
								BufferedReader br = new BufferedReader(new FileReader(templateFile));
								PrintWriter writer = new PrintWriter(newFileStr, "UTF-8");
								
								// Scan for "<Diameter>", "<Absolute_Magnitude>" and "<Mass>"
								String line = "";
								while (line != null){
									line = br.readLine();
									if ((line != null) && 
											StringUtilities.removeEmptySpace(line).startsWith("<Diameter>")){
										// The Diameter line is replaced only if dimensionLines[1]
										// is a Diameter element, and the Absolute_Magnitude line
										// likewise, so at most one of them changes. Everything
										// from the tag to the end of the line is replaced, which
										// keeps the template's indentation.
										if (dimensionLines[1].startsWith("<Diameter>")) {
											line = line.replace(line.substring(line.indexOf("<Diameter>")), dimensionLines[1]);
										}
									}else if ((line != null) &&
											StringUtilities.removeEmptySpace(line).startsWith("<Absolute_Magnitude>")){
										if (dimensionLines[1].startsWith("<Absolute_Magnitude>")) {
											line = line.replace(line.substring(line.indexOf("<Absolute_Magnitude>")), dimensionLines[1]);
										}
									}else if ((line != null) && 
											StringUtilities.removeEmptySpace(line).startsWith("<Mass>")){
										// Unlike the size tags, the Mass line is always replaced
										// when dimensions are overwritten.
										line = line.replace(line.substring(line.indexOf("<Mass>")), massLines[1]);
									}
									if (line != null){
										writer.println(line);
									}
								}
								br.close();
								writer.close();
							}else{
								// simply copy the template file
								ObsUtilities.copyFile(templateFile, new File(newFileStr));
							}
						}else{
							GenericPopupInfo.errorMessage(guiFrame, "The .xml template file could not be located in: "+docDir);
						}
					}catch (IOException e){
						GenericPopupInfo.errorMessage(guiFrame, "The .xml template file could not be located in: "+docDir);
						e.printStackTrace();
					}
				}catch (IOException e){
					GenericPopupInfo.errorMessage(guiFrame, "The .conf template file could not be located in: "+docDir);
					e.printStackTrace();
				}
				
				// update the fields
				this.TestCaseFolder.setText(newTestCaseFolder);
				this.analyticalModule.clear();
				this.checkBoxAnalytical.setSelected(true);
				this.numericalModule.clear();
				this.checkBoxNumerical.setSelected(false);
				String neoID = StringUtilities.neoToCometString(this.AsteroidField.getText());
	    		esassaNEO.setEnabled(true);
	    		esassaNEO.setText("ESA SSA " + neoID + " page");
	    		neodysNEO.setEnabled(true);
	    		neodysNEO.setText("NEODyS " + neoID + " page");
	    		sentryNEO.setEnabled(true);
	    		sentryNEO.setText("Sentry " + neoID + " page");
				
				// download observations, if requested
				if (newDialog.downloadObservations()){
					
					// Try to download
					try {
						this.setMouseCursor(new Cursor(Cursor.WAIT_CURSOR));
						// First check that URL have some content
						URL websiteQuery = new URL("http://www.minorplanetcenter.net/db_search/show_object?utf8=%E2%9C%93&object_id=" 
													+ newDialog.getNeoIDtoMPCquery());
						
						// Probes the MPC query page first. Any IOException here or below skips the
						// rest of the block and shows the ID hint in the catch.
						Channels.newChannel(websiteQuery.openStream()).close();

						String obsFilePath = inputFolderDir + File.separator + newDialog.getNeoIDtoMPC() + ".obs";

						// Tries the ".dat" file first and falls back to ".txt" only when the first
						// one is not found; both are saved under the same .obs path.
						try{
							// Try to download the observations file with extension "dat"
							ObsUtilities.downloadFile("http://www.minorplanetcenter.net/tmp/" + newDialog.getNeoIDtoMPC() + ".dat", obsFilePath, true);
						}catch(FileNotFoundException e){
							// Try to download the observations file with extension "txt"
							ObsUtilities.downloadFile("http://www.minorplanetcenter.net/tmp/" + newDialog.getNeoIDtoMPC() + ".txt", obsFilePath);
						}
						int nrOpticalObs = 0;
						int nrRadarObs = 0;
						File obsFile = new File(obsFilePath);
						if (obsFile.exists()){
							// remove the radar observations from the file
							this.radarObs = new Vector<>(0);
							File tempFile = new File(obsFile.getAbsolutePath() + ".tmp");
							PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
							
							BufferedReader br = new BufferedReader(new FileReader(obsFile));
							String line;
							while ((line = br.readLine()) != null){
								// here filter the observations
								if (line.length() > 14 && (line.charAt(14) == 'r' || line.charAt(14) == 'R')){
									this.radarObs.add(line);
								}else{
									nrOpticalObs ++;
									pw.println(line);
									pw.flush();
								}
							}
							
							br.close();
							pw.close();
							// The filtered temp file replaces the original through delete and
							// rename. Failures are only printed, which can leave the unfiltered
							// file or the .tmp file in place.
							if (!obsFile.delete()) {
								System.out.println("Could not delete file");
							}
							if (!tempFile.renameTo(obsFile)) {
								System.out.println("Could not rename file");
							}
							
							// Create the radiometric observation file name, if it is necessary
							if (this.radarObs.size() > 0){
								Vector<String> mergedRadarObs = ObsUtilities.processRadarObservations(this.radarObs);
								
								// Replaces the last four characters of the path (".obs") with
								// ".rad", so "X.obs" gives "X.rad".
								File radFile = new File(obsFile.getAbsolutePath().substring(0, obsFile.getAbsolutePath().length() - 4) + ".rad");
								pw = new PrintWriter(new FileWriter(radFile));
								
								for (int i = 0 ; i < mergedRadarObs.size() ; i ++){
									// Counts merged lines, so the reported radar count can differ
									// from the number of raw radar lines read.
									nrRadarObs ++;
									pw.println(mergedRadarObs.get(i));
									pw.flush();
								}
								pw.close();
							}
							GenericPopupInfo.informationInfo(guiFrame, nrOpticalObs + " optical and "
									 + nrRadarObs + " radar observations have been found" + " for object " + newDialog.getNeoID(), 
									"MPC observations successfully downloaded");
						}
					} catch (IOException e) {
						// print that it was not possible to download the observations
						String neoIDMPC = newDialog.getNeoIDtoMPC();
						// Suggests a spaced designation by splitting after four characters; for
						// example, "2011AG5" gives "2011 AG5".
						if (neoIDMPC.length() > 4){
							String newID = neoIDMPC.substring(0, 4) + " " + neoIDMPC.substring(4);
							GenericPopupInfo.informationInfo(guiFrame, 
									"It was not possible to download the observations from MPC, please check the NEO ID" +
											"\n(you can try with " + newID + ") or your internet connection.", 
									"Info");
						}else{
							GenericPopupInfo.informationInfo(guiFrame, 
									"It was not possible to download the observations from MPC, please check the NEO ID or your internet connection.", 
									"Info");
						}
						e.printStackTrace();
					}
				}
				else if (newDialog.hasRaisedError()){
					GenericPopupInfo.informationInfo(guiFrame, 
							"It was not possible to download the orbital element of the NEO from NEODyS, please check the NEO ID or your internet connection.", 
							"Info");
				}
				
				// Saving and then reloading makes the new scenario the current one. loadAction
				// updates the flags, the recent list and the title, and rebuilds the view.
				this.saveAction();
				this.reloadAction();
				this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	// saveAction and loadAction must match
	private void openAction() {
		// The chooser starts in TEST_CASES_FOLDER under the home directory if that folder exists,
		// otherwise in the home directory itself.
		String initialDir = NeopropProperties.neopropHomeMain();
		if(new File(initialDir+File.separator+NeopropProperties.TEST_CASES_FOLDER).exists()) {
			initialDir += File.separator+NeopropProperties.TEST_CASES_FOLDER;
		}
		
		JFileChooser fc = new JFileChooser(initialDir) {
			protected JDialog createDialog(Component parent)
			throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				dialog.setIconImage(IconFactory.openIcon.getImage());
				return dialog;
			}
		};

		fc.setDialogTitle("Open selected Input File");

		GFileFilter gff = new GFileFilter("Input File (" + NeopropProperties.GUI_SETTINGS_FILE_NAME + ")",
				NeopropProperties.GUI_SETTINGS_FILE_NAME.substring(1),
				GFileFilter.ALLOW_DIRS_AND_FILES);
		fc.addChoosableFileFilter(gff);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		int result = fc.showOpenDialog(this.guiFrame);

		File file = null;

		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			file = fc.getSelectedFile();
			String selectedFileExtension = FileTools.getExtension(file);
			// substring(1) drops the first character of GUI_SETTINGS_FILE_NAME before comparing it
			// with the selected file's extension. Both the filter and this check use that same
			// shortened form.
			if (!NeopropProperties.GUI_SETTINGS_FILE_NAME.substring(1).equals(selectedFileExtension)){
				GenericPopupInfo.errorMessage(this.guiFrame, "File-Error: File '" + file.getName() + 
						"' does not have an acceptable format. Check the file extension.", "File Error");
				file = null;
				break;				
			}
			else if (!file.exists()) {
				GenericPopupInfo.errorMessage(this.guiFrame, "File-Error: File '" + file.getName() + 
						"' does not exists or cannot be read.", "File Not Exists");
				file = null;
				break;
			}
			this.loadAction(file);
			break;
		case JFileChooser.CANCEL_OPTION:
			file = null;
			break;
		case JFileChooser.ERROR_OPTION:
			GenericPopupInfo.errorMessage(this.guiFrame, "File-Error: Cannot open file.", "File-Error");
			file = null;
			break;
		}

	}
	
	/**
	 * Parses a settings file in saveAction's line order and applies it to the form. Missing lines
	 * show an error but parsing continues, so a short file still counts as loaded. It then updates
	 * the recent list, the title and the risk items, and rebuilds the view.
	 */
	private void loadAction(File file){
		this.setMouseCursor(new Cursor(Cursor.WAIT_CURSOR));
		Debug.out("loading:"+file.getAbsolutePath());
		this.initializedTc = false;
		
		// A missing or unreadable file skips parsing and leaves initializedTc false, but the
		// cursor reset and reactivate below still run.
		if (file.exists() && file.canRead()){
			Vector<String> valueStrings = new Vector<String>();
			try {												
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line;
				while ((line = in.readLine()) != null) {
					valueStrings.add(line);
				}
				in.close();

				// Extract the data from the File
				int index = 0;
								
				// Set the TestCaseFolder field content
				if (valueStrings.size() > index){
					this.TestCaseFolder.setText(valueStrings.get(index));
					goToFolder.setEnabled(true);
				}else{
					GenericPopupInfo.errorMessage(this.guiFrame, "Failed to read from: " + 
							file.getAbsolutePath() + " Missing inputs.");
					goToFolder.setEnabled(false);
				}
				index ++;
				// Set the NEOIDfield content
				if (valueStrings.size() > index){
					this.AsteroidField.setText(valueStrings.get(index));
					String neoID = StringUtilities.neoToCometString(this.AsteroidField.getText());
		    		esassaNEO.setEnabled(true);
		    		esassaNEO.setText("ESA SSA " + neoID + " page");
		    		neodysNEO.setEnabled(true);
		    		neodysNEO.setText("NEODyS " + neoID + " page");
		    		sentryNEO.setEnabled(true);
		    		sentryNEO.setText("Sentry " + neoID + " page");
		    		
					this.neoIDforFiles = StringUtilities.replaceEmptySpaceWithUnderscore(AsteroidField.getText());
				}else{
					GenericPopupInfo.errorMessage(this.guiFrame, "Failed to read from: " + 
							file.getAbsolutePath() + " Missing inputs.");
				}
				index ++;
				// Load the analytical module data and its state checkBox
				if (valueStrings.size() > index){
					if ("true".equals(valueStrings.get(index))){
						this.checkBoxAnalytical.setSelected(true);
						// The index++ that follows means readSettings must return the index of the
						// last line it consumed. The next line is then the numerical flag, as
						// saveAction writes it.
						index = this.analyticalModule.readSettings(valueStrings, index);
					}else{
						this.checkBoxAnalytical.setSelected(false);
					}
					this.enableAnalyticalModuleContentPane();
				}else{
					GenericPopupInfo.errorMessage(this.guiFrame, "Failed to read from: " + 
							file.getAbsolutePath() + " Missing inputs.");
				}
					
				index ++;
				// Load the numerical module data and its state checkBox
				if (valueStrings.size() > index){
					if ("true".equals(valueStrings.get(index))){
						this.checkBoxNumerical.setSelected(true);
						index = this.numericalModule.readSettings(valueStrings, index);
					}else{
						this.checkBoxNumerical.setSelected(false);
					}
					this.enableNumericalModuleContentPane();
				}else{
					GenericPopupInfo.errorMessage(this.guiFrame, "Failed to read from:" + 
							file.getAbsolutePath() + " Missing inputs.");
				}
				// Set even when some lines were missing, because only an exception keeps it false.
				this.initializedTc = true;
				currentTC = file.getAbsolutePath();
				Debug.out("currentTC:"+currentTC);
				boolean added = false;
				// An existing entry is moved to the front. Otherwise the last slot is dropped and
				// the path inserted at 0, so the size stays fixed. Example: loading B into [A,B,C]
				// gives [B,A,C]; loading D then gives [D,B,A].
				for (int k = testcasesList.size() -1 ; k >= 0 ; k --){
					if (currentTC.equals(testcasesList.get(k))){
						testcasesList.remove(k);
						testcasesList.add(0, currentTC);
						added = true;
					}
				}
				if (!added){
					// drop the oldest entry to keep the list size
					if (!testcasesList.isEmpty()){
						testcasesList.remove(testcasesList.size() - 1);
					}
					testcasesList.add(0, currentTC);
				}
				initializeListedProblems();
				// Set the title of the guiFrame
				this.setTitle();
				
				// Check, if the ID is in NEODyS risk list
				checkIfNEOisInNeodysRisk();
				// Both checks run here on the calling thread, so loading waits for the two network
				// requests before the view is rebuilt.
				checkIfNEOisInSentryRisk();
				
			} catch (Exception e) {
				GenericPopupInfo.errorMessage(this.guiFrame, "cannot read file:" + file.getAbsolutePath());
				System.err.print("Error:" + e.getLocalizedMessage());
				this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// The rebuild is needed so the module panels created by activateComponent show the values
		// read by readSettings.
		this.reactivate();
	}
	
	/**
	 * Deletes the five known output files for the current ID (.ci, .ele, .equ, .va, .data) before
	 * an analytical run. Missing files are ignored, and delete failures are not reported.
	 */
	private void cleanOutputDirectory(String tcFolder){
		String commonFileName = tcFolder + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator +  this.neoIDforFiles; 
		File ciFile = new File( commonFileName + ".ci");
		File eleFile = new File( commonFileName + ".ele");
		File equFile = new File( commonFileName + ".equ");
		File vaFile = new File( commonFileName + ".va");
		File dataFile = new File( commonFileName + ".data");
		
		if (ciFile.exists()){
			ciFile.delete();
		}
		if (eleFile.exists()){
			eleFile.delete();
		}
		if (equFile.exists()){
			equFile.delete();
		}
		if (vaFile.exists()){
			vaFile.delete();
		}
		if (dataFile.exists()){
			dataFile.delete();
		}
		
	}
	
	public void launchFrame() {
		this.guiFrame.setVisible(true);
	}
	
	public static void main(String[] args) {
            try {
                // The Windows look and feel class is not available on every platform; on failure
                // the exception is printed and the default look and feel stays.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch(Exception e) {
                e.printStackTrace();                
            }            
		// The GUI, including loadProperties, is built before CURRENT_DIR is set, so code run by
		// the constructor does not see this value.
		Neoprop gui = Neoprop.getInstance();
		
		File currentDirectory = new File(new File("").getAbsolutePath());
		NeopropProperties.CURRENT_DIR = currentDirectory.getAbsolutePath();
	
		gui.launchFrame();
	}
	
	/**
	 * ProcessOwner callback for process output. Locking on logPane makes each insert-and-caret
	 * step atomic across callers. With Hold selected the caret returns to where it was, so the
	 * view does not jump; otherwise it moves to the end and the log follows new output.
	 */
	public void addLine(ProcessManager manager, String line) {
		synchronized(logPane) {
			// Append the line at the end of the document.
			int currentCaretPos = logPane.getCaretPosition();
			try {
				logPane.getDocument().insertString(logPane.getDocument().getLength(), 
						line + "\r\n", new SimpleAttributeSet());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			if (holdButton.isSelected()) {
				logPane.setCaretPosition(currentCaretPos);
			} else {
				logPane.setCaretPosition(logPane.getDocument().getLength());
			}
		}
	}
    /**
     * The channel argument is not used; lines from every channel are appended the same way as by
     * the two-argument version.
     */
    public void addLine(ProcessManager manager, String line, int channel) {
		synchronized(logPane) {
			// Append the line at the end of the document.
			int currentCaretPos = logPane.getCaretPosition();
			try {
				logPane.getDocument().insertString(logPane.getDocument().getLength(), 
						line + "\r\n", new SimpleAttributeSet());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			if (holdButton.isSelected()) {
				logPane.setCaretPosition(currentCaretPos);
			} else {
				logPane.setCaretPosition(logPane.getDocument().getLength());
			}
		}
    }

	/**
	 * The status argument is not read. After the analytical step the flags are cleared, the whole
	 * log pane is saved to output/<log name>, and runAction starts the numerical step if it is
	 * flagged. Example with both boxes checked: the analytical run ends, its log is saved, the
	 * numerical run starts, that run ends and its log is saved, and then the buttons are
	 * re-enabled.
	 */
	public void processTerminated(ProcessManager manager, int status) {
		if (this.analyticalModuleIsRunning || this.numericalModuleIsRunning){
			if (this.analyticalModuleIsRunning){
				this.analyticalModuleIsRunning = false;
				this.isAnalyticalModuleToExecute = false;
				
				File outputFile = new File(
						this.TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + this.analyticalModule.getLogFileName());
				try {
					this.logPane.saveLog(outputFile);
				} catch (IOException e) {
					GenericPopupInfo.errorMessage(guiFrame, "Impossible to save the log file");
				}
				
				if (this.isNumericalModuleToExecute){
					this.runAction();
				}
			}else{
				this.numericalModuleIsRunning = false;
				this.isNumericalModuleToExecute = false;
				File outputFile = new File(
						this.TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + this.numericalModule.getLogFileName());
				try {
					this.logPane.saveLog(outputFile);
				} catch (IOException e) {
					GenericPopupInfo.errorMessage(guiFrame, "Impossible to save the log file");
				}
			}
		}
		
		// The buttons are re-enabled only when nothing remains to run. After a chained start the
		// numerical flag is still true, so Run stays disabled.
		if (!this.isAnalyticalModuleToExecute && !this.isNumericalModuleToExecute){
			this.runButton.setEnabled(true);
			summaryButton.setEnabled(runButton.isEnabled());
			reportButton.setEnabled(runButton.isEnabled());
			loadButton.setEnabled(runButton.isEnabled());
			saveButton.setEnabled(runButton.isEnabled());
			this.pauseButton.setEnabled(false);
			this.stopButton.setEnabled(false);
		}
		
	}

	public String getAsteroidID(){
		return this.AsteroidField.getText();
	}
	
	public String getTestCaseFolder(){
		return this.TestCaseFolder.getAbsolutePath();
	}

	/**
	 * Applies one cursor to the main widgets one by one; callers always set WAIT and later restore
	 * DEFAULT.
	 */
	private void setMouseCursor(Cursor cursor){
		setCursor(cursor);
		this.componentBorderAnalytical.setCursor(cursor);
		this.componentBorderNumerical.setCursor(cursor);
		this.scrollbarText.setCursor(cursor);
		this.logPane.setCursor(cursor);
		this.menubar.setCursor(cursor);
		this.runButton.setCursor(cursor);
		this.summaryButton.setCursor(cursor);
		this.reportButton.setCursor(cursor);
		this.TestCaseFolder.setCursor(cursor);
		this.AsteroidField.setCursor(cursor);
		this.guiFrame.repaint();
	}
	
	/**
	 * Rebuilds the recent-scenario tail of the File menu. Removal runs from the end down to
	 * nrFileItems and also takes the old separator, since separators count as items. An entry is
	 * shown only if it is readable, has the settings file suffix, is not the current scenario, and
	 * is not already listed.
	 */
	private void initializeListedProblems(){
		// clear the menu from previous values
		for (int i = menuFile.getItemCount() - 1  ; i >= nrFileItems ; i--){
			menuFile.remove(i);
		}
		boolean first = true;
		// check if the testcase is already present
		for (int i = 0 ; i < NeopropProperties.NUMBER_STORED_TESTCASES ; i++){
			String path = testcasesList.get(i);
			File entry = new File(path);
			if (entry.canRead() && entry.getName().endsWith(NeopropProperties.GUI_SETTINGS_FILE_NAME)
				&& !path.equals(currentTC)){
				boolean found = false;
				for (int j = nrFileItems ; j < menuFile.getItemCount() ; j++ ){
					// getItem returns null for separators, hence the check before reading a tool
					// tip.
					if (menuFile.getItem(j) != null){
						if (menuFile.getItem(j).getToolTipText().equals(entry.getAbsolutePath())){
							found = true;
						}
					}
				}
				
				if (!found){
					final JMenuItem menuItem = new JMenuItem(entry.getName());
					menuItem.setToolTipText(entry.getAbsolutePath());
					menuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							loadAction(new File(menuItem.getToolTipText()));
						}
					});
					if (first){
						menuFile.addSeparator();
						first = false;
					}
					menuFile.add(menuItem);
				}
			}
		}
		
	}
	
	/**
	 * Reads the user properties: an optional '#' line, a "width height" line, then one scenario
	 * path per line. The saved size can only enlarge the defaults; for example, a saved 800x600
	 * with defaults 1000x700 keeps 1000x700. Readable paths with the settings suffix fill the
	 * slots in order, up to NUMBER_STORED_TESTCASES.
	 */
	private void loadProperties(){
		File properties = new File(NeopropProperties.userProp() + File.separator + NeopropProperties.PROPERTIES_FILE_NAME);
		
		if (properties.exists() && properties.canRead()){
			try {
				BufferedReader in = new BufferedReader(new FileReader(properties));
				int i = 0;
				// read the saved window size
				String line = in.readLine();
				// Only one leading comment line is skipped, which matches the single header
				// saveProperties writes. An empty file makes readLine return null, and the
				// resulting exception is caught below and only printed.
				if (line.startsWith("#")){
					line = in.readLine();
				}
				int width = Integer.valueOf(StringUtilities.getString(line,1));
				int height = Integer.valueOf(StringUtilities.getString(line,2));
				
				NeopropProperties.GUI_Total_WIDHT = Math.max(width, NeopropProperties.GUI_Total_WIDHT);
				NeopropProperties.GUI_Total_HEIGHT = Math.max(height, NeopropProperties.GUI_Total_HEIGHT);
				
				while ((line = in.readLine()) != null) {
					File tc = new File(line);
					if (tc.exists() && tc.canRead()){
						if (i < NeopropProperties.NUMBER_STORED_TESTCASES && line.endsWith(NeopropProperties.GUI_SETTINGS_FILE_NAME)){
							this.testcasesList.set(i, line);
							i ++;
						}
					}
				}
				in.close();
				
				if (i > 0){
					// Tries the slots in order until one loads. Failed slots are blanked to "",
					// and a blank path fails the exists test on the next start.
					for (int k = 0 ; !this.initializedTc && k < i ; k++){
						Debug.out("load!" + testcasesList.get(k));
						this.loadAction(new File(testcasesList.get(k)));
						if (!this.initializedTc){
							testcasesList.set(k, "");
						}
					}
				}
				
			} catch (Exception e) {
				System.err.print("cannot read file: " + properties.getAbsolutePath());
			}
		}else{
			System.err.print("cannot find file: " + properties.getAbsolutePath());
		}
		
	}
	
	/**
	 * Writes the format that loadProperties reads: a header line, "width height", then every slot
	 * of testcasesList, with empty slots as empty lines.
	 */
	private void saveProperties(){
		File properties = new File(NeopropProperties.userProp() + File.separator + NeopropProperties.PROPERTIES_FILE_NAME);
		System.err.print("saving properties: " + properties.getAbsolutePath());

		// Write the window size and the recent test cases
		try {
			FileOutputStream fos = new FileOutputStream(properties);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");

			osw.write("#NEOPROP User Properties. Do not modify manually!" + StringUtilities.LineSeparator);
			osw.write(String.valueOf(guiFrame.getWidth()));
			osw.write(" " + String.valueOf(guiFrame.getHeight()) + StringUtilities.LineSeparator);
			for (int i = 0 ; i < testcasesList.size() ; i++){
				osw.write(testcasesList.get(i)); 									osw.write(StringUtilities.LineSeparator);
			}
			osw.close();
			fos.close();
		} catch (Exception e) {
			System.err.print("cannot save file: " + properties.getAbsolutePath());
		}
	}
	
	private void loadLogPaneAction(){
		// The chooser starts at the current settings file path and offers only .txt and .html
		// files.
		JFileChooser fc = new JFileChooser(this.currentTC);
		
		fc.setDialogTitle("Load Log Pane text");
		fc.setApproveButtonText("Load");

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileFilterExt("txt", "html"));
		int result = fc.showOpenDialog(this.guiFrame);

		File file = null;

		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			file = fc.getSelectedFile();
			if (file.exists()) {
				try {
					this.logPane.loadLog(file);
				} catch (IOException e) {
					GenericPopupInfo.errorMessage(guiFrame, "An error occurred while reading file: "
								+ file.getAbsolutePath());
				}
			}
			break;
		case JFileChooser.CANCEL_OPTION:
			file = null;
			break;
		case JFileChooser.ERROR_OPTION:
			GenericPopupInfo.errorMessage(this.guiFrame, "File-Error: Cannot load file.", "File-Error");
			file = null;
			break;
		}
	}
	
	private void saveLogPaneAction(){
		JFileChooser fc = new JFileChooser(this.currentTC);
		
		fc.setDialogTitle("Save Log Pane text");
		fc.setApproveButtonText("Save");
		// When the pane shows HTML, report.html in the output folder is preselected. Otherwise the
		// log of the last module run is preselected; with lastAction None, only the output folder
		// path is preselected.
		if (this.logPane.isHTMLdisplayed()) {
			fc.addChoosableFileFilter(new FileFilterExt("html"));
			fc.setSelectedFile(new File(this.TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME +
					File.separator + "report.html"));
		}else{
			fc.addChoosableFileFilter(new FileFilterExt("txt"));
			String fileName = this.TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME; 
			if (this.lastAction == ActionType.Analytical){
				fileName += File.separator + this.analyticalModule.getLogFileName();
			}else if (this.lastAction == ActionType.Numerical_Fast || this.lastAction == ActionType.Numerical_Complete){
				fileName += File.separator + this.numericalModule.getLogFileName();
			}
			fc.setSelectedFile(new File(fileName));
		}

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		int result = fc.showOpenDialog(this.guiFrame);

		File file = null;

		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			file = fc.getSelectedFile();
			boolean toSave = true;
			// check if the file already exists
			if (file.exists()) {
				int answer = JOptionPane.showConfirmDialog(this.guiFrame,
						"File " + file.getAbsolutePath() +
						" already exists." + StringUtilities.LineSeparator +
						"Do you want to overwrite it?",
						"Warning",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.NO_OPTION) { 
					toSave = false; 
				} else if (!file.canWrite()) {
					toSave = false;
					GenericPopupInfo.errorMessage(this.guiFrame, "It is not possible to overwrite file: "
								+ file.getAbsolutePath());
					file = null;
					break;
				}
			}
			if (toSave) {
				try {
					this.logPane.saveLog(file);
				} catch (IOException e) {
					GenericPopupInfo.errorMessage(guiFrame, "An error occurred while writing file: "
								+ file.getAbsolutePath());
				}
			}
			break;
		case JFileChooser.CANCEL_OPTION:
			file = null;
			break;
		case JFileChooser.ERROR_OPTION:
			GenericPopupInfo.errorMessage(this.guiFrame, "File-Error: Cannot save file.", "File-Error");
			file = null;
			break;
		}
	}
	
	
	private void updateLibrariesAction(){
		// open the options panel
		new UpdateLibrariesDialog();
	}
	
	/**
	 * Builds a scenario report with Report, using output/reference as its working folder and
	 * creating that folder if needed. includeComparison is true for the Report button and false
	 * for Summary. The result is shown as HTML in the log pane.
	 */
	private void createTCReportAction(boolean includeComparison){
		File refDir = new File(TestCaseFolder.getAbsolutePath() + File.separator + NeopropProperties.OUTPUT_PATH_NAME + File.separator + "reference");
		boolean success = true;
		String reportText = "";
		
		if (! (refDir.exists()) ){
			success = refDir.mkdirs();
		}
		
		if (success){
			String neoID = getAsteroidID();
			
			this.setMouseCursor(new Cursor(Cursor.WAIT_CURSOR));
			
			Report report = new Report(this.TestCaseFolder.getAbsolutePath(), refDir, neoID, includeComparison);
			
			reportText = report.createTCreport(isComet()); 
			
			this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
			
		}else{
			this.setMouseCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			GenericPopupInfo.errorMessage(guiFrame, 
					"It was not possible to create a subfolder, where to download NEODyS orbital files:" + 
							StringUtilities.LineSeparator + "(" + refDir.getAbsolutePath() +	").");
		}		
				
		// Runs in both branches, so after a failed mkdirs the pane is set to an empty HTML text.
		logPane.setHTMLText(reportText);
	}
	
	private void setTitle(){
		// Compares with the initial "" value of currentTC. Once a scenario path is set, the Reload
		// and Open Scenario folder tool tips also show it.
		if (this.currentTC == ""){
			this.guiFrame.setTitle("NEOPROP2");
		}else{
			this.guiFrame.setTitle("NEOPROP2 - " + this.currentTC);
			this.reload.setToolTipText(this.currentTC);
			this.goToFolder.setToolTipText(this.currentTC);
		}
	}
	
	/**
	 * Get the NEOPROP lib folder path.
	 * @return the NEOPROP lib folder path as a string.
	 */
	public String getLibFolderPath(){
		// Builds the path from the code source location plus "../lib/". For a class folder at
		// "/x/classes/" this gives "/x/classes/../lib/"; on a URISyntaxException it returns "".
		try {
			return Neoprop.class.getProtectionDomain().getCodeSource().getLocation().
					toURI().getPath() + ".." + File.separator + "lib" + File.separator;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns true if the current test case is selected on a comet. False otherwise.
	 * @return true if the current test case is selected on a comet. False otherwise.
	 */
	private boolean isComet(){
		// Any "/" or "_" in the NEO ID marks a comet. For example, "P/2010 A2" returns true and
		// "2011 AG5" returns false.
		if (!this.AsteroidField.getText().contains("/") && !this.AsteroidField.getText().contains("_")){
			return false;
		}
		return true;
	}
	
}

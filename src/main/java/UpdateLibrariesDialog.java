/*
 * A modal dialog that lists five remote libraries and, when Run is pressed, downloads each one on
 * a background thread into the library folder with a "tmp_" prefix, logging every attempt in an
 * HTML pane. The constructor fills parallel arrays of addresses, display names and file names,
 * then shows the dialog and blocks until it closes. libIndex picks the address and name and
 * fileIndex picks the file name; downloadLibFile and updateFile advance both after each download.
 * Stop, or a confirmed close during a run, halts the thread.
 */
import common.Debug;
import common.LogPane;
import common.SimpleGridBagLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import utils.IconFactory;

public class UpdateLibrariesDialog extends JDialog implements ActionListener {
    
    private JButton runButton, stopButton;
    private JProgressBar progressBar;
    private LogPane logPane;

    private final int nrLibsToUpdate = 5; // this is the number of libraries to update
    /**
     * Six names serve five addresses: updateFile skips index 2, so libraries 0 to 4 write to file
     * names 0, 1, 3, 4 and 5.
     */
    private final int nrFilesToUpdate = 6; // this is the number of actual files in the folder
    private String[] fileNamesToUpdate;
    private String[] httpFilesToDownload; // http addresses of files to update
    private String[] libraryNamesToUpdate;
    
    private final String fileNotAvailable = " not available";

    private Thread downloading;

    /**
     * update resets this to 0 and downloadLibFile increments it once per download, so it equals
     * the loop counter at the top of each iteration.
     */
    private int libIndex = 0; // this is the (current) index to pick 
    // the correct library to update 
    // among those passed in the constructor
    
    private int fileIndex = 0; // this is the (current) index to pick 
    // the correct file to update 
    // among those passed in the constructor

    public UpdateLibrariesDialog () {
    	super(Neoprop.getGuiInstance(), "Update libraries", true);

    	// Swing Grid Bag Layout
    	final SimpleGridBagLayout layout = new SimpleGridBagLayout();
    	setLayout (layout);

    	final Image image = IconFactory.updateIcon.getImage();
        setIconImage(image);
        
    	fileNamesToUpdate = new String[nrFilesToUpdate];
      
    	fileNamesToUpdate[0] = "astorb.dat.gz";
    	fileNamesToUpdate[1] = "OBSCODE.dat";
    	fileNamesToUpdate[2] = "TAI-UTC.dat";
    	fileNamesToUpdate[3] = "leapSeconds.txt";
    	fileNamesToUpdate[4] = "ET-UT.dat";
    	fileNamesToUpdate[5] = "eopc04.62-now";

    	httpFilesToDownload = new String[nrLibsToUpdate];
 
    	httpFilesToDownload[0] = "ftp://ftp.lowell.edu/pub/elgb/astorb.dat.gz"; // Asteroids database
    	httpFilesToDownload[1] = "http://www.minorplanetcenter.net/iau/lists/ObsCodes.html"; // Observatory Codes
    	httpFilesToDownload[2] = "ftp://maia.usno.navy.mil/ser7/tai-utc.dat"; // TAI-UTC conversion table
    	httpFilesToDownload[3] = "ftp://maia.usno.navy.mil/ser7/deltat.data"; // ET-UT tables
    	httpFilesToDownload[4] = "http://datacenter.iers.org/eop/-/somos/5Rgv/latest/213"; // Earth orientation parameters
 	
    	libraryNamesToUpdate = new String[nrLibsToUpdate];

    	libraryNamesToUpdate[0] = "Asteroid database";
    	libraryNamesToUpdate[1] = "Observatory codes database";
    	libraryNamesToUpdate[2] = "TAI-UTC conversion tables";
    	libraryNamesToUpdate[3] = "TT-UT1 conversion tables";
    	libraryNamesToUpdate[4] = "Earth Orientation Parameters";

    	// The maximum is the library count, but during a run the bar is indeterminate and its
    	// value is only ever reset to 0.
    	progressBar = new JProgressBar(0,nrLibsToUpdate);
    	progressBar.setPreferredSize(new Dimension(325, 15));
        
    	runButton = new JButton(IconFactory.run16Icon);
    	runButton.setToolTipText("Run");
    	runButton.addActionListener(this);
        
    	stopButton = new JButton(IconFactory.stop16Icon);
    	stopButton.setToolTipText("Stop");
    	stopButton.addActionListener(this);
    	stopButton.setEnabled(false);

    	// Log Pane
    	logPane = new LogPane();
    	logPane.setEditable(false);
        
    	// this is the instruction part
    	String htmlText = "<html>Press the run button if you want to update the following libraries:";

    	// loop through all the parameters and create a list
        for (int i = 0; i < nrLibsToUpdate; i++)
            htmlText += "<br>" + "- " + libraryNamesToUpdate[i];
      
        htmlText = htmlText + "</html>";
     	logPane.setHTMLText(htmlText);

     	final JScrollPane scrollbarText = new JScrollPane(logPane);
     	scrollbarText.setPreferredSize(new Dimension(430, 250));
     	scrollbarText.setMinimumSize(scrollbarText.getPreferredSize());
 		
     	final JPanel buttonsPanel = new JPanel(new BorderLayout());

     	buttonsPanel.add(runButton, BorderLayout.EAST);
     	buttonsPanel.add(stopButton, BorderLayout.WEST);

     	add (progressBar, layout.newGridY(1, 1, 5, 5, 5, 5, 0., 0., GridBagConstraints.WEST, 
    			GridBagConstraints.NONE));

     	add (buttonsPanel, layout.nextGridX(2, 1, 5, 5, 5, 5, 1., 0., GridBagConstraints.EAST, 
    			GridBagConstraints.NONE));

     	add(scrollbarText, layout.newGridY(3, 1, 10, 5, 5, 5, 1., 0., GridBagConstraints.CENTER, 
    			GridBagConstraints.NONE));

    	this.addWindowListener(new WindowListener() {

    		@Override
    		public void windowOpened(WindowEvent e) {}

    		@Override
   			public void windowIconified(WindowEvent e) {}

   			@Override
   			public void windowDeiconified(WindowEvent e) {}

   			@Override
   			public void windowDeactivated(WindowEvent e) {}

   			@Override
   			public void windowClosing(WindowEvent e) {

   				// With DO_NOTHING_ON_CLOSE, only this handler closes the dialog. An enabled Stop
   				// button marks an active run, and answering No leaves both the dialog and the
   				// download running.
   				if (stopButton.isEnabled()) { // computation running
                    final int confirmed = JOptionPane.showConfirmDialog(
                    		Neoprop.getGuiInstance(),"Are you sure you want to cancel the update?"
                            ,"Cancel update?",JOptionPane.YES_NO_OPTION);

                    if (confirmed == JOptionPane.YES_OPTION) {
                        if (downloading != null) {
                            if (downloading.isAlive())
                                downloading.stop();
                        }
                        dispose();
                    }
                } else {
                    dispose();
                }
   			}

   			@SuppressWarnings("deprecation")
   			@Override
   			public void windowClosed(WindowEvent e) {}

   			@Override
   			public void windowActivated(WindowEvent e) {}
   		});

     	this.setPreferredSize(new Dimension(450, 350));
     	setResizable(false);
     	// Without this, the JDialog default would hide the dialog before windowClosing could ask
     	// for confirmation.
     	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);  
     	pack();
     	this.setLocationRelativeTo(Neoprop.getGuiInstance());
     	// The dialog is modal, so this call blocks the constructor's caller until dispose.
     	setVisible(true);
    }

    /**
     * Run and Stop toggle each other's enabled state, and that state also tells windowClosing
     * whether a download is running.
     */
    @Override 
    public void actionPerformed(ActionEvent e) {

    	if (e.getSource() == runButton) {
    		runButton.setEnabled(false);
    		stopButton.setEnabled(true);

    		// indeterminate must be used when the total number of file to download greatly varies
    		progressBar.setIndeterminate(true);
    		// Returns at once, because the downloads run on the thread that update starts.
    		update();
    	}
    	else if (e.getSource() == stopButton) {
    		logPane.insertHTMLString("<br>Stopped.");
    		progressBar.setIndeterminate(false);
    		progressBar.setValue(0);
    		if (downloading != null) {
    			if (downloading.isAlive())
    				downloading.stop();
    		}
    		stopButton.setEnabled(false);
    		runButton.setEnabled(true);
    	}
    }

    private void update() {

    	// Both indexes restart so that a repeated run begins again at the first library and file
    	// name.
    	libIndex = 0;
    	fileIndex = 0;

    	final String libFolder = Neoprop.getInstance().getLibFolderPath();

    	logPane.setHTMLText("");

    	//download
    	downloading = new Thread() {
    		@Override
    		public void run() {

    			for (int i = 0; i < nrLibsToUpdate; i++) {

    				// Each entry reads like "Checking library #1/5 Asteroid database at ...", and
    				// downloadLibFile appends the outcome and the line break.
    				logPane.insertHTMLString("Checking library " + "#" + bold((libIndex+1) + "/" + nrLibsToUpdate)
    						+ " " + italic(libraryNamesToUpdate[libIndex]) + " at " +
    						italic(httpFilesToDownload[libIndex]) + "...");
    				
    				String tmpFile;
    				tmpFile = libFolder + "tmp_" + fileNamesToUpdate[fileIndex];
    				
    				Debug.out("from:" + httpFilesToDownload[libIndex] + ",to:" + tmpFile);

    				// Downloads run one after another; a failed one is logged and the loop moves
    				// on to the next library.
    				downloadLibFile(httpFilesToDownload[libIndex], tmpFile);   
    			}

    			// Button states are restored on the Swing event thread after all five attempts,
    			// whether or not they succeeded.
    			SwingUtilities.invokeLater(() -> {
    				stopButton.setEnabled(false);
    				runButton.setEnabled(true);
    			});

    			downloading.stop();
    		}
    	};

    	downloading.start();
    }

    /**
     * Passes ignoreWarning as true, so a failure shows no popup and " not available" is appended
     * in orange to the current log line instead. Advancing libIndex and fileIndex here is what
     * moves the loop in update to the next library.
     */
    private void downloadLibFile (final String httpAddress, final String file) { 

    	try {
    		
    		Debug.out("download");
    		
    		ObsUtilities.downloadFtpFile(httpAddress, file, true);
    		
    		Debug.out("download2");
    	}
    	catch (FileNotFoundException e) {
    		logPane.insertHTMLString(orange(fileNotAvailable));
    		e.printStackTrace();
    	}
    	logPane.insertHTMLString("<br>");

    	libIndex++;
    	updateFile();
    }
    
    private void updateFile () {
    	
    	// Runs after libIndex has been incremented, so the extra step comes after the second
    	// library and moves fileIndex from 1 to 3, leaving the third library on index 3.
    	fileIndex++;
    	
    	// the third library skips one file name
    	if (libIndex == 2)
    		fileIndex++;
    	
    	// Reached only after the fifth library, when fileIndex is 6, and it stops the
    	// indeterminate animation.
    	if (fileIndex == nrFilesToUpdate) {
    		progressBar.setIndeterminate(false);
    		progressBar.setValue(0);
    	}
    }
    
    /**
     * These helpers wrap text in inline HTML for the log pane and insert the text as given,
     * without escaping.
     */
    private static String bold (final String str) {
        return "<b>" + str + "</b>";
    }
    
    private static String italic (final String str) {
        return "<i>" + str + "</i>";
    }
    
    private static String red (final String str) {
        return "<font color=\"red\">" + str + "</font>";
    }
    
    private static String blue (final String str) {
        return "<font color=\"blue\">" + str + "</font>";
    }
    
    private static String green (final String str) {
        return "<font color=\"green\">" + str + "</font>";
    }
    
    private static String orange (final String str) {
        return "<font color=\"orange\">" + str + "</font>";
    }
}

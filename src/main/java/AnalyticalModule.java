/*
 * Holds the Swing controls for the analytical module settings: final epoch, mono-core flag, VA
 * flag, log file name, output-cleaning flag and a button that opens the asteroid's .conf file.
 * activateComponent lays them out in a new panel on each call. writeSettings and readSettings save
 * and restore four values as text lines in a fixed order: epoch, mono-core, VAs, log file.
 * readSettings returns the index of its last consumed line, so callers can chain several module
 * readers over one input vector. The cleaning flag is not saved; loading settings resets it to
 * selected.
 */
import common.GenericPopupInfo;
import common.NumberField;
import common.SimpleGridBagLayout;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import properties.NeopropProperties;

import utils.Constants;
import utils.IconFactory;
import utils.StringUtilities;

public class AnalyticalModule {

	/**
	 * Identifier of the analytical module.
	 */
	public static final String Analytical_Module_ID = "Analytical Module";

	/** Final epoch */
	private final NumberField finalEpoch = new NumberField(0., 2.48807E06);

	/** CheckBox to select monoCore */
	private final JCheckBox monoCore;
	
    /** Check-box to select whether VAs are computed. */
    private final JCheckBox vasToCompute ;

	/** Text field to store the log file name. */
	private final JTextField logFile ;
	
    /** Button to activate edit .conf file panel. */
    private final JButton editConfFile;
    
    /** Check-box to set the cleaning of output directory. */
    private final JCheckBox cleanOutputDir;
    
	public AnalyticalModule() {
		// A layout manager sets bounds itself from the minimum and preferred sizes, so those two
		// calls fix the width; this setSize is replaced once the panel is laid out.
		finalEpoch.setSize(580, 20);
		finalEpoch.setMinimumSize(new Dimension(NeopropProperties.GUI_Total_WIDHT, 20));
		finalEpoch.setPreferredSize(new Dimension(NeopropProperties.GUI_Total_WIDHT, 20));

		monoCore = new JCheckBox();
		vasToCompute = new JCheckBox("Compute VAs");
		logFile = new JTextField("moid.txt");

		logFile.setSize(580, 20);
		logFile.setMinimumSize(new Dimension(NeopropProperties.GUI_Total_WIDHT, 20));
		logFile.setPreferredSize(new Dimension(NeopropProperties.GUI_Total_WIDHT, 20));

		logFile.setEditable(true);
		
		// Overriding getToolTipText rebuilds the path on every hover, so it follows the current
		// test case folder and asteroid ID; it is empty when no Neoprop instance exists or the
		// button is disabled.
		editConfFile = new JButton("Edit", IconFactory.resultsIcon) {
			@Override
			public String getToolTipText() {
				if (Neoprop.hasInstance() && editConfFile.isEnabled()) {
					Neoprop neoprop = Neoprop.getInstance();
					return "Open text editor to edit file: "+neoprop.getTestCaseFolder() + File.separator + NeopropProperties.INPUT_PATH_NAME
							+ File.separator + StringUtilities.replaceEmptySpaceWithUnderscore(neoprop.getAsteroidID()) + ".conf";
				} else {
					return "";
				}
			}
		};
        // Registration is needed because setToolTipText is never called, and ToolTipManager only
        // shows tips for registered components.
        ToolTipManager.sharedInstance().registerComponent(editConfFile);
        editConfFile.addActionListener(new Handler());		
		
		cleanOutputDir = new JCheckBox("Clean output folder");
	}
	
    /** Handler of action events. */
    private class  Handler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource()==editConfFile) {
				Neoprop neoprop = Neoprop.getInstance();
				// Builds the same path as the tooltip, so a change to one must be made in both.
				File progFile = new File(neoprop.getTestCaseFolder() + File.separator + NeopropProperties.INPUT_PATH_NAME + File.separator
						+ StringUtilities.replaceEmptySpaceWithUnderscore(neoprop.getAsteroidID()) + ".conf");
				// Desktop.open throws if the file is missing, has no associated application or
				// opening is unsupported; every such exception is reported as file not found.
				try {
					Desktop.getDesktop().open(progFile);
				} catch (Exception e) {
					GenericPopupInfo.errorMessage(editConfFile, "File not found: " + progFile);
				}
			}
		}
    	
    }
	
	/**
	 * Activate the component.
	 * 
	 * @return the panel of the analytical module
	 */
	public JComponent activateComponent() {
		SimpleGridBagLayout gbl = new SimpleGridBagLayout();
		JPanel panel = new JPanel(gbl);
		
		panel.add(new JLabel("Final Epoch JD (TDB)"), gbl.firstGrid(Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add(finalEpoch, gbl.nextGridX(Constants.FIELD_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));

		// Adding each component with newGridY starts a new row; nextGridX places it beside the
		// previous component.
		panel.add(vasToCompute, gbl.newGridY(Constants.FIELD_GRID, Constants.CHECKBOX_INSETS_FIRST_WEST, Constants.FIELD_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		
		panel.add(new JLabel("Log file"), gbl.newGridY(Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add(logFile, gbl.nextGridX(Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));		
		
		panel.add(new JLabel("Edit .conf file"), gbl.newGridY(Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add(editConfFile, gbl.nextGridX(Constants.BUTTON_GRID, Constants.FIELD_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H,
				GridBagConstraints.WEST, GridBagConstraints.NONE));
		
		panel.add(cleanOutputDir, gbl.newGridY(Constants.FIELD_GRID, Constants.CHECKBOX_INSETS_FIRST_WEST, Constants.FIELD_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

		return panel;
	}

	public boolean areVAsToCompute() {
		return vasToCompute.isSelected();
	}

	/**
	 * Return the final epoch.
	 * 
	 * @return the final epoch
	 */
	public double getFinalEpoch() {
		return finalEpoch.getDoubleValue();
	}

	/**
	 * Return flag to set monoCore.
	 * 
	 * @return true if monoCore is selected
	 */
	public boolean isMonoCore() {
		return monoCore.isSelected();
	}

	/**
	 * Return the log file name.
	 * 
	 * @return the log file name
	 */
	public String getLogFileName() {
		return logFile.getText();
	}

	/**
	 * Write settings.
	 * 
	 * @param osw
	 */
	public void writeSettings(OutputStreamWriter osw) {
		// The order of these writes must match the order of reads in readSettings. An IOException
		// stops writing part-way, so the output may hold fewer than four lines.
		try {
			osw.write(String.valueOf(finalEpoch.getDoubleValue()));
			osw.write("\n");

			osw.write(String.valueOf(monoCore.isSelected()));
			osw.write("\n");
			
			osw.write(String.valueOf(vasToCompute.isSelected()));
			osw.write("\n");
			
			osw.write(String.valueOf(logFile.getText()));
			osw.write("\n");
		} catch (IOException e) {
			GenericPopupInfo.errorMessage(finalEpoch, "cannot write analytical module settings");
		}
	}


	/**
	 * Check is clean output directory flag is set.
	 * @return true if clean output directory flag is set
	 */
	public boolean isOutputDirectoryToClean() {
		return cleanOutputDir.isSelected();
	}
	

	/**
	 * Read settings of the analytical module.
	 * 
	 * @param inputs input settings
	 * @param lineNumber line number preceding the analytical module settings into the input
	 * @return the line number of the last read setting
	 */
	public int readSettings(Vector<String> inputs, int lineNumber) {
		// clear resets epoch, VA flag and cleaning flag only; mono-core and log file keep their
		// old values unless a line is read for them.
		clear();
	    cleanOutputDir.setSelected(true);
	    
	    // Each guard checks that the next index exists and advances lineNumber only when it reads.
	    // Example: inputs of size 3 and lineNumber 0 read the epoch from index 1 and mono-core
	    // from index 2; the VA and log file reads then fail, two error popups appear, and 2 is
	    // returned. A non-numeric epoch line makes parseDouble throw to the caller.
	    if (inputs.size() > lineNumber + 1)
			finalEpoch.setValue(Double.parseDouble(inputs.get(++lineNumber)));
		else
			GenericPopupInfo.errorMessage(finalEpoch, "Failed to read input setting: missing inputs (analytical module).");

		if (inputs.size() > lineNumber + 1)
			monoCore.setSelected("true".equals(inputs.get(++lineNumber)));
		else
			GenericPopupInfo.errorMessage(finalEpoch, "Failed to read input setting: missing inputs (analytical module).");

		if (inputs.size() > lineNumber + 1)
			vasToCompute.setSelected("true".equals(inputs.get(++lineNumber)));
		else
			GenericPopupInfo.errorMessage(finalEpoch, "Failed to read input setting: missing inputs (analytical module).");

		if (inputs.size() > lineNumber + 1)
			logFile.setText(inputs.get(++lineNumber));
		else
			GenericPopupInfo.errorMessage(finalEpoch, "Failed to read input setting: missing inputs (analytical module).");

		// Pointing at the last consumed line, not the next one, lets the next reader apply the
		// same pre-increment pattern.
		return lineNumber;
	}

	/**
	 * Clear analytical module.
	 */
	public void clear() {
		finalEpoch.setValue(0.);
		vasToCompute.setSelected(false);
		cleanOutputDir.setSelected(true);
	}

}

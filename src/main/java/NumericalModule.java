/*
 * Builds and holds the Swing controls for a final epoch, given either as year, month and day
 * spinners or as a Julian date, plus a time standard. It also holds two run-mode checkboxes that
 * exclude each other when ticked, each with a log file name, and a button that opens the current
 * asteroid's xml input file. activateComponent lays the fields out on a new panel each time it is
 * called, picking the date controls from dateTypeStr, which the date-type combo box keeps in step
 * with its selection. writeSettings and readSettings save and restore the same five lines in the
 * same order, and writeFinalEpochToXml rewrites the date block and time standard of an xml file
 * from the current control values.
 */
import common.Debug;
import common.GenericPopupInfo;
import common.NumberField;
import common.SimpleGridBagLayout;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.ToolTipManager;

import properties.NeopropProperties;

import utils.Constants;
import utils.IconFactory;
import utils.StringUtilities;

public class NumericalModule{

	public final static String Numerical_Module_ID = "Numerical Module";

	/**
	 * Only one date form is shown at a time, but both keep their values, so switching the combo
	 * box back does not lose what was entered.
	 */
	private final JSpinner year, month, day;
	private final NumberField julianDate;
	private final JComboBox<String> timeStandard, dateType;
	/**
	 * Handler clears the other box when one is ticked, but both may be left clear; setFastAnalysis
	 * and clear fall back to fast.
	 */
	private final JCheckBox fastAnalysis = new JCheckBox("Run 'Fast' Mode"), completeAnalysis;
	private final JTextField logFileFast, logFileComplete;
	private final JButton editXMLFile;
	private static final String JULIAN_DATE = "Julian date",
			CALENDAR_DATE = "Calendar date";
	private static final String UTC = "UTC", TT = "TT", TDB = "TDB";

	/**
	 * Read by activateComponent to choose between the three spinners and the Julian field; starts
	 * as the calendar form.
	 */
	private String dateTypeStr;

	public NumericalModule(){

		fastAnalysis.addActionListener( new Handler() );
		completeAnalysis = new JCheckBox("Run 'Complete' Mode");
		completeAnalysis.addActionListener( new Handler() );
		logFileFast = new JTextField("prop_fast.txt");
		logFileFast.setSize(400, 20);
		logFileFast.setMinimumSize( new Dimension(NeopropProperties.GUI_Total_WIDHT, 20) );
		logFileFast.setPreferredSize( new Dimension(NeopropProperties.GUI_Total_WIDHT, 20) );
		logFileFast.setEditable(true);
		logFileComplete = new JTextField("prop_complete.txt");
		logFileComplete.setSize(400, 20);
		logFileComplete.setMinimumSize( new Dimension(NeopropProperties.GUI_Total_WIDHT, 20) );
		logFileComplete.setPreferredSize( new Dimension(NeopropProperties.GUI_Total_WIDHT, 20) );
		logFileComplete.setEditable(true);

		// The tooltip is computed on each hover so it follows the current asteroid ID and folder;
		// it is empty when no Neoprop instance exists or the button is disabled.
		editXMLFile = new JButton("Edit", IconFactory.resultsIcon){
			@Override
			public String getToolTipText(){
				if( Neoprop.hasInstance() && editXMLFile.isEnabled() ){
					final Neoprop neoprop = Neoprop.getInstance();
					return "Open text editor to edit file: " +
					neoprop.getTestCaseFolder() + File.separator + NeopropProperties.INPUT_PATH_NAME + File.separator + 
							StringUtilities.replaceEmptySpaceWithUnderscore( neoprop.getAsteroidID() ) + ".xml";
				}
				return "";
			}
		};
		// Needed because the text comes from the override rather than setToolTipText, which is
		// what normally registers a component with the tooltip manager.
		ToolTipManager.sharedInstance().registerComponent(editXMLFile);
		editXMLFile.addActionListener( new Handler() );

		// The "#" pattern shows the year without grouping, so 2050 displays as 2050 rather than
		// 2,050.
		SpinnerNumberModel modYear = new SpinnerNumberModel(2050, -Integer.MAX_VALUE, Integer.MAX_VALUE, 1);
		year = new JSpinner(modYear);
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(year,"#");
		year.setEditor(editor);
		year.setSize(60, 20);
		year.setMinimumSize( year.getSize() );
		year.setPreferredSize( year.getSize() );

		SpinnerModel modMonth = new SpinnerNumberModel(1, 1, 12, 1); 
		month = new JSpinner(modMonth);

		// The day range is 1 to 31 for every month.
		SpinnerModel modDay = new SpinnerNumberModel(1, 1, 31, 1); 
		day = new JSpinner(modDay);

		julianDate = new NumberField( -Double.MAX_VALUE, Double.MAX_VALUE );
		julianDate.setValue(2469807.5);
		julianDate.setSize(100, 20);
		julianDate.setMinimumSize( julianDate.getSize() );
		julianDate.setPreferredSize( julianDate.getSize() );

		// The first item is selected by default, so TT is the initial time standard.
		timeStandard = new JComboBox<String>( new String[]{ TT, TDB, UTC } );
		dateType = new JComboBox<String>( new String[]{ CALENDAR_DATE, JULIAN_DATE } );

		dateType.addItemListener( new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e){
				// Keeps dateTypeStr equal to the selection before reactivate is called on the
				// shared Neoprop instance, when one exists.
				dateTypeStr = (String) dateType.getSelectedItem();
				if( Neoprop.hasInstance() ){
					Neoprop.getInstance().reactivate();
				}
			}
		});

		dateTypeStr = CALENDAR_DATE;

	}

	private class Handler implements ActionListener{

		public void actionPerformed(ActionEvent event){

			// The path is built the same way as in the tooltip: test case folder, input folder,
			// then the asteroid ID with spaces turned into underscores, plus ".xml".
			if( event.getSource() == editXMLFile ){
				// get a reference to the neoprop instance
				final Neoprop neoprop = Neoprop.getInstance();
				// find the file .xml associated to the current asteroid
				final File progFile = new File( neoprop.getTestCaseFolder() + File.separator + NeopropProperties.INPUT_PATH_NAME + File.separator + 
						StringUtilities.replaceEmptySpaceWithUnderscore( neoprop.getAsteroidID() ) + ".xml" );
				// open this file to be edited
				try{
					final Desktop desktop = Desktop.getDesktop();
					desktop.open( progFile );
				}
				catch (Exception e){
					final String message = "File not found: " + progFile;
					GenericPopupInfo.errorMessage( editXMLFile, message );
				}
			}
			else if( event.getSource() == fastAnalysis ){
				// Ticking one box clears the other; unticking leaves both clear.
				if( fastAnalysis.isSelected() ){
					completeAnalysis.setSelected(false);
				}
			}
			else if( event.getSource() == completeAnalysis ){
				if( completeAnalysis.isSelected() ){
					fastAnalysis.setSelected(false);
				}
			}
		}
	}

	// ##########################
	// ##### activateComponent
	// ##########################
	public JComponent activateComponent(){

		// create a panel to display the contained elements
		SimpleGridBagLayout layout = new SimpleGridBagLayout();
		// Each call makes a new panel, and the field components are reused, so they move into the
		// newest panel.
		JPanel panel = new JPanel(layout);

		panel.add( new JLabel("Final Epoch"), layout.firstGrid( Constants.LABEL_GRID, Constants.LABEL_INSETS_FIRST_TOP,
				Constants.LABEL_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.NONE));

		// Final Epoch Panel
		SimpleGridBagLayout finEpochLayout = new SimpleGridBagLayout();
		JPanel finEpochPanel = new JPanel(finEpochLayout);
		finEpochPanel.add(dateType, finEpochLayout.firstGrid(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
		Debug.out("act "+dateTypeStr);
		// The date controls follow dateTypeStr, and the time standard combo box comes after them
		// in both cases.
		if( CALENDAR_DATE.equals(dateTypeStr) ){
			finEpochPanel.add( new JLabel("Year"), finEpochLayout.nextGridX(Constants.LABEL_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
			finEpochPanel.add( year, finEpochLayout.nextGridX(Constants.FIELD_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
			finEpochPanel.add( new JLabel("Month"), finEpochLayout.nextGridX(Constants.LABEL_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
			finEpochPanel.add( month, finEpochLayout.nextGridX(Constants.FIELD_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
			finEpochPanel.add( new JLabel("Day"), finEpochLayout.nextGridX(Constants.LABEL_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
			finEpochPanel.add( day, finEpochLayout.nextGridX(Constants.FIELD_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
		}
		else{
			finEpochPanel.add( julianDate, finEpochLayout.nextGridX(Constants.FIELD_GRID, 
					Constants.LABEL_INSETS_FIRST_TOP, Constants.FIELD_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
		}
		finEpochPanel.add( timeStandard, finEpochLayout.nextGridX(Constants.FIELD_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add( finEpochPanel, layout.nextGridX(Constants.FIELD_GRID, 
				Constants.PANEL_INSETS, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));

		// Each mode gets a row for its checkbox, then a row with its log file label and field.
		panel.add( fastAnalysis, layout.newGridY(Constants.FIELD_GRID, 
				Constants.CHECKBOX_INSETS_FIRST_WEST, Constants.FIELD_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		panel.add( new JLabel("Log file"), layout.newGridY(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add( logFileFast, layout.nextGridX(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));

		panel.add( completeAnalysis, layout.newGridY(Constants.FIELD_GRID, 
				Constants.CHECKBOX_INSETS_FIRST_WEST, Constants.FIELD_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		panel.add( new JLabel("Log file"), layout.newGridY(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add( logFileComplete, layout.nextGridX(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));

		panel.add( new JLabel("Edit .xml file"), layout.newGridY(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT, GridBagConstraints.WEST, GridBagConstraints.NONE));
		panel.add( editXMLFile, layout.nextGridX(Constants.LABEL_GRID, 
				Constants.LABEL_INSETS_FIRST_TOP, Constants.LABEL_WEIGHT_H, GridBagConstraints.WEST, GridBagConstraints.NONE));

		return panel;
	}

	/**
	 * Returns the complete log name whenever fast is not ticked, including when neither box is
	 * ticked.
	 */
	public String getLogFileName(){
		if( fastAnalysis.isSelected() )
			return logFileFast.getText();
		else
			return logFileComplete.getText();
	}

	public boolean isFastAnalysisToBeRun(){ return fastAnalysis.isSelected(); }
	public boolean isCompleteAnalysisToBeRun(){ return completeAnalysis.isSelected(); }

	/**
	 * Writes five lines: the date, the fast flag, the fast log, the complete flag and the complete
	 * log. The date line is either "2050 1 1 TT" or "2469807.5 TT"; both carry the time standard.
	 * readSettings expects this order.
	 */
	public void writeSettings(OutputStreamWriter osw){

		try{
			// Checks the combo box selection directly, which the item listener keeps equal to
			// dateTypeStr.
			if( CALENDAR_DATE.equals( dateType.getSelectedItem() ) )
				osw.write( year.getValue() + " " + 
						month.getValue() + " " + day.getValue() + " " + timeStandard.getSelectedItem() );
			else{
				osw.write( julianDate.getDoubleValue() + " " + timeStandard.getSelectedItem() );
			}
			osw.write( "\n" );
			osw.write(String.valueOf(fastAnalysis.isSelected()));
			osw.write( "\n" );
			osw.write(logFileFast.getText());			
			osw.write( "\n" );
			osw.write(String.valueOf(completeAnalysis.isSelected()));
			osw.write( "\n" );
			osw.write(logFileComplete.getText());			
			osw.write( "\n" );
		} 
		catch (IOException e){
			// An IOException stops writing at the failing call, so earlier lines may already be in
			// the stream.
			GenericPopupInfo.errorMessage( fastAnalysis, "cannot write numerical module settings" );
		}
	}

	public void setFastAnalysis(){
		if( !fastAnalysis.isSelected() && !completeAnalysis.isSelected() )
			fastAnalysis.setSelected(true);
	}

	//returns the last correct read
	public int readSettings(Vector<String> inputs, int index){
		clear();
		int indexStr;
		// Each of the five reads first checks that a next line exists; once one is missing, every
		// later check fails too, so several popups can appear.
		if( inputs.size()>index+1 ){
			index++;
			indexStr = 0;
			try{
				boolean hasSpace = false;
				String yearStr = inputs.get(index);
				// yearStr is the text before the first space, or the whole line when there is
				// none.
				if( inputs.get(index).indexOf(" ", indexStr)>=0 ){
					hasSpace = true;
					yearStr = inputs.get(index).substring(indexStr, inputs.get(index).indexOf(" ", indexStr));
				}
				// The date type is chosen by counting spaces. No space or exactly one space means
				// a Julian date, such as "2469807.5 TDB" giving 2469807.5. More spaces mean year,
				// month and day, such as "2050 1 1 UTC" or "2050 1 1".
				if( !hasSpace || inputs.get(index).indexOf(" ",indexStr)==inputs.get(index).lastIndexOf(" ") ){
					julianDate.setValue( Double.parseDouble( yearStr ) );
					dateTypeStr = JULIAN_DATE;
				}
				else{
					year.setValue( Integer.parseInt( yearStr ) );
					// For "2050 1 1 UTC", month is the text between the first and second spaces
					// ("1"), and day is the text after the second space up to any further space
					// ("1"), which split also handles when no standard follows.
					indexStr = inputs.get(index).indexOf(" ",indexStr) + 1;
					String monthStr = inputs.get(index).substring(indexStr, inputs.get(index).indexOf(" ", indexStr));
					month.setValue( Integer.parseInt( monthStr ) );
					indexStr = inputs.get(index).indexOf(" ", indexStr) + 1;
					String dayStr = inputs.get(index).substring(indexStr).split(" ")[0];
					day.setValue( Integer.parseInt( dayStr ) );
					dateTypeStr = CALENDAR_DATE;
				}
				// For a Julian line, indexStr is still 0, so this finds the first space and takes
				// the rest as the time standard. For a calendar line the space after the day is
				// found; a line without one (written before the standard was saved) falls back to TT.
				if( inputs.get(index).indexOf(" ", indexStr)>=0 ){
					indexStr = inputs.get(index).indexOf(" ", indexStr) + 1;
					timeStandard.setSelectedItem( inputs.get(index).substring(indexStr) );
				}
				else 
					timeStandard.setSelectedItem(TT);
				// Setting the selection fires the item listener only if it changes, which again
				// sets dateTypeStr and reactivates Neoprop if present.
				dateType.setSelectedItem(dateTypeStr);
			}
			catch( Exception e ){
				e.printStackTrace();
				index--;
			}
		}
		else 
			GenericPopupInfo.errorMessage( fastAnalysis, "Failed to read input setting: missing inputs (numerical module).");
		if( inputs.size()>index+1 ){
			index++;
			// Any text other than exactly "true" unticks the box; setSelected fires no action
			// event, so Handler does not clear the other box here.
			fastAnalysis.setSelected( "true".equals( inputs.get(index) ) );
			if( inputs.size()>index+1 ){
				index++;
				logFileFast.setText( inputs.get(index) );
			}
			else
				GenericPopupInfo.errorMessage( fastAnalysis, "Failed to read input setting: missing inputs (numerical module).");
		}
		else 
			GenericPopupInfo.errorMessage( fastAnalysis, "Failed to read input setting: missing inputs (numerical module).");
		if( inputs.size()>index+1 ){
			index++;
			completeAnalysis.setSelected( "true".equals( inputs.get(index) ) );
			if( inputs.size()>index+1 ){
				index++;
				logFileComplete.setText( inputs.get(index) );
			}
			else
				GenericPopupInfo.errorMessage( fastAnalysis, "Failed to read input setting: missing inputs (numerical module).");
		}
		else
			GenericPopupInfo.errorMessage( fastAnalysis, "Failed to read input setting: missing inputs (numerical module).");
		return index;
	}

	public void writeFinalEpochToXml(File xmlFile){
		// The whole file is read into xmlContent with the date block rewritten, then written back
		// in UTF-8; nothing is written if reading fails.
		if( xmlFile.exists() && xmlFile.canRead() ){
			try{
				BufferedReader br = new BufferedReader( new FileReader( xmlFile ) );
				String xmlContent = "", line = "";
				boolean dateModified = false;
				while( line!= null ){
					line = br.readLine();
					// Tags are matched after removing spaces, so indentation does not matter; the
					// four branches below cover each stored form against each selected form.
					if( line != null && (StringUtilities.removeEmptySpace( line ).startsWith( "<Calendar_Date>" ) || 
							StringUtilities.removeEmptySpace( line ).startsWith( "<Julian_Date>" ) ) ){
						if( StringUtilities.removeEmptySpace( line ).startsWith( "<Julian_Date>" ) ){
							if( JULIAN_DATE.equals( dateType.getSelectedItem() ) ){
								// Julian stays Julian: the element is added without a separator
								// and line becomes empty, so the append at the bottom adds just
								// the line break.
								xmlContent += "<Julian_Date>" + String.valueOf( julianDate.getDoubleValue() ) + "</Julian_Date>";
								line = "";
							}
							else{
								// create calendar date
								xmlContent += "<Calendar_Date>"+StringUtilities.LineSeparator;
								xmlContent += createCalendarDateXml();
								xmlContent += "<Hour>0</Hour>"+StringUtilities.LineSeparator+"<Minute>0</Minute>"+
										StringUtilities.LineSeparator+"<Second>0.0</Second>"+StringUtilities.LineSeparator;
								line = "</Calendar_Date>";
							}
							dateModified = true;
						}
						else{
							// Calendar becomes Julian: lines are skipped up to one whose raw text
							// ends in the closing tag, and that line is emptied so the old block
							// is dropped.
							if( JULIAN_DATE.equals( dateType.getSelectedItem() ) ){
								// create julian date
								xmlContent += "<Julian_Date>" + String.valueOf( julianDate.getDoubleValue() ) + "</Julian_Date>";
								// move on until the end of the calendar date xml structure
								while( line != null && !line.endsWith( "</Calendar_Date>" ) )
									line = br.readLine();
								line = "";
							}
							else{
								// Calendar stays calendar: the opening line and fresh year, month
								// and day are written, then lines are skipped until one ends in
								// "</Hour>", which is kept with everything after it, so Year,
								// Month and Day must come before Hour in the file.
								xmlContent += line+StringUtilities.LineSeparator;
								xmlContent += createCalendarDateXml();
								while( line != null && !line.endsWith( "</Hour>" ) )
									line = br.readLine();
							}
							dateModified = true;
						}
					}
					else if( line != null && StringUtilities.removeEmptySpace( line ).startsWith( "<Time_Standard>" ) && dateModified ){
						String data = line.substring(line.indexOf( "<Time_Standard>" ) + "<Time_Standard>".length(), line.indexOf("</Time_Standard>") );
						line = line.replace(data, (String) timeStandard.getSelectedItem() );
					}
					if( line != null )
						xmlContent += line+StringUtilities.LineSeparator;
				}
				br.close();
				try{
					// This constructor throws an IOException subtype when the file cannot be
					// opened for writing or the charset is unknown, and both cases are caught
					// below.
					PrintWriter writer = new PrintWriter(xmlFile.getAbsolutePath(), "UTF-8");
					writer.print(xmlContent);
					writer.close();
				}
				catch (IOException e) {
					GenericPopupInfo.informationInfo( Neoprop.getGuiInstance(), "It is not possible to overwrite the final epoch into the following xml file:\n"+
							xmlFile.getAbsolutePath(), "File not overwritable");
					e.printStackTrace();
				}
			}
			catch( IOException e ){
				GenericPopupInfo.informationInfo( Neoprop.getGuiInstance(), "It is not possible to overwrite the final epoch into the following xml file:\n"+
						xmlFile.getAbsolutePath(), "File not readable");
				e.printStackTrace();
			}
		}
		else
			GenericPopupInfo.informationInfo( Neoprop.getGuiInstance(), "It is not possible to overwrite the final epoch into the following xml file:\n"+
					xmlFile.getAbsolutePath(), "File not found");
	}

	/**
	 * Gives three elements, each followed by the line separator, such as "<Year>2050</Year>", with
	 * no opening or closing Calendar_Date tag.
	 */
	private String createCalendarDateXml(){
		// create calendar date
		String dateXml = "";
		dateXml += "<Year>"+String.valueOf( year.getValue() )+"</Year>"+StringUtilities.LineSeparator;
		dateXml += "<Month>"+String.valueOf( month.getValue() )+"</Month>"+StringUtilities.LineSeparator;
		dateXml += "<Day>"+String.valueOf( day.getValue() )+"</Day>"+StringUtilities.LineSeparator;
		return dateXml;
	}

	/**
	 * Restores year 2050, month 1, day 1 and fast mode; the Julian date, time standard, date type
	 * and log names are left as they are.
	 */
	public void clear(){
		year.setValue(2050);
		month.setValue(1);
		day.setValue(1);
		fastAnalysis.setSelected(true);
		completeAnalysis.setSelected(false);
	}

}

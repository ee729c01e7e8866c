/*
 * Collects the settings for a new scenario in a modal Swing dialog: a folder name, a parent path,
 * a NEO identifier, how the object's dimension and mass are obtained, and whether observations are
 * downloaded. The constructor builds the panels and wires checkbox listeners that show or hide the
 * manual dimension and mass fields. Key releases and the folder chooser re-run updateCreateStatus,
 * which gates the Create button. Once the dialog closes, the caller reads createScenario() and the
 * getters. getDimensionLines and getMass are not plain getters: they may download an .eq1 file
 * from NEODyS into the scenario folder, parse its MAG line and show popups, and they share
 * dimensionValue, dimensionComputed and raisedDownloadFileError so that the download is attempted
 * at most once.
 */
import common.BorderPanel;
import common.FileChooserTextField;
import common.GFileFilter;
import common.GenericPopupInfo;
import common.NumberField;
import common.SimpleGridBagLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import properties.NeopropProperties;

import static utils.Constants.FIELD_WEIGHT_H;
import static utils.Constants.LABEL_GRID;
import static utils.Constants.LABEL_INSETS_FIRST_TOP;
import static utils.Constants.LABEL_WEIGHT;
import static utils.Constants.LABEL_WEIGHT_H;
import static utils.Constants.PANEL_INSETS_FIRST_TOP;
import utils.IconFactory;
import utils.StringUtilities;

/**
 * Acts as its own listener for the Create, Cancel and chooser buttons and for key events on the
 * three text fields, so actionPerformed and keyReleased dispatch on the event source.
 */
public class NewDialog extends JDialog implements ActionListener, KeyListener
{
    /**
     * The HTML markup lets the JLabel wrap the header text over two lines.
     */
    private final String headerText = "<html><body>" + 
                                "Create a new scenario with a user-defined name.<br/>" +
                                "Note: A folder containing the 'input' and 'output' subfolders will be " + 
                                "created containing all scenario-related files." + 
                                          "</body></html>";

    private final JTextField scenarioName;
    private final FileChooserTextField scenarioPath;
    private final JButton createButton;
    private final JButton cancelButton;
    private final JButton chooserButton;
    private final JCheckBox downloadObs;
    
    /**
     * Holds Magnitude_ID and Radius_ID; the selected entry decides whether dimension values are
     * read, written and cached as absolute magnitude or as radius.
     */
    private final JComboBox dimensionFrom;
    private final JLabel dimension;
    private final JLabel mass;
    private final JCheckBox downloadDimensionFromNeodys;
    private final JCheckBox estimateMassFromDimension;
    private final NumberField dimensionField;
    private final NumberField massField;
    private final String Magnitude_ID = "Abs magnitude";
    private final String Radius_ID = "Radius";
    /**
     * Last dimension in use, as radius in metres or absolute magnitude depending on dimensionFrom;
     * getMass reads it after getDimensionLines has refreshed it, and before that it holds 100.0.
     */
    private double dimensionValue = 100.0;
    /**
     * Set once a NEODyS call returns without throwing, including calls that returned 0 after an
     * error; from then on getDimensionLines reuses dimensionValue instead of downloading again or
     * reading dimensionField.
     */
    private boolean dimensionComputed = false;
    
    /**
     * Becomes true only when Create is pressed; Cancel or closing the window leaves it false.
     */
    private boolean createScenario;
    
    /**
     * Sticky error flag: once set, getDimensionFromNEODyS returns 0 without retrying, and later
     * error and mass popups are suppressed.
     */
    private boolean raisedDownloadFileError = false;
    
    private final JFrame parent;
    private JTextField neoID;
    
    /** Creates a new instance of NewDialog */
    public NewDialog(JFrame parent) {

        createScenario = false;
        this.parent = parent;
        
        dimension = new JLabel("");
        
        // Magnitude_ID is the first entry and so the initial selection, which makes absolute
        // magnitude the default dimension type.
        dimensionFrom = new JComboBox(new String[]{Magnitude_ID,Radius_ID});
        
        dimensionFrom.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e){
                // Relabels only while NEODyS download is off; in download mode the label stays
                // empty because no value is typed in.
                if(!downloadDimensionFromNeodys.isSelected()){
                    if(dimensionFrom.getSelectedItem().equals(Radius_ID))
                        dimension.setText("Radius [m]");
                    else
                        dimension.setText("Abs magnitude [-]");
                }
            }
        });
        
        // Bounds are the smallest positive double and the largest double; the field starts hidden
        // because download mode is the default.
        dimensionField = new NumberField(Double.MIN_VALUE, Double.MAX_VALUE);
        dimensionField.setValue(100.0);
        dimensionField.setVisible(false);
        
        downloadDimensionFromNeodys = new JCheckBox("Download dimension from NEODyS    ");
        // This default has to match the hidden dimensionField and empty label set above, otherwise
        // the panel is inconsistent until the box is toggled.
        downloadDimensionFromNeodys.setSelected(true); //default
        
        // The unit label is recomputed here because the item listener skips relabelling while
        // download mode is on.
        downloadDimensionFromNeodys.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                if(downloadDimensionFromNeodys.isSelected()){
                    dimension.setText("");
                    dimensionField.setVisible(false);
                }
                else{
                    dimensionField.setVisible(true);
                    if(dimensionFrom.getSelectedItem().equals(Radius_ID))
                        dimension.setText("Radius [m]");
                    else
                        dimension.setText("Abs magnitude [-]");
                }
            }
        });
                        
        mass = new JLabel("");
        
        massField = new NumberField(Double.MIN_VALUE, Double.MAX_VALUE);
        // 1e8 kg is what the field shows when estimation is turned off and nothing has been typed.
        massField.setValue(1e8);
        massField.setVisible(false);
        
        estimateMassFromDimension = new JCheckBox("Estimate mass from dimension            ");
        estimateMassFromDimension.setSelected(true); //default
        
        estimateMassFromDimension.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Same pattern as the dimension checkbox: the mass field and its label are visible
                // only when estimation is off.
                if(estimateMassFromDimension.isSelected()){
                    mass.setText("");
                    massField.setVisible(false);
                }
                else{
                    massField.setVisible(true);
                    mass.setText("Mass [kg]");
                }
            }
        });
        
        
        // Each checkbox shares a sub-panel with its unit label so both fill one cell of neoPanel,
        // with the matching number field placed beside it.
        JPanel dimensionPanel = new JPanel(new SimpleGridBagLayout());
        
        dimensionPanel.add(downloadDimensionFromNeodys,((SimpleGridBagLayout)dimensionPanel.getLayout()).firstGrid
                (LABEL_GRID,PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        dimensionPanel.add(dimension,((SimpleGridBagLayout)dimensionPanel.getLayout()).nextGridX
                    (LABEL_GRID,LABEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        
        JPanel massPanel = new JPanel(new SimpleGridBagLayout());
        
        massPanel.add(estimateMassFromDimension,((SimpleGridBagLayout)dimensionPanel.getLayout()).firstGrid
                (LABEL_GRID,PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        massPanel.add(mass,((SimpleGridBagLayout)dimensionPanel.getLayout()).nextGridX
                    (LABEL_GRID,LABEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        
        setTitle("New Scenario");
        setIconImage(IconFactory.newIcon.getImage());
        
        // Create the components.
        setModal(true);
        // Because the dialog is modal, setVisible(true) blocks the caller until dispose runs,
        // after which createScenario() and the getters can be read.
        setResizable(false);
                
        Container panel = getContentPane();
        panel.setLayout(new BorderLayout());
        
        JLabel headerLabel = new JLabel(headerText);
        headerLabel.setBorder(new EmptyBorder(6, 6, 6, 6));
        panel.add(headerLabel, BorderLayout.NORTH);
        
        //general panel
        //=========================================================================
        SimpleGridBagLayout layout = new SimpleGridBagLayout();
        JPanel generalPanel = new JPanel(layout);
        generalPanel.add(new JLabel("Name of the new folder:"), layout.firstGrid(LABEL_GRID,
                PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        
        scenarioName = new JTextField();
        scenarioName.addKeyListener(this);
        generalPanel.add(scenarioName, layout.nextGridX(LABEL_GRID,
                LABEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        generalPanel.add(new JLabel("Scenario path:"), layout.newGridY(LABEL_GRID,
                PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        
        scenarioPath = new FileChooserTextField("","", JFileChooser.FILES_ONLY);
        scenarioPath.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); //default
        scenarioPath.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String ext = "";
        String filterDescription = "Test case Folder";
        scenarioPath.setFileFilter(new GFileFilter(filterDescription,ext,GFileFilter.ALLOW_ONLY_DIRS));
        scenarioPath.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The default is a relative path, the working directory's parent joined with
        // NeopropProperties.TEST_CASES_FOLDER, so it resolves against the JVM's working directory.
        scenarioPath.setText("." + File.separator + ".."
                + File.separator + NeopropProperties.TEST_CASES_FOLDER); //default
        
        generalPanel.add(scenarioPath,layout.nextGridX(LABEL_GRID,
                LABEL_INSETS_FIRST_TOP,FIELD_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        // All three text fields share this key listener, so the Create button is re-checked after
        // every key release in any of them.
        scenarioPath.addKeyListener(this);
        
        
        //neo panel
        //========================================================================
        SimpleGridBagLayout neoLayout = new SimpleGridBagLayout();
        JPanel neoPanel = new JPanel(neoLayout);
        neoID = new JTextField();
        neoID.addKeyListener(this);
        
        
                
        neoPanel.add(new JLabel("<html>ID: <span style='font-size:8px'>" +
                "<i>number (e.g. 134340) or designation (e.g. 2008 JL3) </i></span></html>"),
                neoLayout.firstGrid(
                        LABEL_GRID,PANEL_INSETS_FIRST_TOP,
                        LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        neoPanel.add(neoID,neoLayout.nextGridX
                (LABEL_GRID,LABEL_INSETS_FIRST_TOP,FIELD_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
            
        //dimension and mass
        neoPanel.add(new JLabel("Define dimension from"),neoLayout.newGridY
                    (LABEL_GRID,PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        neoPanel.add(dimensionFrom,neoLayout.nextGridX
                (LABEL_GRID,LABEL_INSETS_FIRST_TOP,FIELD_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        // Each row pairs a checkbox sub-panel with the number field it controls, so hiding the
        // field leaves the checkbox row in place.
        neoPanel.add(dimensionPanel,neoLayout.newGridY
                (LABEL_GRID,PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        neoPanel.add(dimensionField,neoLayout.nextGridX
                    (LABEL_GRID,LABEL_INSETS_FIRST_TOP,FIELD_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        neoPanel.add(massPanel,neoLayout.newGridY
                (LABEL_GRID,PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        neoPanel.add(massField,neoLayout.nextGridX
                    (LABEL_GRID,LABEL_INSETS_FIRST_TOP,FIELD_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
        
        BorderPanel neoPanelBorder = new BorderPanel("NEO", neoPanel);
        
        //observations checkbox
        //======================================================================
        downloadObs = new JCheckBox("Download observations from MPC",true);
        
        //include in main panel
        //======================================================================

        SimpleGridBagLayout layout0 = new SimpleGridBagLayout();
        JPanel mainPanel = new JPanel(layout0);
        mainPanel.add(generalPanel,layout0.firstGrid(LABEL_GRID,PANEL_INSETS_FIRST_TOP,
                LABEL_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.BOTH));
        mainPanel.add(neoPanelBorder,layout0.newGridY(LABEL_GRID,
                PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT_H,GridBagConstraints.WEST,GridBagConstraints.BOTH));
        mainPanel.add(downloadObs,layout.newGridY(LABEL_GRID,
                PANEL_INSETS_FIRST_TOP,LABEL_WEIGHT,GridBagConstraints.WEST,GridBagConstraints.NONE));
        
        
        //=======================================================================
        
        chooserButton = new JButton("...");
        chooserButton.addActionListener(this);
        mainPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        panel.add(mainPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        createButton = new JButton("Create");
        createButton.addActionListener(this);
        // Create starts disabled because the name and ID fields start empty; updateCreateStatus is
        // the only place that enables it.
        createButton.setEnabled(false);
        createButton.requestFocusInWindow();
        buttonPanel.add(createButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Enter in the dialog triggers Create, but only while the button is enabled.
        getRootPane().setDefaultButton(createButton);
        
        pack();
        // Centred on the main GUI window from Neoprop.getGuiInstance rather than on the parent
        // passed in.
        setLocationRelativeTo(Neoprop.getGuiInstance());
    }
    
    /**
     * Cancel disposes without setting createScenario, Create sets it and disposes, and the chooser
     * branch updates the path field and re-checks Create, since a chosen directory can make the
     * path valid.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == cancelButton) {
            dispose();
        } else {
            if (source == chooserButton) {
                File path = new File(scenarioPath.getText());
                // The chooser opens at the directory currently typed in the path field.
                JFileChooser fileChooser = new JFileChooser(path);
                fileChooser.setDialogTitle("Select Scenario");
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
                {
                    path = fileChooser.getSelectedFile();
                    // The absolute path replaces whatever was typed, including the relative
                    // default.
                    scenarioPath.setText(path.getAbsolutePath());
                }
                updateCreateStatus();
            } else if (source == createButton) {
                createScenario = true;
                dispose();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Checking on release rather than press means the field text already includes the typed
        // character.
        updateCreateStatus();
    }

    @Override
    public void keyTyped(KeyEvent e) {}

    public boolean createScenario()
    {
        return createScenario;
    }
    
    public String getScenarioName()
    {
        // Trimmed, matching the trim updateCreateStatus applies when deciding whether the name is
        // empty; the path getter below is not trimmed.
        return scenarioName.getText().trim();
    }
  
    public String getScenarioPath()
    {
        return scenarioPath.getText();
    }
    
    /**
     * The three ID getters differ only in which substitutions run on the raw text: slashes only,
     * spaces to plus for a query, or spaces then slashes for MPC names; this one also feeds the
     * NEODyS file name.
     */
    public String getNeoID()
    {
        return StringUtilities.replaceSlashWithUnderscore(neoID.getText());
    }
    
    public String getNeoIDtoMPCquery()
    {
        return StringUtilities.replaceEmptySpaceWithPlus(neoID.getText());
    }
    
    public String getNeoIDtoMPC()
    {
        return StringUtilities.replaceSlashWithUnderscore(StringUtilities.replaceEmptySpaceWithUnderscore(neoID.getText()));
    }
    
    public boolean downloadObservations()
    {
        return downloadObs.isSelected();
    }
    
    /**
     * Each call runs getMass once, so the mass popup and any pending NEODyS work happen here; it
     * returns a property line and an XML element carrying the same number.
     */
    public String[] getMassLines(){
        
        String[] dim = new String[2];
        
        double mass = getMass();
       
        dim[0] = "neo.mass= " + mass;
            
        dim[1] = "<Mass>" + mass + "</Mass>";
                
        return dim;
    }
    
    /**
     * Picks the dimension source in this order: a first NEODyS download when enabled, else the
     * cached dimensionValue once computed, else the typed field; for radius 150 the output is
     * neo.radius= 150.0 and a Diameter element of 300.0.
     */
    public String[] getDimensionLines(){
        
        String dim[] = new String[2];
        
        dim[0] = "";
        dim[1] = "";    
        
        if(dimensionFrom.getSelectedItem().equals(Radius_ID)){
            double radius = 100;
        
            // If the download throws, the default 100 is written but dimensionValue and
            // dimensionComputed stay unchanged; a later call reaches getDimensionFromNEODyS again,
            // which now returns 0 at once because of the error flag, and that 0 is cached.
            if(downloadDimensionFromNeodys.isSelected() && !dimensionComputed){
                try{
                    radius = getDimensionFromNEODyS(true);
                    dimensionValue = radius;
                    dimensionComputed = true;
                }
                catch(FileNotFoundException e){
                    raisedDownloadFileError = true;
                    e.printStackTrace();
                }
            }
            else if(dimensionComputed)
                radius = dimensionValue;
            else{
                // Manual values are copied into dimensionValue so getMass uses the same number
                // that was written out.
                radius = dimensionField.getDoubleValue();
                dimensionValue = radius;
            }

            dim[0] = "neo.radius= " + radius;
            dim[1] = "<Diameter>" + (radius*2) + "</Diameter>"; 
        }
        else{ //Absolute magnitude 
            // 20.0 is the magnitude written if the download throws; in that case dimensionValue
            // keeps its previous value.
            double magnitude = 20.0;
            
            if(downloadDimensionFromNeodys.isSelected() && !dimensionComputed){
                try{
                    magnitude = getDimensionFromNEODyS(false);
                    dimensionValue = magnitude;
                    dimensionComputed = true;
                }
                catch(FileNotFoundException e){
                    raisedDownloadFileError = true;
                    e.printStackTrace();
                }
            }
            else if(dimensionComputed)
                magnitude = dimensionValue;
            else{
                magnitude = dimensionField.getDoubleValue();
                dimensionValue = magnitude;
            }
            
            dim[0] = "neo.magnitude= " + magnitude; //dimension potrebbe essere stata calcolata prima
            dim[1] = "<Absolute_Magnitude>" + magnitude + "</Absolute_Magnitude>"; 
            
        }
               
        return dim;
    }
    
    public double getMass(){
        
        // Uses the typed mass when estimation is off; otherwise it treats the object as a uniform
        // sphere of density 2600 kg/m^3 and derives the radius from dimensionValue.
        double mass = 0.0;
        
        if(estimateMassFromDimension.isSelected()){
            double density = 2600.0; //kg/m^3
            
            double radius = 0.0;
            
            // Its returned lines are discarded; the call is needed so dimensionValue reflects the
            // current mode, possibly after a download.
            getDimensionLines(); //it sets the dimension values
            
            if(dimensionFrom.getSelectedItem().equals(Radius_ID)){
                radius = dimensionValue;   
            }
            else{
                double albedo = 0.154;
                // Converts absolute magnitude H with the 1329 km diameter relation for albedo
                // 0.154, and the factor 500 turns a kilometre diameter into a metre radius; for H
                // = 20 this gives 1329 x 1e-4 x 2.548 x 500, about 169.3 m.
                radius = 1329.0 * Math.pow(10.0,(-dimensionValue/5.0)) * Math.pow(albedo,-0.5) * 500.0;
            }

            // For a 169.3 m radius the volume is about 2.03e7 m^3, so the mass is about 5.3e10 kg.
            double volume = (4.0/3.0)*Math.PI*radius*radius*radius;

            mass = density * volume;
            // The popup is skipped after a download error, but the computed mass is still
            // returned.
            if(!raisedDownloadFileError)
                GenericPopupInfo.informationInfo(Neoprop.getGuiInstance(), "The mass has been set to " + mass + " [kg].", "NEO's mass estimated from dimension");
            
           
        }
        else
            mass = massField.getDoubleValue();
        
        return mass;
    }
    
    public double getDimension(){
        // Returns the cached value without triggering any download, so it holds 100.0 or the last
        // value until getDimensionLines or getMass has run.
        return dimensionValue;
    }
    
    /**
     * It returns the dimension value or 0 if an error has been raised in downloading the dimension
     */
    private double getDimensionFromNEODyS(boolean isRadius) throws FileNotFoundException{
        double value = 0.0;
        
        // After any earlier failure it returns 0 without downloading again; getDimensionLines then
        // caches that 0.
        if(raisedDownloadFileError){
            return value;
        }
        
        String newTestCaseFolder = getScenarioPath() + File.separator + 
                getScenarioName();
        
        String neoNeodysID = ObsUtilities.getNeodysID(getNeoID());
        
        // The downloaded file is saved inside the folder formed from the path and name fields,
        // named after the NEODyS ID with the .eq1 extension.
        String eq1FilePath =  newTestCaseFolder + File.separator + neoNeodysID
                + ".eq1";
        // A FileNotFoundException from the download shows an error, sets the flag and is rethrown,
        // so getDimensionLines keeps its default value.
        try {
            ObsUtilities.downloadFile("http://newton.dm.unipi.it/~neodys2/epoch//" + neoNeodysID + ".eq1",eq1FilePath);
        } catch (FileNotFoundException e) {
                GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(),"It was not possible to get the dimension from NEODyS file: " + eq1FilePath + ".");
            raisedDownloadFileError = true;
            throw e; 
        }
        
        File file = new File(eq1FilePath);
        BufferedReader br=null;
        
        if (file.exists() && file.canRead())
        {
            try
            {
                br = new BufferedReader(new FileReader(file));
                String line = "";
                // Starting from an empty string makes the loop read at least once; it stops at the
                // first line that begins with MAG once spaces are removed, or at end of file with
                // line null.
                while ((line != null) && !StringUtilities.removeEmptySpace(line).startsWith("MAG"))
                { 
                   line = br.readLine();
                }
                //now line contains the MAG line
                         
                if(isRadius){
                    // Token 3 of the MAG line is multiplied by 1e3 before being reported as a
                    // radius in metres; the magnitude branch uses token 2 unscaled.
                    value = Double.valueOf(StringUtilities.getString(line, 3));
                    value *= 1e3;
                    GenericPopupInfo.informationInfo(Neoprop.getGuiInstance(), "The radius has been set to " + value + " [m].", "NEO's radius retrieved from NEODyS");
                }
                else{
                    value = Double.valueOf(StringUtilities.getString(line, 2));
                    GenericPopupInfo.informationInfo(Neoprop.getGuiInstance(), "The absolute magnitude has been set to " + value +
                        ".", "NEO's abs magnitude retrieved from NEODyS");
                }
                
                br.close();
                // The downloaded file is removed after the read, and also when the read fails.
                file.delete();
            }
            catch (IOException | RuntimeException e)
            {
                // A missing MAG line or an unparsable token is handled as a read error.
                if(br!=null){
                    // A second close attempt covers failures after the reader opened; a failure to
                    // close is only printed.
                    try {
                        br.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                file.delete();
                e.printStackTrace();
                // The popup appears only for the first error, while the flag is set in every case.
                if(!raisedDownloadFileError)
                    GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(),"It was not possible to get the dimension from NEODyS file: " + eq1FilePath + ".");
                    
                System.out.println("Cannot read dimension from: " + file.getAbsolutePath());
                raisedDownloadFileError = true;
            }
        }
        else{
            //file not readable
            if(!raisedDownloadFileError)
                GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(),"It was not possible to get the dimension from NEODyS file: " + eq1FilePath + ".");
            // A file that is missing or unreadable after a download that did not throw is also
            // treated as an error and yields 0.
            raisedDownloadFileError = true;
        }
            
        // On the non-throwing error paths this 0 cannot be told apart from a real value except
        // through hasRaisedError.
        return value;
    }
    
    private void updateCreateStatus()
    {
        // Create is enabled only when the name, path and ID are non-blank and the path text names
        // something that exists; the scenario folder itself is not checked.
        if (scenarioPath.getText().trim().isEmpty() || scenarioName.getText().trim().isEmpty() || neoID.getText().trim().isEmpty())
            createButton.setEnabled(false);
        else
        {
            File path = new File(scenarioPath.getText());
            boolean successful = path.exists();
            createButton.setEnabled(successful);
        }
    }
    
    /**
     * Lets the caller detect that the written dimension or mass may come from a default or a 0
     * rather than from parsed NEODyS data.
     */
    public boolean hasRaisedError(){
        return raisedDownloadFileError;
    }

    /**
     * Reports only the checkbox state, not whether a download succeeded.
     */
    public boolean downloadDimensionFromNEODyS() {
        return downloadDimensionFromNeodys.isSelected();
    }
}

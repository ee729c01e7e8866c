/*
 * Collects shared values for a Swing user interface: fixed strings, GridBagConstraints parts
 * stored as small arrays (grid {gridwidth, gridheight}, insets {top, left, bottom, right}, weights
 * {weightx, weighty}), anchor and fill codes, borders and file filters. All static fields are set
 * once, in textual order, when the class is initialized. Derived arrays and borders therefore take
 * the INSET_* and gap values current at that moment, and the off-screen tester components must be
 * declared before the values measured from them. The sizing helpers either measure text with the
 * label tester's font metrics or lay a component out in a throwaway window.
 */
package utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileFilter;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import properties.NeopropProperties;

/** Holder of all constant values. */
public class Constants
{

    /**
     * Private so the class only holds static members and is never instantiated.
     */
    private Constants() {}
    
    /**
     * Off-screen label whose font and font metrics are the reference for infoLabelFont,
     * getLabelSizeOf and getLabelHeight; it is created during class initialization, on whichever
     * thread first uses Constants.
     */
    public static JLabel labelTester = new JLabel("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVW1234567890");
    
    /**
     * Off-screen check box read only for its icon-to-text gap in CHECKBOX_INSETS, which is why it
     * is declared above that array.
     */
    public static JCheckBox checkBoxTester = new JCheckBox("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVW1234567890");
    
    public static JPanel panelTester = new JPanel();
    
    // TODO adapt font size to current computer resolution
    public static Font infoLabelFont = new Font(Font.SANS_SERIF, Font.PLAIN, labelTester.getFont().getSize()-1);
    
    public static final Dimension MINIMUM_MAIN_WINDOW_SIZE = new Dimension(1000, 600); 
    
    public static final int OUTPUT_VERBOSE = 0;
    public static final int OUTPUT_NORMAL = 1;
    public static final int OUTPUT_INFO = 2;
    public static final int OUTPUT_ERROR = 3;

    /**
     * These equal what String.valueOf returns for true and false, so they can be compared directly
     * with a boolean turned into a string.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String NOT_DEFINED = "[Not defined]";
    public static final String NOT_DEFINED_ITEM = "---";
    public static final String NO_NAME = "[No name]";
    public static final String NOT_AVAILABLE = "[n/a]";
    
    /**
     * Unicode superscript characters for building unit labels; for example "m" + SUPERSCRIPT_TWO
     * gives m².
     */
    public static final String SUPERSCRIPT_TWO = "\u00B2";
    public static final String SUPERSCRIPT_THREE = "\u00B3";
    public static final String SUPERSCRIPT_MINUS = "\u207B";
    
    public static final String ROOT_PATH =  "";
    public static final String MODIFIED_INFO = "Modified values, results maybe not conform anymore!";
    
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one, so this bound
     * excludes zero while admitting any positive value.
     */
    public static final double POSITIVE_DOUBLE_LOWER_BOUND = Double.MIN_VALUE;
    
    // Distances between components and their borders, the keys for this are GridBagConstraints.insets
    public static int INSET_FIRST_TOP = 2;
    /**
     * These ints are not final, but every insets array below copies their numbers at class
     * initialization, so assigning a new value later does not change those arrays.
     */
    public static int INSET_TOP = 2;
    public static int INSET_BOTTOM = 2;
    public static int INSET_LEFT_FIELD = 13;
    public static int INSET_RIGHT = 3;
    public static int INSET_LEFT = 3;
    public static int INSET_LEFT_LABEL = 12;
    public static int INSET_LEFT_NEXT_X = 40;

    // The gridwidth and gridheight parameters for 
    // GridBagConstraints (these must be packed in an array)
    public static final int[] MAX_GRID = {7, 1};
    public static final int[] INFO_GRID = {7,1};
    public static final int[] LABEL_GRID = {1,1};
    public static final int[] LABEL_GRID_FULL = {7,1};
    /**
     * This shares one array object with LABEL_GRID, as PANEL_GRID_MAX and TABLE_GRID do with
     * MAX_GRID; the references are final but the elements are not, so writing an element through
     * one name changes it for all aliases.
     */
    public static final int[] FIELD_GRID = LABEL_GRID;
    /**
     * Spans six of the seven columns that MAX_GRID covers, leaving one cell free in a full-width
     * row.
     */
    public static final int[] FIELD_FILE_CHOOSER_GRID = {6,1};
    public static final int[] PANEL_GRID = LABEL_GRID;
    public static final int[] PANEL_GRID_MAX = MAX_GRID;
    public static final int[] BUTTON_GRID = LABEL_GRID;
    public static final int[] TABLE_GRID = MAX_GRID;

    // Insets of various components
    public static final int[] INFO_INSETS = 
                        {INSET_FIRST_TOP, INSET_LEFT_LABEL-2, 10, INSET_RIGHT};
    
    // TODO Make it automatic
    public static final int[] INFO_INSETS_WITH_TOP_SPACE = 
            {15, INSET_LEFT_LABEL-2, 10, INSET_RIGHT};

    /**
     * With the default insets, INFO_INSETS is {2, 10, 10, 3}, LABEL_INSETS_FIRST_TOP is {2, 12, 2,
     * 3} and FIELD_INSETS is {2, 13, 2, 3}; the _NEXT_X variants move the left edge to 40.
     */
    public static final int[] LABEL_INSETS_FIRST_TOP = 
                        {INSET_FIRST_TOP, INSET_LEFT_LABEL, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] LABEL_INSETS = 
                        {INSET_TOP, INSET_LEFT_LABEL, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] LABEL_INSETS_NEXT_X =
        {INSET_TOP, INSET_LEFT_NEXT_X, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] LABEL_INSETS_FIRST_TOP_NEXT_X =
        {INSET_FIRST_TOP, INSET_LEFT_NEXT_X, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] FIELD_INSETS_FIRST_TOP = 
                        {INSET_FIRST_TOP, INSET_LEFT_FIELD, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] FIELD_INSETS = 
                        {INSET_TOP, INSET_LEFT_FIELD, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] CB_INSETS = 
                        {INSET_TOP, 3, INSET_BOTTOM, INSET_RIGHT};
    public static final int[] CB_INSETS_FIRST_TOP = 
			{INSET_FIRST_TOP, 3, INSET_BOTTOM, INSET_RIGHT};

    public static final int[] PANEL_INSETS_FIRST_TOP = {INSET_FIRST_TOP, 0, INSET_BOTTOM, 0};
    public static final int[] PANEL_INSETS = {INSET_TOP, 0, INSET_BOTTOM, 0};
    public static final int[] PANEL_INSETS_WITH_TABLE_BUTTONS = {INSET_TOP, INSET_LEFT_LABEL, INSET_BOTTOM, 0};
    
    public static final int[] PANEL_INSETS_NONE = {0, 0, 0, 0};
    public static final int[] PANEL_INSETS_FIRST_TOP_NEXT_X = 
                                {INSET_FIRST_TOP, INSET_LEFT_NEXT_X, INSET_BOTTOM, 0};
    
    public final static int[] PANEL_INSETS_NEXT_X = 
                                {INSET_TOP, INSET_LEFT_NEXT_X, INSET_BOTTOM, 0};
    public static final int[] BUTTON_ADD_INSETS = 
                                {INSET_TOP, INSET_LEFT_LABEL, INSET_BOTTOM, 0};
    public static final int[] BUTTON_INSETS = {INSET_TOP, 0, INSET_BOTTOM, 0};
    public static final int[] BUTTON_INSETS_FIRST_TOP = 
		                        {INSET_FIRST_TOP, 0, INSET_BOTTOM, 0};
    public static final int[] BUTTON_INSETS_WEST = {INSET_TOP, 0, INSET_BOTTOM, 0};
    public static final int[] TABLE_INSETS = 
    	{INSET_TOP, INSET_LEFT_LABEL, INSET_BOTTOM, INSET_RIGHT};
    /**
     * The left inset adds the check box's icon-text gap and 15 to the label indent of 12, so its
     * value depends on the look and feel active when the class is initialized.
     */
    public static final int[] CHECKBOX_INSETS = 
    {INSET_FIRST_TOP, INSET_LEFT_LABEL + checkBoxTester.getIconTextGap() + 15, INSET_BOTTOM, INSET_RIGHT};
    /**
     * With the defaults the left inset is 12 - 5 = 7.
     */
    public static final int[] CHECKBOX_INSETS_FIRST_WEST = 
            {INSET_FIRST_TOP, INSET_LEFT_LABEL - 5, INSET_BOTTOM, INSET_RIGHT};
    
    
    // Layout weights (without this components get centered)
    public static final double[] INFO_WEIGHT = {1,0};
    /**
     * A weight of zero keeps a component at its preferred size in that direction, while 1 lets it
     * take extra space; FIELD_WEIGHT_HV does so in both directions.
     */
    public static final double[] LABEL_WEIGHT = {0,0};
    public static final double[] LABEL_WEIGHT_H = {1,0};
    public static final double[] FIELD_WEIGHT = LABEL_WEIGHT;
    public static final double[] FIELD_WEIGHT_H = {1,0};
    public static final double[] FIELD_WEIGHT_V = {0,1};
    public static final double[] FIELD_WEIGHT_HV = {1,1};
    
    public static final double[] PANEL_WEIGHT = {1,0};
    public static final double[] PANEL_WEIGHT_FULL = {1,1};
    public static final double[] PANEL_WEIGHT_NONE = {0,0};
    
    public static final double[] BUTTON_WEIGHT = {0,0};
    public static final double[] BUTTON_WEIGHT_H = {1,0};
    public static final double[] BUTTON_WEIGHT_V = {0,1};
    
    public static final double[] TABLE_WEIGHT = {0,0};
    public static final double[] TABLE_WEIGHT_H = {1,0};
    public static final double[] TABLE_WEIGHT_FULL = {1,1};

    /**
     * Every anchor is WEST, so a component that does not fill its cell stays at the cell's left
     * edge.
     */
    public static final int INFO_ANC = GridBagConstraints.WEST;
    public static final int LABEL_ANC = GridBagConstraints.WEST;
    public static final int FIELD_ANC = GridBagConstraints.WEST;
    public static final int PANEL_ANC = GridBagConstraints.WEST;
    public static final int BUTTON_ANC = GridBagConstraints.WEST;
    public static final int TABLE_ANC = GridBagConstraints.WEST;

    // Weigth filling policies of various components
    public static final int INFO_FILL_POL = GridBagConstraints.HORIZONTAL;
    /**
     * Fill policies match the weights with the same suffix: _H is HORIZONTAL for {1,0}, _V is
     * VERTICAL for {0,1}, and _HV and _FULL are BOTH for {1,1}.
     */
    public static final int LABEL_FILL_POL = GridBagConstraints.NONE;
    public static final int LABEL_FILL_POL_H = GridBagConstraints.HORIZONTAL;
    public static final int FIELD_FILL_POL = GridBagConstraints.NONE;
    public static final int FIELD_FILL_POL_H = GridBagConstraints.HORIZONTAL;
    public static final int FIELD_FILL_POL_V = GridBagConstraints.VERTICAL;
    public static final int FIELD_FILL_POL_HV = GridBagConstraints.BOTH;
    public static final int PANEL_FILL_POL = GridBagConstraints.HORIZONTAL;
    public static final int PANEL_FILL_POL_FULL = GridBagConstraints.BOTH;
    public static final int PANEL_FILL_POL_NONE = GridBagConstraints.NONE;
    public static final int BUTTON_FILL_POL = GridBagConstraints.NONE;
    public static final int TABLE_FILL_POL = GridBagConstraints.NONE;
    public static final int TABLE_FILL_POL_FULL = GridBagConstraints.BOTH;
    
    public static final int FILE_PATH_FIELD_WEIGHT = 200;

    public static int DIMY = 22;
	public static int DIMX_SWITCH = 16;
	
	/**
	 * MODEL_OBJECT_BORDER reads these gaps once, when it is built, so the zero defaults give it no
	 * extra space outside or inside its titled frame.
	 */
	public static int OUTER_GAPX = 0;
    public static int OUTER_GAPY = 0;
    public static int INNER_GAPX = 0;
    public static int INNER_GAPY = 0;
    
    /**
     * Adds the component to a temporary JWindow and packs it, so the layout gives the component
     * its real size, which is read before the window is disposed. Adding reparents the component
     * and removes it from any container it was in before.
     */
    public static Dimension getComponentSizeOf(JComponent component)
    {
    	JWindow window = new JWindow();
    	
    	window.add(component);
    	
    	window.pack();
    	
    	Dimension size = component.getSize();
    	window.dispose();
    	return size;
    }
    
    public static int getLabelSizeOf(String label)
    {
    	int size;
    	// Width in pixels of the text drawn in the label tester's font; an empty string gives 0.
    	size = labelTester.getFontMetrics(labelTester.getFont()).stringWidth(label);
      return size;
    }
    
    public static int getLabelHeight()
    {
      int height;
      FontMetrics fontMetrics = labelTester.getFontMetrics(labelTester.getFont());
      // Adding leading to ascent and descent gives the full line height, the distance from one
      // text line to the next, not just the glyph height.
      height = fontMetrics.getAscent() + fontMetrics.getDescent() + fontMetrics.getLeading();
      return height;
    }
	
    /**
     * Preferred height of an empty text field, measured once at class initialization, so table
     * rows can match single-line input fields.
     */
    public static int TABLE_ROW_HEIGHT = (new JTextField("")).getPreferredSize().height;

	/**
	 * Nests three borders, from the outside in: an empty margin of the outer gaps, a titled frame
	 * with an empty title, and an empty padding of the inner gaps.
	 */
	public static final Border MODEL_OBJECT_BORDER =
		BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(
				OUTER_GAPY, OUTER_GAPX, OUTER_GAPY, OUTER_GAPX),
			BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
			    BorderFactory.createEmptyBorder(INNER_GAPY, INNER_GAPX, INNER_GAPY, INNER_GAPX)));

	/**
	 * Empty padding of 5 pixels at top and bottom and 7 at left and right.
	 */
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5, 7, 5, 7);
	
	public static final Border STANDARD_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
	
	// Empty panel to be used to fill in during layouting
	public static JPanel createDummyPanel()
	  {
	  	// Each call returns a new panel, because a Swing component can sit in only one container;
	  	// making it non-opaque lets the parent's background show through the filler.
	  	JPanel panel = new JPanel();
	  	panel.setOpaque(false);
	  	return panel;
	  }

	public Border RECORD_BORDER =
		  BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(OUTER_GAPY, OUTER_GAPX, OUTER_GAPY, OUTER_GAPX),
		        BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
		                BorderFactory.createEmptyBorder(INNER_GAPY, INNER_GAPX, INNER_GAPY, INNER_GAPX)));
	  
    /**
     * Cache for getXmlInputFileFilter; it is null until the first call.
     */
    private static FileFilter xmlFileFilter = null;

    // Returns the {@code FileFilter} on "_input.xml" files, created once.
    public static FileFilter getXmlInputFileFilter()
    {
        // Built on the first call and reused afterwards, so later callers get the same filter
        // instance.
        if (xmlFileFilter == null)
        {
            xmlFileFilter = new FileFilter()
            {
                public boolean accept(File pathname)
                {
                	// Only "_input.xml" files
                	String fileName = pathname.getName();
                	boolean returnBoolean = false;
                    // Only regular files pass isFile, so a directory is rejected even if its name
                    // ends with the suffix.
                    if (pathname.isFile()
                            && fileName.endsWith(NeopropProperties.INPUT_FILE_NAME))
                    	returnBoolean = true;
                    return returnBoolean;
                }
            };
        }
        return xmlFileFilter;
    }
    
    /**
     * A new filter is made on each call because it captures processID. For processID "42",
     * "42_result.txt" is accepted but "420_result.txt" is not, since the underscore must directly
     * follow the ID.
     */
    public static FileFilter getIDFileFilter(final String processID)
    {
        FileFilter fileFilter = new FileFilter()
            {
                public boolean accept(File pathname)
                {
                	// Only processID related files
                	String fileName = pathname.getName();
                	boolean returnBoolean = false;
                    if (pathname.isFile()
                            && fileName.startsWith(processID + "_"))
                    	returnBoolean = true;
                    return returnBoolean;
                }
            };
        return fileFilter;
    }

}

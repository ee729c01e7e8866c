/*
 * Shows a content panel under a titled border whose header holds a live component such as a label
 * or check box, and lets the content be collapsed. The constructor wraps the given title component
 * in borderPanel, hands that wrapper to a CompTitledBorder, and adds wrapper and content pane as
 * the only children under a null layout. doLayout then places the wrapper where the border says
 * the header goes, and fills the rest with the content pane. actionPerformed flips isMinimized,
 * which hides the content, drops the border and shrinks the size reported by getMinimumSize and
 * getPreferredSize to a header-only height.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import utils.Constants;

/**
 * Panel with a TitledBorder,
 * all sub panel are in the content pane
 * the content pane can be collapsed
 */
public class BorderPanel
	extends ModelPanel
	implements ActionListener
{
	/**
	 * Header border; unsetBorder sets it to null, so doLayout and setTitleComponent check it
	 * before use.
	 */
	protected CompTitledBorder border;
	/**
	 * The child actually positioned in the header: the borderPanel wrapper after construction or
	 * reactivateBorderPanel, a bare component after setTitleComponent, and null after unsetBorder.
	 */
	protected JComponent component;
	protected JPanel panel;
	/** the component to set foreground if panel is closed */
	protected JComponent titleComponent;
	/** the panel for border component (button, label, ...) */
	protected ModelPanel borderPanel;
	/**
	 * Flipped by actionPerformed and read by both size methods to choose the collapsed height.
	 */
	protected boolean isMinimized;

	/**
	 * Height of a reference check box, computed once at class load; together with heightDelta it
	 * is the lowest height either size method returns, so the header row still fits when
	 * collapsed.
	 */
	private static final int CHECKBOX_HEIGHT = Constants.getComponentSizeOf(Constants.checkBoxTester).height;
	/**
	 * Vertical offset of the header component inside a plain titled border, worked out once in the
	 * constructor from the header's preferred size.
	 */
	private int heightDelta = 0;
	/**
	 * Foreground for the title while expanded, read from the look and feel; defaultColor is the
	 * title component's own foreground when collapsed.
	 */
	private final Color titledColor;
	private final Color defaultColor;
    
    
	public BorderPanel()
	{
		this( new JLabel( "" ) );
	}
    
    
	public BorderPanel(
		String title)
	{
		this( new JLabel( title ) );
	}
    
    
	public BorderPanel(
		String title,
		JPanel panel)
	{
		this( new JLabel( title ), panel );
	}
    
    
	public BorderPanel(
		JComponent component)
	{
		// Default content pane when none is supplied.
		this( component, new TransparentPanel() );
	}

    
	public BorderPanel(
		JComponent component,
		JPanel panel )
	{
	    // The title component goes into its own grid-bag wrapper anchored WEST with no stretching,
	    // so it keeps its preferred size inside the header.
	    SimpleGridBagLayout	layout = new SimpleGridBagLayout();
		borderPanel = new ModelPanel( layout );
        borderPanel.setOpaque( true );
		this.isMinimized = false;
		borderPanel.add(
			component,
		    layout.nextGridX( 1, 1, 0, 2, 0, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE ) );
		// component holds the wrapper for layout, while titleComponent keeps the original so
		// colour changes reach the visible label or check box, not the wrapper.
		this.component = borderPanel;
		this.panel = panel;
		this.titleComponent = component;   
        // Built from the wrapper, so the border's header gap follows the wrapper's preferred
        // height.
        border = new CompTitledBorder( borderPanel );
        //set titledBorder to get Insets and additional borders Dimensioning
        heightDelta = border.getComponentRect( BorderFactory.createTitledBorder( "" ).getBorderInsets( this ) ).y;
		setBorder( border );
		// Null layout: doLayout positions the two children itself.
		setLayout( null );
		titledColor = javax.swing.UIManager.getColor( "TitledBorder.titleColor" );
		defaultColor = component.getForeground();
        // The header is added first and therefore has index 0, which Swing paints last, on top of
        // the content pane where the two overlap.
        this.add( borderPanel );
		this.add( this.panel );
	}
    
    
	public void actionPerformed(
		ActionEvent e )
	{
		// Expanding restores the border and title colour; collapsing removes the border, so
		// getInsets falls to zero and the size methods return only CHECKBOX_HEIGHT plus
		// heightDelta.
		if ( isMinimized )
		{
			isMinimized = false;
			panel.setVisible( true );
			titleComponent.setForeground( titledColor );
			setBorder( border );
		}
		else
		{
			isMinimized = true;
			panel.setVisible( false );
			titleComponent.setForeground( defaultColor );
			setBorder( null );
		}
		// revalidate makes ancestors ask for the new size after the content is hidden or shown.
		revalidate();
		repaint();
	}
    
    
	public void doLayout()
	{
		Insets insets = getInsets();
		// Bounds are converted to this panel's own coordinate space, since children are placed
		// relative to its origin.
		Rectangle rect = getBounds();
		rect.x = 0;
		rect.y = 0;
        Rectangle compR = new Rectangle( 0, 0, 0, 0 );
        //get component-rectangle
        if ( border != null ) compR = border.getComponentRect( BorderFactory.createTitledBorder( "" ).getBorderInsets( this ) );

		//	layout component
		if ( component != null )
		{
            // When the border is null, compR stays zero-sized, so the header child gets no visible
            // area.
            component.setBounds( compR );
		}

		//	layout content pane
		rect.x += insets.left;
		// The content pane takes the whole interior inside the insets; with no border the insets
		// are zero and it covers the full panel, though it is hidden then.
		rect.y += insets.top;
		rect.width -= ( insets.left + insets.right );
		rect.height -= ( insets.top + insets.bottom );
		panel.setBounds( rect );
	}

    
  	/**
  	 * Width is the larger of content and header minimum widths plus side insets; height is content
  	 * height plus vertical insets, or insets alone when collapsed, never below the header floor.
  	 * Example: content 200x100, header 80 wide, insets 10/30/10/10 gives width 220 and height
  	 * max(floor, 140).
  	 */
  	public Dimension getMinimumSize()
	{
        Dimension dimp = panel.getMinimumSize();
        Dimension dimc = new Dimension( 0, 0 );
        if ( component != null ) dimc = component.getMinimumSize();
        Insets insets = getInsets();
        //width
        int width = (dimp.width > dimc.width ? dimp.width : dimc.width);
        width += insets.right + insets.left;
        //height
		return new Dimension( width, Math.max( CHECKBOX_HEIGHT + heightDelta, (isMinimized ? (insets.top + insets.bottom) : (dimp.height + insets.top + insets.bottom)) ) );
	}

    
  	/**
  	 * Same rule as getMinimumSize but taking the content pane's preferred size; the header still
  	 * contributes only its minimum width.
  	 */
  	public Dimension getPreferredSize()
	{
        //TODO:set complete Dimension to prefDim
        Dimension dimp = panel.getPreferredSize();
        Dimension dimc = new Dimension( 0, 0 );
        if ( component != null ) dimc = component.getMinimumSize();
        Insets insets = getInsets();
        //width
        int width = (dimp.width > dimc.width ? dimp.width : dimc.width);
        width += insets.right + insets.left;
        //height
		return new Dimension( width, Math.max( CHECKBOX_HEIGHT + heightDelta, (isMinimized ? (insets.top + insets.bottom) : (dimp.height + insets.top + insets.bottom)) ) );
	}


	/**
	 * The content pane is enabled only if the wrapper's first child is a JCheckBox that is
	 * selected; if that child is some other component the content pane is left as it is.
	 * borderPanel must hold at least one child, or getComponent(0) throws.
	 */
	public void setEnabled( boolean enabled )
	{
        super.setEnabled( enabled );
        //at first disable subcomponents
        Component checkBox = borderPanel.getComponent(0);
        if ( checkBox instanceof JCheckBox )
        {
            if ( enabled == true ) panel.setEnabled( ((JCheckBox)checkBox).isSelected() );
            else panel.setEnabled( false );
        }
	}
    
    
    /**
     * removes the TitledBorder and the Component.
     */
    public void unsetBorder()
    {
        // After this doLayout gives the header a zero rectangle, and a later setTitleComponent
        // builds a new border.
        border = null;
        this.setBorder( null );
        if ( component != null )
        {
            remove( component );
            component = null;
        }
    }
    
    
    /**
     * @return  the titleComponent of the BorderPanel (e.g. CheckBox).
     **/
    public JComponent getTitleComponent()
    {
        // Returns the laid-out header child, normally the wrapper panel, not the label or check
        // box stored in titleComponent.
        return component;
    }
    
    
    /**
     * Puts the given component in the header directly, without a wrapper; borderPanel keeps
     * referring to the previous wrapper.
     */
    public void setTitleComponent( JComponent component )
    {
        if ( this.component != null ) this.remove( this.component );
        this.component = component;
        if ( this.component != null )
        {
            this.add( this.component );
            // An existing border is reused and recomputes its header gap for the new component;
            // otherwise a new border is created and installed.
            if ( border != null ) border.setTitleComponent( this.component );
            else
            {
                border = new CompTitledBorder( this.component );
                this.setBorder( border );
            }
            // Colour toggling in actionPerformed now targets the new component.
            this.titleComponent = this.component;
        }
    }
    
    
    public JPanel getContentPane()
    {
        return panel;
    }
    
    
    /**
     * contentPane must not be null; it is made non-opaque so this panel's background shows through
     * it.
     */
    public void setContentPane( JPanel contentPane )
    {
        this.remove( panel ); 
        panel = null;
        panel = contentPane;
        panel.setOpaque( false );
        this.add( panel );
        revalidate();
        repaint();
    }
   
    
    public void showWarning( boolean show )
    {
    }
    
    
    public boolean isMinimized()
    {
        return isMinimized;
    }
    
    
    public void setMinimized(boolean isMinimized)
    {
        //TODO: implement - hide not necessary components
        //throw error if try to set minimized == true if component is null
    }
    
    
    public void hideCollapsable()
    {
        //TODO: implement - hide not necessary components
    }


    public ModelPanel getBorderPanel()
    {
        return borderPanel;
    }
    
    
    /**
     * Only swaps the reference; the new panel is not added to this container and component is not
     * changed.
     */
    public void setBorderPanel( ModelPanel borderPanel )
    {
        this.borderPanel = borderPanel;
    }
    
    
    /**
     * Wraps the title component in a fresh wrapper, which then becomes the component in place of
     * the old one.
     */
    public void reactivateBorderPanel()
    {
        //Delete old borderPanel
        if ( borderPanel != null ) borderPanel.removeAll();
        // The old wrapper is emptied and removed first so the title component can move into the
        // new one.
        if ( component != null ) this.remove( component );
        SimpleGridBagLayout	layout = new SimpleGridBagLayout();
        borderPanel = new ModelPanel( layout );
        borderPanel.add(
            titleComponent,
            layout.nextGridX( 1, 1, 0, 2, 0, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE ) );
        component = borderPanel;
        // Inserted at index 0 to keep the header as the first child, drawn over the content pane.
        this.add( component, 0 );
        // The border recomputes its header gap from the new wrapper's preferred height.
        if ( border != null ) border.setTitleComponent( component );
    }
} // end of class

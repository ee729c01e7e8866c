/*
 * Draws a titled-border frame with a component sitting on its top line instead of a text title.
 * The real frame is drawn by an inner plain titled border offset downward by headerGap, chosen so
 * the line passes through the middle of the header component: with a 20-pixel-high component
 * headerGap is 12 unless OUTER_GAPY+2 is larger, and getComponentRect puts the component at y 2,
 * centred on that line. paintBorder then fills the component's rectangle with a background colour
 * so the line does not show through it, and getBorderInsets pushes content below the header.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import properties.NeopropProperties;

import utils.Constants;

/**
 * Developed for Class BorderPanel. In this Class, a JComponent(PaneCheckBox,
 * Label, Button...) can be placed in the TitledBorder. So the Border and
 * Component can be placed automatically.
 */

public class CompTitledBorder
        extends TitledBorder
{
    protected JComponent component;
    private int headerGap;

    public CompTitledBorder( JComponent component )
    {
        // All title text and border arguments are null because painting is delegated to the inner
        // bordered frame assigned to the inherited border field.
        super( null, null, LEFT, TOP, null, null );
        this.component = component;
        border = BorderFactory.createTitledBorder( "" );
        ((TitledBorder)border).setTitleColor( javax.swing.UIManager.getColor( "Label.foreground" ) );
        Dimension compD = component.getPreferredSize();
        headerGap = Math.max( Constants.OUTER_GAPY + 2, compD.height / 2 + 2 );
    }
    
    
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
        // The frame is inset OUTER_GAPX+2 on each side, starts at headerGap so its top line
        // crosses the component's middle, and leaves OUTER_GAPY+2 at the bottom.
        Rectangle borderR = new Rectangle( Constants.OUTER_GAPX + 2, headerGap, width - 2 * ( Constants.OUTER_GAPX + 2 ), height - headerGap - 2 - Constants.OUTER_GAPY );
        Insets insets = border.getBorderInsets( c );
        Rectangle compR = getComponentRect( insets );
        border.paintBorder( c, g, borderR.x, borderR.y, borderR.width, borderR.height );
        // A non-opaque host has no own background, so the fill colour comes from ancestors: the
        // loop climbs while containers are non-opaque, taking each next parent's background, and
        // stops early at a tabbed pane, which uses the look-and-feel content-area colour instead.
        if ( c.isOpaque() == false )
        {
            Color col = g.getColor();
            //get background color of parent component
            Color newColor = g.getColor();
            Container container = c.getParent();
            while( ( container != null ) && ( container.isOpaque() == false ) )
            {
                if ( container instanceof JTabbedPane )
                {
                    newColor = javax.swing.UIManager.getColor( "TabbedPane.contentAreaColor" );
                    if ( newColor == null )
                        newColor = container.getBackground();
                    // Under a Windows look and feel other than the classic one, tab content is
                    // filled with white.
                    if ( NeopropProperties.isWindowsLookAndFeel() && !NeopropProperties.isWindowsClassicLookAndFeel() )
                    newColor = Color.white;
                    break;
                }
                container = container.getParent();
                newColor = container.getBackground();
            }
            // Inside a scroll viewport the plain panel background from the look and feel is used.
            if ( ( container instanceof JViewport ) )
                newColor = javax.swing.UIManager.getColor( "Panel.background" );
            g.setColor( newColor );
            g.fillRect( compR.x, compR.y, compR.width, compR.height );
            g.setColor( col );
            
        } else
        {
            // An opaque host paints its own background, so the header area is filled with the same
            // colour.
            Color col = g.getColor();
            g.setColor( c.getBackground() );
            g.fillRect( compR.x, compR.y, compR.width, compR.height );
            g.setColor( col );
        }
    }
    
    
    /**
     * Side and bottom insets add the outer gap, two pixels, the inner gap and the inner border's
     * insets; the top adds headerGap plus two to the larger of the inner border's top and half the
     * component height, so content starts below the header component.
     */
    public Insets getBorderInsets( Component c, Insets insets )
    {
        Insets borderInsets;
        if ( border != null ) borderInsets = border.getBorderInsets( c );
        else borderInsets = new Insets( 0, 0, 0, 0 );
        insets.left = Constants.OUTER_GAPX + 2 + Constants.INNER_GAPX + borderInsets.left;
        insets.top = headerGap + 2 + Math.max( borderInsets.top, component.getPreferredSize().height / 2 );
        insets.right = Constants.OUTER_GAPX + 2 + Constants.INNER_GAPX + borderInsets.right;
        insets.bottom = Constants.OUTER_GAPY + 2 + Constants.INNER_GAPY + borderInsets.bottom;
        return insets;
    }


    public JComponent getTitleComponent()
    {
        return component;
    }


    /**
     * The component must not be null; headerGap follows its preferred height.
     */
    public void setTitleComponent( JComponent component )
    {
        this.component = component;
        Dimension compD = component.getPreferredSize();
        headerGap = Math.max( Constants.OUTER_GAPY + 2, compD.height / 2 + 2 );
    }


    public Rectangle getComponentRect( Insets borderInsets )
    {
        Dimension compD = component.getPreferredSize();
        Rectangle compR = new Rectangle( 0, 0, compD.width, compD.height );
        compR.y = headerGap - ( compD.height / 2 );
        // The x offset matches the inner frame's start plus the caller's border inset, so the
        // component sits just inside the frame's corner.
        compR.x = Constants.OUTER_GAPX + borderInsets.left + 2;
        return compR;
    }
    
    
    /**
     * After this the component is null, so getBorderInsets, getComponentRect and painting need
     * setTitleComponent first.
     */
    public void clear()
    {
        component = null;
    }
}

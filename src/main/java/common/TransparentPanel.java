/*
 * Swing panel that turns off its opacity in both constructors, so whatever lies behind it shows
 * through.
 */
package common;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A JPanel which is not opaque, so its parent's background shows through
 */
public class TransparentPanel extends JPanel
{
	public TransparentPanel() {
		super();
		setOpaque(false);
	}

	public TransparentPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}

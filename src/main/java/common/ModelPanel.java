package common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** A transparent JPanel which impements the ModelComponent interface
 */
public class ModelPanel extends TransparentPanel implements ModelComponent, MouseListener
{
	/**
	 * One width per grid column 0 to 5; -1 or any value of 0 or less means no fixed width.
	 */
	protected int[] maxLabelSize = {-1, -1, -1, -1, -1, -1};

	public ModelPanel() {
		this (new SimpleGridBagLayout());
		maxLabelSize = new int[]{-1, -1, -1, -1, -1, -1};
	}

	public ModelPanel(LayoutManager layout) {
		super (layout);
	}

	/** Sets focusable and propagates
	 * @param focus Whether it is allowed to focus the component
	 */
	public void setFocusable(boolean focus) {
		super.setFocusable(focus);

		// Only direct children are set; ModelPanel children pass it on through this override.
		Component[] comps = this.getComponents();
		for(int i = 0; i < comps.length; i++) {
			comps[i].setFocusable(focus);
		}
	}

	/** Sets enabled and propagates
	 * @param enable Whether it is enabled or not.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);

		Component[] comps = this.getComponents();
		for(int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(enable);
		}
	}

	public void mousePressed(MouseEvent e) {
		// Works only after activateMouseListener, and the parent must be a JComponent or the cast
		// fails.
		JComponent parent = (JComponent) this.getParent();
		if(parent instanceof MouseListener)
			((MouseListener)parent).mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		JComponent parent = (JComponent) this.getParent();
		if(parent instanceof MouseListener)
			((MouseListener)parent).mouseReleased(e);
	}


	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**	Does nothing by default.
	 */
	public void clear() {}


	public void revalidate() {
		super.revalidate();
		LayoutManager layout = getLayout();
		if(layout instanceof SimpleGridBagLayout) {
			SimpleGridBagLayout sgbLayout = (SimpleGridBagLayout)layout;

			Component[] comps = getComponents();
			if(sgbLayout != null) {
				for(int i = 0; i < comps.length; i++) {
					Component component = comps[i];
					if(component != null) {
						GridBagConstraints constraint = sgbLayout.getConstraints(component);

						// Only single-column cells are widened. The width is replaced and the
						// current preferred height kept. A width once set stays after
						// resetLabelSize.
						if(constraint != null && constraint.gridwidth == 1)
						{
							if(constraint.gridx == 0 && maxLabelSize[0] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[0], component.getPreferredSize().height));
							else if(constraint.gridx == 1 && maxLabelSize[1] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[1], component.getPreferredSize().height));
							else if(constraint.gridx == 2 && maxLabelSize[2] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[2], component.getPreferredSize().height));
							else if(constraint.gridx == 3 && maxLabelSize[3] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[3], component.getPreferredSize().height));
							else if(constraint.gridx == 4 && maxLabelSize[4] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[4], component.getPreferredSize().height));
							else if(constraint.gridx == 5 && maxLabelSize[5] > 0)
								component.setPreferredSize(new Dimension(maxLabelSize[5], component.getPreferredSize().height));
						}
					}
				}
			}
		}
		// Called again so the new preferred sizes take effect in the layout.
		super.revalidate();
	}

	/**This function sets the components' of this panel to editable or locked. 
	 * See javax.swing.text.JTextComponent.setEditable()
	 * @param editable Is it editable or not?
	 */
	public void setEditable(boolean editable) {
		Component[] comp = getComponents();
		for(int i = 0; i < comp.length; i++) {
			Component c = comp[i];
			// Only direct children are changed, plus nested ModelPanels through recursion; other
			// containers are skipped.
			if(c instanceof JTextField)
				((JTextField)c).setEditable(editable);
			else if(c instanceof JTextComponent)
				((JTextComponent)c).setEditable(editable);
			else if(c instanceof JComboBox)
				((JComboBox)c).setEditable(editable);
			else if(c instanceof ModelPanel)
				((ModelPanel)c).setEditable(editable);
		}
	}

	/**
	 *	Resets the array - no special width.
	 */
	public void resetLabelSize() {
		for(int i = 0; i < maxLabelSize.length; i++)
			maxLabelSize[i] = -1;
	}

	/**
	 * Set the width in pixels of a label in dependence of it's column in the grid bag layout
	 * @param gridx The x position of the column in the grid bag layout
	 * @param labelSize The width in pixels of the label.
	 */
	public void setLabelSize(int gridx, int labelSize){
		// gridx outside 0 to 5 is ignored.
		if(gridx >= 0 && gridx <= 5)
			maxLabelSize[gridx] = labelSize;
	}

	public int getLabelSize(int gridx){
		// gridx must be 0 to 5; there is no range check here.
		return maxLabelSize[gridx];
	}
	
	/**
	 * Makes it possible to use the methods mousePressed and mouseReleased.
	 */
	public void activateMouseListener() {
    	addMouseListener(this);
	}
}

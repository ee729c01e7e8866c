/*
 * Keeps a numeric value clamped between a lower and an upper bound and shows it as text in the
 * field. While the field has focus it shows the full value for editing; without focus a floating
 * value is shortened by NiftyDecimalFormat to fit the inner width. When focus is lost, checkNumber
 * parses the typed text into the value and the action event fires only if that succeeds. Enter
 * moves focus away, and resizing or showing the field redraws the text.
 */
package common;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * A NumberField is a JTextField in which only numbers are allowed.
 */
@SuppressWarnings("serial")
public class NumberField extends JTextField implements FocusListener, KeyListener, ComponentListener {
	private boolean floatingNumber = true;
	private boolean clearIfDisabled = false;

	private double value;
	private double lowerBound;
	private double upperBound;
	
	public NumberField(double lowerBound,double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		// The value starts at the lower bound, so it is in range before any call.
		value = lowerBound;
		addFocusListener( this );
		addKeyListener( this );
		addComponentListener( this );
	}
	
	public NumberField(int lowerBound,int upperBound) {
		this((double)lowerBound,(double)upperBound);
		// The delegated constructor has already added the listeners; only the flag changes here.
		floatingNumber = false;
	}

	public void focusGained( FocusEvent e ) {
		updateText();
		setCaretPosition(0);
	}
	
	public void focusLost( FocusEvent e ) {
		// Validation must run before redrawing, so the freshly typed value is the one that gets
		// formatted.
		fireActionPerformed();
		updateText();
	}
	
	public void setValue(double v) {
		// Clamps into the bounds: with bounds 0 to 10, setValue(12.5) stores 10.0.
		if ( floatingNumber ) {
			v = Math.min( v , upperBound );
			v = Math.max( v , lowerBound );
			value = v;
			updateText();
		} else {
			throw new InternalError ("NumberField.setValue: Wrong value type! Value must be of type integer.");
		}
	}
	
	public void setValue(int v) {
		if ( !floatingNumber ) {
			// The int casts drop fractions, so bounds 0.0 to 9.7 clamp int values to 0..9.
			v = Math.min( v , (int)upperBound );
			v = Math.max( v , (int)lowerBound );
			value = v;
			updateText();
		} else {
			throw new InternalError ("NumberField.setValue: Wrong value type! Value must be a type of double.");
		}
	}
	
	public int getIntValue() {
		return (int)value;
	}
	
	public double getDoubleValue() {
		return value;
	}
	
	public void setLowerBound(double l) {
		// The new bound may not pass the current value, so the value stays in range.
		if ( l <= value )
			lowerBound = l;
		else {
			throw new InternalError ("NumberField.setLowerBound: New lower bound must be lower or equal than value.");
		}
	}
	
	public void setLowerBound(int l) {
		setLowerBound((double)l);
	}
	
	public void setUpperBound(double u) {
		if ( value <= u )
			upperBound = u;
		else {
			throw new InternalError ("NumberField.setUpperBound: New upper bound must be higher or equal than value.");
		}
	}
	
	public void setUpperBound(int u) {
		setUpperBound((double)u);
	}
	
	public double getLowerBound() {
		return lowerBound;
	}
	
	public double getUpperBound() {
		return upperBound;
	}
	
	public boolean isFloatingNumber() {
		return floatingNumber;
	}
	
	public void setText(String t) {
		if ( floatingNumber ) {
			try {
				// The parsed number is stored without clamping; bounds are enforced only by
				// checkNumber.
				double v = Double.parseDouble( t.trim() );
				value = v;
				updateText();
			}
			catch (NumberFormatException ex) {
				throw new InternalError ("NumberField.setText: Text does not represent a valid floating point number!");
			}
		}
		else {
			try {
				int v = Integer.parseInt( t.trim() );
				value = v;
				updateText();
			}
			catch (NumberFormatException ex) {
				throw new InternalError ("NumberField.setText: Text does not represent a valid integer number!");
			}
		}
	}

	public void setClearIfDisabled( boolean clear ) {
		clearIfDisabled = clear;
		updateText();
		setCaretPosition(0);
	}

	protected void fireActionPerformed() {
		// A disabled field or rejected text fires no action event.
		if ( isEnabled() && checkNumber() ) {
			super.fireActionPerformed();
		}
	}

	private void updateText() {
		String valueString = "";
		// A disabled field with clearIfDisabled set shows an empty text.
		if ( isEnabled() || !clearIfDisabled ) {
			if ( floatingNumber ) {
				if ( hasFocus() ) {
					valueString = "" + value;
				} else {
					FontMetrics fm = getFontMetrics( getFont() );
					int maxWidth = getWidth();
					Insets insets = getInsets();
					// Subtracting the insets gives the width left for the text itself.
					valueString = NiftyDecimalFormat.format( value , maxWidth - insets.left - insets.right , fm, false);
				}
			} else {
				valueString = "" + (int)value;
			}
		}
		// super.setText is used because this class's setText would parse the shown text again.
		super.setText( valueString );
	}

	/**
	* Checks, if the input from the NumberField is a valid number and
	* in the bounds.
	*
	* @return True, if a number and inside the bounds.
	*/
	private synchronized boolean checkNumber() {
		if ( floatingNumber ) {
			try {
				double v = Double.parseDouble(getText().trim());
				// Out-of-range or unparsable text restores the previous value's text and shows an
				// error: with bounds 0 to 10, typing 12 keeps the old value.
				if (v < lowerBound || v > upperBound) {
					super.setText(""+value);
					GenericPopupInfo.errorMessage(this,"Please enter a value between "+lowerBound+" and "+upperBound+"!");
					return false;
				}
				else {
					value = v;
					super.setText("" + v);
					return true;
				}
			}
			catch (NumberFormatException ex) {
				super.setText("" + value);
				GenericPopupInfo.errorMessage(this,"Please enter a valid floating point number between "+lowerBound+" and "+upperBound+"!");
				return false;
			}
		} else {
			try {
				int v = Integer.parseInt( getText().trim() );
				if ( v < (int)lowerBound || v > (int)upperBound ) {
					setText("" + (int)value);
					GenericPopupInfo.errorMessage(this,"Please enter a value between "+(int)lowerBound+" and "+(int)upperBound+"!");
					return false;
				} else {
					value = v;
					super.setText("" + v);
					return true;
				}
			}
			catch (NumberFormatException ex) {
				super.setText("" + (int)value);
				GenericPopupInfo.errorMessage(this,"Please enter a valid integer number between "+(int)lowerBound+" and "+(int)upperBound+"!");
				return false;
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
			// Moving focus away triggers focusLost, which validates and formats the entry.
			transferFocusUpCycle();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		// A new width can change how much of the value fits, so the text is formatted again.
		updateText();
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
		updateText();
	}

	public void componentHidden(ComponentEvent e) {
	}

	public String getToolTipText( MouseEvent ev ) {
		if ( floatingNumber ) {
			// The tooltip always gives the full value, even when the field shows a shortened form.
			return String.valueOf( value );
		} else {
			return String.valueOf( (int)value );
		}
	}
}

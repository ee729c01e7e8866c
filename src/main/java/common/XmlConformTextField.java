/*
 * Text field whose document filter rewrites each insertion: it drops '<' and '>', spells German
 * umlauts as two letters, drops characters above code point 383 and, when the flag is set, turns
 * spaces into underscores. Pressing Enter moves focus up one focus cycle.
 */
package common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class XmlConformTextField extends JTextField implements KeyListener {
	/**
	 * True makes the filter turn spaces into underscores; it is read on every insertion, so
	 * changing it does not alter text already in the field.
	 */
	private boolean spaceNotAllowed = false;

	public XmlConformTextField() {
		this("");
	}

	public XmlConformTextField(String text) {
		super(text);
		((PlainDocument) getDocument()).setDocumentFilter(new XmlConformDocumentFilter());
		addKeyListener(this);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			transferFocusUpCycle();
		}
	}

	public void setSpaceNotAllowed(boolean allow) {
		spaceNotAllowed = allow;
	}

	public boolean spaceNotAllowed() {
		return spaceNotAllowed;
	}

	class XmlConformDocumentFilter extends DocumentFilter {

		public XmlConformDocumentFilter() {
			super();
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
			super.insertString(fb, offset, validateString(string), attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			super.replace(fb, offset, length, validateString(text), attrs);
		}

		private String validateString(String text) {
			// a pure deletion (e.g. setText(null)) passes no text
			if (text == null) {
				return null;
			}
			int intValue = -1;
			char[] textCharArray = text.toCharArray();
			StringBuffer newString = new StringBuffer();

			// Example: "Größe <a>" becomes "Groeße a", because 'ö' becomes "oe", 'ß' (223) and the
			// space are kept, and both angle brackets are dropped.
			for (int i = 0; i < textCharArray.length; i++) {
				char currentChar = textCharArray[i];
				intValue = currentChar;
				// ASCII range 'A' to 'z' and digits are kept as they are
				if ((intValue >= 65 && intValue <= 122) || (intValue >= 48 && intValue <= 57)) {
					newString.append(currentChar);
				} else if (spaceNotAllowed && (intValue == 32 || currentChar == ' ')) {
					newString.append("_");
				} else if(currentChar == '\u00e4') {
					newString.append("ae");
				} else if(currentChar == '\u00c4') {
					newString.append("Ae");
				} else if(currentChar == '\u00f6') {
					newString.append("oe");
				} else if(currentChar == '\u00d6') {
					newString.append("Oe");
				} else if(currentChar == '\u00fc') {
					newString.append("ue");
				} else if(currentChar == '\u00dc') {
					newString.append("Ue");
				} else if(currentChar == '<' || currentChar == '>');
				else if(intValue<=383) {
					newString.append(currentChar);
				}
			}
			
			return newString.toString();
		}
	}

}

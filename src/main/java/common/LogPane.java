package common;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/** A small class which extends JTextPane to be able to use it for loging purpose.
 * It supports HTML and Text.
 */
public class LogPane extends JTextPane {

	private HTMLDocument reportDoc = new HTMLDocument();
	private StyledDocument logDoc;

	private boolean isHTMLdisplayed;

	public LogPane() {

		super(new DefaultStyledDocument());
		HTMLEditorKit.Parser parser = new ParserDelegator(); //required for setting HTMLDoc
		reportDoc.setParser(parser);

		setContentType("text/html");
		Font font = new Font("SansSerif", Font.PLAIN, 12);
		setFont(font);
		// Taken after setContentType, which may install its own document; setText and loadLog
		// switch back to this one.
		logDoc = getStyledDocument();
		isHTMLdisplayed = false;
	}

	/** Overrides the method of Component.
	 * @param d The dimension.
	 * @see java.awt.Component#setSize(java.awt.Dimension)
	 */
	public void setSize(Dimension d) {
		// Keeps the pane at least as wide as its parent, so text wraps to the visible width. It
		// needs a parent and changes the caller's Dimension.
		if(d.width < getParent().getSize().width)
			d.width = getParent().getSize().width;
		super.setSize(d);
	}

	/** Clears the display.
	 */
	public void clear() {
		setText("");
	}

	/** Appends a styled text to the document.
	 * @param text The text to be inserted
	 * @param attributes The style of the document. 
	 */
	public void appendString(String text, AttributeSet attributes) {
		try {
			Document doc = getDocument();
			// Goes into whichever document is shown at the moment.
			doc.insertString(doc.getLength(), text, attributes);
			// The caret follows the end so new entries scroll into view.
			setCaretPosition(getDocument().getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace(System.err);
		}
	}

	/** Inserts a HTML string into the HTML document.
	 * @param html The HTML string to be inserted.
	 */
	public void insertHTMLString(String html) {

		//		insertHTML requires a start and an end tag when inserting basic HTML

		try {
			HTMLEditorKit editorKitInstance = new HTMLEditorKit();
			// Always writes into reportDoc, even while the plain document is shown.
			editorKitInstance.insertHTML(reportDoc, reportDoc.getLength(), "<font>"+ html + "</font>" ,0,0, HTML.Tag.FONT);
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Saves the current log text to the respective file.
	 * @param file The file, the log is saved into.
	 * @throws FileNotFoundException No file there.
	 * @throws IOException Nothing to write.
	 */
	public void saveLog(File file) throws FileNotFoundException, IOException {
		// A null file is ignored silently.
		if(file == null)
			return;
		FileWriter writer = new FileWriter(file);

		try {
			// The format follows the document shown, not the file name.
			if(isHTMLdisplayed) { 
				HTMLEditorKit kit = new HTMLEditorKit();
				kit.write(writer, reportDoc, 0 , reportDoc.getLength());
			} else {
				writer.write(getDocument().getText(0, getDocument().getLength()));
			}
		} catch (BadLocationException e) {
			e.printStackTrace(System.err);
		} finally {
			// Closed even if reading the document fails.
			writer.close();
		}
	}


	/** Load the log text from the respective file.
	 * @param file The file the log is loaded from.
	 * @throws FileNotFoundException No file there.
	 * @throws IOException Reading failed.
	 */
	public void loadLog(File file) throws FileNotFoundException, IOException {
		boolean isHTML = false;
		// Only a lowercase ".html" ending counts; ".htm" or ".HTML" load as plain text. The path
		// must be at least 5 chars long.
		if(file.getAbsolutePath().substring(file.getAbsolutePath().length() - 5).equals(".html")) {
			isHTML = true;
		}

		String output = "";
		BufferedReader reader = new BufferedReader(new FileReader(file));

		// Switched first so the remove below clears the plain document.
		setStyledDocument(logDoc);
		isHTMLdisplayed = false;
		try {
			getDocument().remove(0, getDocument().getLength());
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		String line;
		line = reader.readLine();

		while(line != null) {
			if(!isHTML) {
				try {
					// Plain lines are inserted one by one with "\r\n" endings.
					getDocument().insertString(getDocument().getLength(), line+"\r\n", new SimpleAttributeSet());
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} else {
				output += line+'\n';
			}
			line = reader.readLine();
		}
		setCaretPosition(0);

		reader.close();
		// HTML is collected whole and parsed once, because partial markup would not parse.
		if(isHTML)
			setHTMLText(output);
	}


	public void setText(String text) {
		// Any setText, including clear(), leaves HTML mode.
		setStyledDocument(logDoc);
		isHTMLdisplayed = false;
		super.setText(text);
	}


	/** Writes the HMTL code into the HTML document.	
	 * @param text The HTML source code to be displayed.
	 */
	public void setHTMLText(String text) {
		// Switched before super.setText so the HTML is parsed into reportDoc.
		setStyledDocument(reportDoc);
		isHTMLdisplayed = true;
		super.setText(text);
		setCaretPosition(0);
	}

	public HTMLDocument getHTMLdoc() {
		return reportDoc;
	}

	public boolean isHTMLdisplayed() {
		return isHTMLdisplayed;
	}
}

/*
 * Combines a path text field with a "..." button that opens a file chooser, keeping paths relative
 * to referencePath. Paths given in setup are shown as typed when they start with ".", otherwise
 * converted with FileTools.getNiftyPathName when under referencePath. The button's open or save
 * dialog validates the choice, writes it back to the field and calls fireActionPerformed, which
 * delivers an ActionEvent to listeners held in the component's own listener list. The same event
 * fires when the text changed between focus gain and loss, and getAbsolutePath turns the field's
 * text back into a full path.
 */
package common;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class FileChooserTextField
		extends JPanel
		implements ActionListener, FocusListener, KeyListener, MouseMotionListener
{
	/**
	 * Selects the dialogue type; any value other than SHOW_OPEN_DIALOG falls through to the save
	 * dialogue.
	 */
	public static final int SHOW_OPEN_DIALOG = 0;
	public static final int SHOW_SAVE_DIALOG = 1;
	
	/**
	 * Values equal JFileChooser's FILES_ONLY, DIRECTORIES_ONLY and FILES_AND_DIRECTORIES and are
	 * passed to it unchanged.
	 */
	public static final int FILES_ONLY = 0;
	public static final int DIRECTORIES_ONLY = 1;
	public static final int FILES_AND_DIRECTORIES = 2;
	
	/**
	 * Every filter stored here is installed on each newly opened chooser, in insertion order.
	 */
	private final Vector<FileFilter> fileFilters;
	private String referencePath;
	private JTextField filename;
	private final JButton fileChooserButton;
	/**
	 * Text captured when the field gains focus, compared on focus loss.
	 */
	private String focusText = "";
	private String command = "";
	private final int show;
	private int fileSelectionMode;
	
	
	/** constructor; showDialog selects an open or a save dialogue */
	public FileChooserTextField( String pathName, String referencePath, int showDialog )
	{
		show = showDialog;
		//set path variables
		this.referencePath = referencePath;
		fileFilters = new Vector<>();
		fileSelectionMode = FILES_AND_DIRECTORIES;
		//panel
		SimpleGridBagLayout	layout = new SimpleGridBagLayout();
		setLayout( layout );
		//path
		if ( pathName.startsWith( "." ) )
			filename = new JTextField( pathName );
		else
			if ( pathName.startsWith( referencePath ) )
				filename = new JTextField( FileTools.getNiftyPathName( pathName, referencePath ) );
			else filename = new JTextField( pathName );
		// Fixed preferred width keeps a long path from widening the layout; the tooltip shows the
		// full text.
		filename.setPreferredSize( new Dimension( 150, filename.getPreferredSize().height ) );
		filename.addFocusListener( this );
		filename.addKeyListener( this );
		filename.addMouseMotionListener( this );
		add(
				filename,
				layout.firstGrid( 1, 1, 0, 0, 0, 0, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		//button
		fileChooserButton = new JButton( "..." );
		// Button height is matched to the field so both align in one row.
		fileChooserButton.setPreferredSize( new Dimension( fileChooserButton.getPreferredSize().width, filename.getPreferredSize().height ) );
		fileChooserButton.setMargin( new Insets( 2, 5, 2, 5 ) );
		fileChooserButton.addActionListener( this );
		add( fileChooserButton, layout.nextGridX( 1, 1, 0, 3, 0, 0, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE ) );
	}
	
	
	/** is called by pressing button -> open filechooser */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// The chooser starts at the path currently typed, resolved against referencePath when it
		// starts with "./" or "../".
		File file = null;
		// Paths starting with ./ or ../ are resolved against referencePath.
		if ( filename.getText().startsWith( "." + File.separator ) || filename.getText().startsWith( ".." + File.separator ) ) file = new File( referencePath, filename.getText() );
		else file = new File( filename.getText() );
		JFileChooser fc = new JFileChooser( file );
		fc.setSelectedFile( file );
		fc.setFileSelectionMode( fileSelectionMode );
		// Each call makes the given filter the current one, so the last filter added is active
		// when the dialogue opens.
		for (int i = 0; i < fileFilters.size(); i++)
		{
			fc.setFileFilter( fileFilters.get( i ) );
		}
		switch ( show )
		{
			case SHOW_OPEN_DIALOG:
				int result = fc.showOpenDialog( this );
				switch ( result )
				{
					case JFileChooser.ERROR_OPTION:
						GenericPopupInfo.errorMessage( this, "File-Error: Can`t select file.", "File-Error" );
						break;
					case JFileChooser.APPROVE_OPTION:
						file = fc.getSelectedFile();
						// The chooser's accept applies the active filter, catching names typed
						// into the dialogue that do not match it.
						if ( !fc.accept( file ) ) GenericPopupInfo.errorMessage( this, "File-Error: File '" + file.getName() + "' hasn`t an acceptable format. Check the file extension.", "File Error" );
						else
						{
							// Open mode needs an existing file; only then is the text replaced and
							// listeners notified.
							if ( file.exists() )
							{
								filename.setText( FileTools.getNiftyPathName( file.getAbsolutePath(), referencePath ) );
								fireActionPerformed();
							} else GenericPopupInfo.errorMessage( this, "File-Error: File '" + file.getName() + "' not exists.", "File Not Exists" );
						}
						break;
					case JFileChooser.CANCEL_OPTION:
						break;
				}
				break;
			case SHOW_SAVE_DIALOG:
			default:
				result = fc.showSaveDialog( this );
				switch ( result )
				{
					case JFileChooser.ERROR_OPTION:
						GenericPopupInfo.errorMessage( this, "File-Error: Can`t select file.", "File Error" );
						break;
					case JFileChooser.APPROVE_OPTION:
						file = fc.getSelectedFile();
						if ( !fc.accept( file ) ) GenericPopupInfo.errorMessage( this, "File-Error: File '" + file.getName() + "' hasn`t an acceptable format. Check the file extension.", "File Error" );
						else
						{
							// Save mode asks before overwriting and refuses non-writable files;
							// each break leaves the inner switch with the text unchanged.
							if ( file.exists() )
							{
								if ( GenericPopupInfo.yesNoQuestion( this, "File already exists. Do you want to replace?" ) == JOptionPane.YES_OPTION )
								{
								    if ( !file.canWrite() )
								    {
								        GenericPopupInfo.errorMessage( this, "File-Error: Can`t replace the file '" + file.getName() + "'. File is not writeable.", "File Error" );
								        break;
								    }
								} else break;
							}
							// A new file name is accepted without an existence check.
							filename.setText( FileTools.getNiftyPathName( file.getAbsolutePath(), referencePath ) );
							fireActionPerformed();
						}
						break;
					case JFileChooser.CANCEL_OPTION:
						break;
				}
				break;
		}
	}
	
	
	@Override
	public void focusGained( FocusEvent e )
	{
		focusText = filename.getText();
	}
	
	
	@Override
	public void focusLost( FocusEvent e )
	{
		// Listeners hear about manual edits only if the text differs from the snapshot taken at
		// focus gain.
		if ( !focusText.equals( filename.getText() ) ) fireActionPerformed();
	}
	
	
	@Override
	public void keyTyped( KeyEvent e )
	{
	}
	
	
	@Override
	public void keyPressed( KeyEvent e )
	{
	}
	
	
	@Override
	public void keyReleased( KeyEvent e )
	{
		// Enter moves focus up a cycle, so the field loses focus and focusLost can fire the change
		// event.
		if ( e.getKeyCode() == KeyEvent.VK_ENTER )
		{
			transferFocusUpCycle();
		}
	}


    /**
     * Field and button follow the panel's enabled state.
     */
    public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		filename.setEnabled( enabled );
        fileChooserButton.setEnabled( enabled );
	}


	/**
	 * Document listeners see every keystroke, unlike action listeners, which fire only on
	 * committed changes.
	 */
	public void addDocumentListener(
		DocumentListener listener )
	{
		filename.getDocument().addDocumentListener( listener );
	}


	public void removeDocumentListener(
		DocumentListener listener )
	{
		filename.getDocument().removeDocumentListener( listener );
	}


	public void setFileFilter(
		FileFilter fileFilter )
	{
		// Appends rather than replaces, so duplicates are kept.
		fileFilters.add( fileFilter );
	}


	public void removeFileFilter(
		FileFilter fileFilter )
	{
		fileFilters.remove( fileFilter );
	}


	public void setFileSelectionMode(
		int mode )
	{
		fileSelectionMode = mode;
	}


	public String getText()
	{
		return filename.getText();
	}


	public void setText(
		String text )
	{
		filename.setText( text );
	}


	/**
	 * Text starting with "." is kept as given, a path under the reference directory is converted,
	 * and anything else is shown unchanged.
	 */
	public void setPaths(
		String pathName,
		String referencePath )
	{
		//set path variables
		this.referencePath = referencePath;
		//set path
		if ( pathName.startsWith( "." ) ) filename.setText( pathName );
		else if ( pathName.startsWith( referencePath ) ) filename.setText( FileTools.getNiftyPathName( pathName, referencePath ) );
		else filename.setText( pathName );
	}


	public String getReferencePath()
	{
		return referencePath;
	}


	public void setAbsolutePath(
		String path )
	{
		// Converts the path unconditionally, without the prefix checks made by setPaths.
		filename.setText( FileTools.getNiftyPathName( path, referencePath ) );
	}


	public String getAbsolutePath()
	{
		File file = null;
		// Relative text is appended to referencePath with one separator: "/home/p" and "./a.cfg"
		// give "/home/p/./a.cfg", kept unnormalised; other text is resolved by File against the
		// working directory.
		if ( filename.getText().startsWith( "." + File.separator ) || filename.getText().startsWith( ".." + File.separator ) ) file = new File( (referencePath.endsWith( File.separator ) ? referencePath : referencePath + File.separator) + filename.getText() );
		else file = new File( filename.getText() );
		return file.getAbsolutePath();
	}


	public void setActionCommand(
		String command )
	{
		// The command is also stored for fireActionPerformed, which uses it as the event's
		// command.
		this.filename.setActionCommand( command );
		this.command = command;
	}


	public void addActionListener(
		ActionListener l )
	{
		// Shares JComponent's listener list with other listener types; fireActionPerformed picks
		// out only ActionListener entries.
		listenerList.add( ActionListener.class, l );
	}


	public void removeActionListener(
		ActionListener l )
	{
		listenerList.remove( ActionListener.class, l );
	}


	public void setPreferedFilePathFieldWidth(
		int width )
	{
		filename.setPreferredSize( new Dimension( width, filename.getPreferredSize().height ) );
	}


	/** Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireActionPerformed()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		int modifiers = 0;
		// Modifier keys are copied from the event being dispatched, if it is an input or action
		// event; otherwise they stay 0.
		AWTEvent currentEvent = EventQueue.getCurrentEvent();
		if ( currentEvent instanceof InputEvent )
			modifiers = ( (InputEvent) currentEvent ).getModifiers();
		else
			if ( currentEvent instanceof ActionEvent )
				modifiers = ( (ActionEvent) currentEvent ).getModifiers();
		// The command falls back to the field text only when command is null.
		ActionEvent e =
				new ActionEvent( this, ActionEvent.ACTION_PERFORMED,
						command != null ? command : getText(),
						EventQueue.getMostRecentEventTime(), modifiers );
		// The list stores class and listener pairs, so stepping by two from the end notifies the
		// most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if ( listeners[i] == ActionListener.class )
			{
				((ActionListener)listeners[i + 1]).actionPerformed( e );
			}
		}
	}


	@Override
	public void mouseDragged( MouseEvent e )
	{
		// Refreshes the tooltip so the full path can be read even when the fixed-width field
		// truncates it.
		filename.setToolTipText( filename.getText() );
	}
	
	
	@Override
	public void mouseMoved( MouseEvent e )
	{
		// Same tooltip refresh on plain mouse movement.
		filename.setToolTipText( filename.getText() );
	}
}

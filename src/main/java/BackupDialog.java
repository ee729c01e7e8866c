import common.SimpleGridBagLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.IconFactory;

/**
 * Modal dialog for a backup of the output folder. The constructor blocks until the dialog closes.
 * Afterwards the caller reads create(), getFolderName() and backupConfigurationFiles().
 */
public class BackupDialog extends JDialog {

	/** Flag to create a backup copy or not. */
	private Boolean create = false;

	/** Name of the folder where backup copy has to be created. */
	private String folderName = "backup";

	/** Flag to set back-up of configuration files. */
	private JCheckBox backupConfFiles;

	/**
	 * 
	 * BackupDialog.
	 *
	 */
	public BackupDialog() {
		super(Neoprop.getGuiInstance(), "Create a backup copy of the output folder", true);

		Date date = new Date();
		// Date counts years from 1900 and months from 0, hence the offsets. Parts are not
		// zero-padded.
		folderName += "_"+ (date.getYear()+1900) + "_" + (date.getMonth()+1) + "_" + date.getDate();

		SimpleGridBagLayout gbl = new SimpleGridBagLayout();
		setLayout(gbl);

		add(new JLabel("Folder name:"), gbl.newGridY(1, 1, 5, 5, 5, 5, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE));

		setIconImage(IconFactory.backupIcon.getImage());
		final JButton createButton = new JButton("Create");

		final JTextField problemName = new JTextField(folderName);
		// The Create button is enabled only while the name field is non-empty. changedUpdate stays
		// empty because plain-text documents fire it only for attribute changes.
		problemName.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (e.getDocument().getLength() > 0 && !createButton.isEnabled()) {
					createButton.setEnabled(true);
				} else if (e.getDocument().getLength() <= 0 && createButton.isEnabled()) {
					createButton.setEnabled(false);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				if (e.getDocument().getLength() > 0 && !createButton.isEnabled()) {
					createButton.setEnabled(true);
				} else if (e.getDocument().getLength() <= 0 && createButton.isEnabled()) {
					createButton.setEnabled(false);
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		createButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only this button sets create. Closing the window leaves it false and folderName
				// at its default.
				create = true;
				// The name is taken at the moment of the click, not while typing.
				folderName = problemName.getText();
				BackupDialog.this.dispose();
			}
		});

		add(problemName, gbl.nextGridX(2, 1, 5, 5, 5, 5, 1., 0., GridBagConstraints.WEST, GridBagConstraints.NONE));

		backupConfFiles = new JCheckBox("Backup configuration files");
		add(backupConfFiles, gbl.newGridY(2, 1, 5, 1, 5, 5, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE));

		SimpleGridBagLayout gbl2 = new SimpleGridBagLayout();
		JPanel lButtons = new JPanel(gbl2);
		lButtons.add(createButton, gbl2.firstGrid(1, 1, 0, 0, 0, 0, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE));
		add(lButtons, gbl.newGridY(3, 1, 10, 5, 5, 5, 1., 0., GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));

		problemName.setPreferredSize(new Dimension(210, 20));
		problemName.setMinimumSize(new Dimension(210, 20));

		setPreferredSize(new Dimension(300, 130));
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Enter activates Create, but only while Create is enabled.
		getRootPane().setDefaultButton(createButton);
		pack();
		setLocationRelativeTo(Neoprop.getGuiInstance());
		// This call blocks until the dialog is disposed.
		setVisible(true);
	}

	/**
	 * Flag to create a backup copy or not.
	 * 
	 * @return true if the backup copy has to be created
	 */
	public boolean create() {
		return this.create;
	}

	/**
	 * Flag to set back-up of configuration files.
	 * 
	 * @return true if configuration files have to be backed up
	 */
	public boolean backupConfigurationFiles() {
		return backupConfFiles.isSelected();
	}

	/**
	 * Name of the folder where backup copy has to be created.
	 * 
	 * @return the folder name
	 */
	public String getFolderName() {
		return folderName;
	}
}

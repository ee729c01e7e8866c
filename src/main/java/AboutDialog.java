/*
 * Builds and shows a modal about dialog owned by the main GUI window, stacking an icon, a release
 * banner, a description, two logos side by side and a trademark notice in a white grid-bag panel.
 * The constructor does not return until the dialog closes, because the dialog is modal and
 * setVisible(true) is its last call; closing disposes it.
 */
import common.SimpleGridBagLayout;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.Constants;
import utils.IconFactory;

/**
 * 
 * About of NEOPROP2 GUI.
 *
 */
public class AboutDialog extends JDialog {

	/**
	 * 
	 * About of NEOPROP2 GUI.
	 *
	 */
	public AboutDialog() {
		super(Neoprop.getGuiInstance(), "About NEOPROP2", true);
		
		SimpleGridBagLayout layout = new SimpleGridBagLayout();
		JPanel contentPane = new JPanel(layout);
		contentPane.setBackground(Color.WHITE);

		JLabel label = new JLabel(IconFactory.neopropgui256Icon);
		// The trailing 17, 10 and 2 sit where other callers pass GridBagConstraints anchor and
		// fill values, matching WEST, CENTER and HORIZONTAL.
		contentPane.add(label, layout.firstGrid(Constants.INFO_GRID, new int[] {
				Constants.INSET_FIRST_TOP, Constants.INSET_LEFT_LABEL - 2, 0, Constants.INSET_RIGHT },
				Constants.INFO_WEIGHT, 17, 2));

		JLabel release = new JLabel(
				"<html><div style='text-align: center;'><span style='font-size:15pt ; font-weight: bold;'>Release 2.1</span></div></html>");
		release.setHorizontalAlignment(JLabel.CENTER);
		contentPane.add(release, layout.newGridY(Constants.INFO_GRID, new int[] { 0, 8,
				20, 8 }, Constants.INFO_WEIGHT, 10, 2));

		contentPane
				.add(new JLabel(
						"<html><center>NEOPROP2 is the follow-up and extension activity of the NEOPROP tool.<br>This software was developed by Sample Software Ltd<br>under the Example Agency Contract No. 0000/0000.</center></html>"),
						layout.newGridY(Constants.INFO_GRID, new int[] { 15, 8, 12, 8 },
								Constants.INFO_WEIGHT, 10, 2));

		contentPane
				.add(new JLabel(IconFactory.esaLogoIcon), layout.newGridY(Constants.LABEL_GRID,
						new int[] { 5, 8, 10, 3 }, Constants.LABEL_WEIGHT_H, 10, 2));
		// Added with nextGridX right after the logo placed with newGridY, so the two logos share
		// one row.
		contentPane.add(new JLabel(IconFactory.astosLogoIcon), layout.nextGridX(Constants.LABEL_GRID,
				new int[] { 5, 3, 10, 8 }, Constants.LABEL_WEIGHT_H, 10, 2));


		contentPane
				.add(new JLabel(
						"<html><div style='text-align: center;'><span style='font-size:9pt'>HORIZONS, NEODyS, MPC and Sentry are trademarks or registered trademarks<br>of the owners.</span></div></html>"),
						layout.newGridY(Constants.INFO_GRID, new int[] { 12, 8, 12, 8 },
								Constants.INFO_WEIGHT, 10, 2));

		setResizable(false);
		setContentPane(contentPane);
		setIconImage(IconFactory.neopropguiIcon.getImage());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack must run before setLocationRelativeTo so the final size is known when the dialog is
		// centred on the main window.
		pack();
		setLocationRelativeTo(Neoprop.getGuiInstance());
		setVisible(true);
	}
}

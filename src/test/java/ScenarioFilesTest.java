/*
 * Drives the scenario-file features through the program's menus and buttons: start with a saved
 * window size and recent list, Open and the recent menu, Save and Reload, Backup, files handed to
 * the desktop, BorderPanel, About, relative folders and error messages. Scenarios are built with
 * GuiTestSupport.scenario in the test's temp folder and loaded through load or the Open chooser.
 * Tests that need another user.prop folder set it and call restart, then reassign gui and frame.
 * Later tests get that restarted program through the shared instance.
 */
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import common.BorderPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1, 3, 4, 5, 6, 15 and 16: start, Open, recent list, Save, Reload, Backup, Edit, folder, Help, About. */
class ScenarioFilesTest extends GuiTestCase {

	/**
	 * getItem returns null for separators, hence the null check; items are matched by their
	 * tooltip, which holds the full path.
	 */
	private JMenuItem recentItem(String path) {
		JMenu menu = GuiTestSupport.get(gui, "menuFile");
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && path.equals(menu.getItem(i).getToolTipText())) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	@Test
	void startRestoresWindowSizeAndRecentScenariosWrittenOnClose() throws Exception {
		File a = GuiTestSupport.scenario(tmp, "A", "2004 MN4");
		File b = GuiTestSupport.scenario(tmp, "B", "433");
		Path userProp = Files.createDirectories(tmp.resolve("user"));
		System.setProperty("user.prop", userProp.toString());
		// A header line, 910 730 checked below as the frame size, then A as the scenario to open
		// at start.
		GuiTestSupport.write(userProp.resolve("properties.dat"), "#header\n910 730\n" + a + "\n");
		gui = GuiTestSupport.restart();
		frame = GuiTestSupport.get(gui, "guiFrame");
		assertTrue(frame.isShowing());
		assertEquals(910, frame.getWidth());
		assertEquals(730, frame.getHeight());
		assertTrue(frame.getTitle().endsWith(a.getAbsolutePath()));

		load(b);
		SecurityManager old = System.getSecurityManager();
		// checkExit throws, so System.exit at the end of closing cannot end the test JVM; every
		// other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit kept for the test");
			}
			@Override
			public void checkPermission(java.security.Permission perm) {}
		});
		try {
			GuiTestSupport.onEdt(() -> {
				try {
					// Dispatched on the event thread, so the close handler writes properties.dat
					// before the exception is caught here.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException expected) {
					// the program would end here
				}
			});
		} finally {
			// The old manager is restored even if dispatching fails.
			System.setSecurityManager(old);
		}
		String saved = GuiTestSupport.read(userProp.resolve("properties.dat"));
		assertTrue(saved.contains("910 730"), saved);
		// B, loaded last, must be listed before A.
		assertTrue(saved.indexOf(b.getAbsolutePath()) < saved.indexOf(a.getAbsolutePath()), saved);

		// A new start must open B and keep A in the recent menu.
		gui = GuiTestSupport.restart();
		frame = GuiTestSupport.get(gui, "guiFrame");
		assertTrue(frame.getTitle().endsWith(b.getAbsolutePath()));
		assertTrue(recentItem(a.getAbsolutePath()) != null);
	}

	@Test
	void openThenRecentMenuSwitchesScenario() throws Exception {
		File a = GuiTestSupport.scenario(tmp, "A", "2004 MN4");
		File b = GuiTestSupport.scenario(tmp, "B", "433");
		GuiTestSupport.click(gui, "open");
		GuiTestSupport.choose(a);
		GuiTestSupport.waitUntil("A opened", () -> frame.getTitle().endsWith(a.getAbsolutePath()), 10000);
		// The asteroid id and folder are taken from the chosen file.
		assertEquals("2004 MN4", gui.getAsteroidID());
		assertEquals(a.getParent(), gui.getTestCaseFolder());

		GuiTestSupport.click(gui, "open");
		GuiTestSupport.choose(b);
		GuiTestSupport.waitUntil("B opened", () -> frame.getTitle().endsWith(b.getAbsolutePath()), 10000);
		JMenuItem recentA = recentItem(a.getAbsolutePath());
		assertTrue(recentA != null);
		// The title is checked right after the invokeAndWait, so the switch must be complete
		// within the click itself.
		GuiTestSupport.onEdt(recentA::doClick);
		assertTrue(frame.getTitle().endsWith(a.getAbsolutePath()));
		assertEquals("2004 MN4", gui.getAsteroidID());
	}

	@Test
	void saveThenReloadRestoresSettings() throws Exception {
		File a = GuiTestSupport.scenario(tmp, "A", "2004 MN4");
		load(a);
		JCheckBox vas = GuiTestSupport.get(GuiTestSupport.get(gui, "analyticalModule"), "vasToCompute");
		JTextField log = GuiTestSupport.get(GuiTestSupport.get(gui, "analyticalModule"), "logFile");
		// Both values are changed, saved, changed again and must come back through Reload.
		GuiTestSupport.onEdt(() -> {
			vas.setSelected(true);
			log.setText("moid_run2.txt");
		});
		GuiTestSupport.click(gui, "save");
		// Polled in the .neoprop text because the click is only queued.
		GuiTestSupport.waitUntil("saved", () -> {
			try {
				return GuiTestSupport.read(a.toPath()).contains("moid_run2.txt");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000);
		GuiTestSupport.onEdt(() -> {
			vas.setSelected(false);
			log.setText("other.txt");
		});
		GuiTestSupport.click(gui, "reload");
		GuiTestSupport.waitUntil("reloaded", () -> "moid_run2.txt".equals(log.getText()), 10000);
		assertTrue(vas.isSelected());

		// an ID with a slash: Reload reads the file that Save names with an underscore
		Path comet = Files.createDirectories(tmp.resolve("C"));
		File c = comet.resolve("P_2010 A2.neoprop").toFile();
		GuiTestSupport.write(c.toPath(), comet + "\nP/2010 A2\ntrue\n2460000.5\nfalse\nfalse\nmoid_comet.txt\nfalse\n");
		load(c);
		GuiTestSupport.onEdt(() -> log.setText("other.txt"));
		GuiTestSupport.click(gui, "reload");
		// The log field returning to moid_comet.txt shows that Reload read this file.
		GuiTestSupport.waitUntil("comet reloaded", () -> "moid_comet.txt".equals(log.getText()), 10000);
	}

	@Test
	void backupCopiesOutputWithAndWithoutConfiguration() throws Exception {
		File a = GuiTestSupport.scenario(tmp, "A", "2004 MN4");
		Path output = a.toPath().resolveSibling("output");
		GuiTestSupport.write(output.resolve("2004_MN4.ci"), "ci\n");
		load(a);

		// A plain backup copies the output files only; with the box checked the .conf and .xml
		// from input are copied too.
		backup("plain", false);
		assertTrue(Files.exists(output.resolve("plain/2004_MN4.ci")));
		assertFalse(Files.exists(output.resolve("plain/2004_MN4.conf")));

		backup("withConf", true);
		assertTrue(Files.exists(output.resolve("withConf/2004_MN4.ci")));
		assertTrue(Files.exists(output.resolve("withConf/2004_MN4.conf")));
		assertTrue(Files.exists(output.resolve("withConf/2004_MN4.xml")));
	}

	private void backup(String name, boolean conf) throws Exception {
		GuiTestSupport.click(gui, "backup");
		// Fills the dialog's first text field and first checkbox, then presses its default button;
		// the closing onEdt lets work queued by the close finish before the files are checked.
		Dialog d = GuiTestSupport.dialog("backup", 10000);
		GuiTestSupport.onEdt(() -> {
			GuiTestSupport.find(d, JTextField.class).setText(name);
			GuiTestSupport.find(d, JCheckBox.class).setSelected(conf);
			((javax.swing.JDialog) d).getRootPane().getDefaultButton().doClick();
		});
		GuiTestSupport.waitUntil("backup " + name, () -> !d.isShowing(), 10000);
		GuiTestSupport.onEdt(() -> {});
	}

	@Test
	void editFolderAndHelpReachTheDesktop() throws Exception {
		File a = GuiTestSupport.scenario(tmp, "A", "2004 MN4");
		load(a);
		// Each click must make the program hand a path to the desktop, which shows up in OPENED;
		// the numerical box is clicked first because its Edit button is used next.
		GuiTestSupport.click(GuiTestSupport.get(gui, "analyticalModule"), "editConfFile");
		GuiTestSupport.assertOpened(a.toPath().resolveSibling("input/2004_MN4.conf").toFile());
		GuiTestSupport.click(gui, "checkBoxNumerical");
		GuiTestSupport.click(GuiTestSupport.get(gui, "numericalModule"), "editXMLFile");
		GuiTestSupport.assertOpened(a.toPath().resolveSibling("input/2004_MN4.xml").toFile());
		GuiTestSupport.click(gui, "goToFolder");
		GuiTestSupport.assertOpened(a.getParentFile());
		GuiTestSupport.click(gui, "help");
		// Help must open the manual PDF copied from the project's doc folder into the home.
		GuiTestSupport.assertOpened(GuiTestSupport.HOME.resolve("doc/NEOPROP2_SUM.pdf").toFile());
		GuiTestSupport.assertNoDialog(500);
	}

	@Test
	void borderPanelEnablesReplacesItsContentAndKeepsItsTitle() throws Exception {
		// Runs on the event thread; a failed assertion inside reaches the test wrapped in
		// invokeAndWait's InvocationTargetException.
		GuiTestSupport.onEdt(() -> {
			JCheckBox title = new JCheckBox("Module", true);
			BorderPanel panel = new BorderPanel(title, new JPanel());
			panel.setEnabled(false);
			assertFalse(panel.getContentPane().isEnabled());
			panel.setEnabled(true);
			assertTrue(panel.getContentPane().isEnabled());
			JPanel content = new JPanel();
			panel.setContentPane(content);
			assertSame(panel, content.getParent());
			panel.reactivateBorderPanel();
			// After reactivateBorderPanel the title box must sit two levels below the panel.
			assertSame(panel, title.getParent().getParent());
		});
	}

	@Test
	void aboutShowsAndCloses() throws Exception {
		GuiTestSupport.click(gui, "about");
		Dialog d = GuiTestSupport.dialog("About NEOPROP2", 10000);
		GuiTestSupport.onEdt(d::dispose);
		GuiTestSupport.waitUntil("about closed", () -> !d.isShowing(), 5000);
	}

	@Test
	void relativeFolderResolvesAgainstWorkingDirectory() throws Exception {
		// nanoTime gives a new folder name each run, since the home outlives the tests.
		String name = "rel" + System.nanoTime();
		Path folder = GuiTestSupport.HOME.resolve("Test_cases/" + name);
		File a = GuiTestSupport.scenario(GuiTestSupport.HOME.resolve("Test_cases"), name, "433");
		// The folder line is relative: from the working directory home/bin, ./../Test_cases/<name>
		// leads to the same folder, compared canonically.
		GuiTestSupport.write(a.toPath(), "./../Test_cases/" + name + "\n433\ntrue\n0.0\nfalse\nfalse\nmoid.txt\nfalse\n");
		load(a);
		assertEquals(folder.toFile().getCanonicalPath(), new File(gui.getTestCaseFolder()).getCanonicalPath());
	}

	@Test
	void errorPaths() throws Exception {
		// no scenario loaded: Save writes nothing
		System.setProperty("user.prop", Files.createDirectories(tmp.resolve("empty")).toString());
		gui = GuiTestSupport.restart();
		frame = GuiTestSupport.get(gui, "guiFrame");
		GuiTestSupport.click(gui, "save");
		GuiTestSupport.assertNoDialog(300);
		// Both the working directory and the file system root are checked for a stray .neoprop.
		assertFalse(new File(".neoprop").exists());
		assertFalse(new File("/.neoprop").exists());

		// a chosen file without the .neoprop extension
		File noExtension = tmp.resolve("scenario").toFile();
		GuiTestSupport.write(noExtension.toPath(), "x\n");
		GuiTestSupport.click(gui, "open");
		GuiTestSupport.choose(noExtension);
		// Open must reject the file with a message box, closed with OK.
		assertTrue(GuiTestSupport.dismiss().contains("does not have an acceptable format"));

		// a numerical block that misses its last lines
		File cut = GuiTestSupport.scenario(tmp, "cut", "433");
		GuiTestSupport.write(cut.toPath(), cut.getParent() + "\n433\nfalse\ntrue\n2050 1 1 TT\ntrue\n");
		// Queued directly; dismissUntil closes boxes until the title shows the file, and exactly
		// two must appear, the first about the numerical inputs.
		GuiTestSupport.callLater(gui, "loadAction", cut);
		List<String> messages = GuiTestSupport.dismissUntil(() -> frame.getTitle().endsWith(cut.getAbsolutePath()), 10000);
		assertTrue(messages.size() == 2 && messages.get(0).contains("missing inputs (numerical module)"), messages.toString());

		// the scenario folder went away before Reload
		File a = GuiTestSupport.scenario(tmp, "gone", "433");
		load(a);
		// Deleting the folder after loading makes Reload report that it does not exist.
		common.FileTools.deleteFolder(a.getParentFile());
		GuiTestSupport.click(gui, "reload");
		assertTrue(GuiTestSupport.answer(JOptionPane.OK_OPTION).contains("does not exist"));
	}
}

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import common.FileChooserTextField;
import common.LogPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 2, 12, 13 and 14 against the web stand-in: New, the comparison report, the Links menus, Update libraries. */
class WebServicesTest extends GuiTestCase {

	/** Fills the New dialog as a user types, and returns it with Create's state. */
	private Dialog newDialog(String name, String path, String id) throws Exception {
		GuiTestSupport.click(gui, "newI");
		Dialog d = GuiTestSupport.dialog("New Scenario", 10000);
		JTextField nameField = GuiTestSupport.get(d, "scenarioName");
		JTextField idField = GuiTestSupport.get(d, "neoID");
		FileChooserTextField pathField = GuiTestSupport.get(d, "scenarioPath");
		// Swing components are changed on the event thread only.
		GuiTestSupport.onEdt(() -> {
			nameField.setText(name);
			// With null, the folder field keeps what the dialog put there; every test that passes
			// null expects the scenario under HOME/Test_cases.
			if (path != null) {
				pathField.setText(path);
			}
			idField.setText(id);
			// setText fires no key events, so a key release is posted to the ID field; any key
			// listener that re-checks the fields then runs as it would after typing, and Create's
			// enabled state matches the values set above.
			idField.dispatchEvent(new KeyEvent(idField, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
		});
		return d;
	}

	/** Presses Create and answers every message until the condition holds; returns the messages. */
	private List<String> create(Dialog d, BooleanSupplier done) throws Exception {
		JButton create = GuiTestSupport.get(d, "createButton");
		assertTrue(create.isEnabled());
		// An empty task queued behind the key release from newDialog, so that event is handled
		// before Create is pressed.
		GuiTestSupport.onEdt(() -> {});
		// invokeLater, not a waiting call: Create may open modal message boxes that hold the event
		// thread's task until answered, and the test thread must stay free to answer them.
		javax.swing.SwingUtilities.invokeLater(create::doClick);
		List<String> messages = GuiTestSupport.dismissUntil(done, 30000);
		// The wait can also end by timeout, so the condition is checked again, with the collected
		// messages in the failure text.
		assertTrue(done.getAsBoolean(), "scenario not created: " + messages);
		return messages;
	}

	@Test
	void newScenarioForAnAsteroidWithRadarObservations() throws Exception {
		// nanoTime makes the scenario folder new on every run, so files left by an earlier run
		// cannot satisfy the checks.
		String name = "MN4_" + System.nanoTime();
		Path folder = GuiTestSupport.HOME.resolve("Test_cases").resolve(name);
		Dialog d = newDialog(name, null, "2004 MN4");
		// The scenario file keeps the space of the ID, while the input files below use an
		// underscore instead.
		List<String> messages = create(d, () -> frame.getTitle().endsWith("/Test_cases/" + name + "/2004 MN4.neoprop"));
		assertTrue(messages.toString().contains("absolute magnitude has been set to 19.09"), messages.toString());
		assertTrue(messages.toString().contains("10 optical and 3 radar observations"), messages.toString());
		Path input = folder.resolve("input");
		String conf = GuiTestSupport.read(input.resolve("2004_MN4.conf"));
		assertTrue(conf.contains("neo.magnitude= 19.09") && conf.contains("neo.mass= "), conf);
		String xml = GuiTestSupport.read(input.resolve("2004_MN4.xml"));
		assertTrue(xml.contains("<Absolute_Magnitude>19.09</Absolute_Magnitude>") && !xml.contains("<Mass>0.0</Mass>"), xml);
		// The files hold one line per observation, so their counts must match the 10 and 3
		// reported in the message.
		assertEquals(10, Files.readAllLines(input.resolve("2004_MN4.obs")).size());
		assertEquals(3, Files.readAllLines(input.resolve("2004_MN4.rad")).size());
		assertTrue(Files.isDirectory(folder.resolve("output")));
		assertEquals("2004 MN4", gui.getAsteroidID());
	}

	@Test
	void newScenarioForAComet() throws Exception {
		String name = "comet_" + System.nanoTime();
		Path folder = GuiTestSupport.HOME.resolve("Test_cases").resolve(name);
		Dialog d = newDialog(name, null, "P/2010 A2");
		// The slash of P/2010 A2 becomes an underscore, in the scenario file name and in the input
		// file names alike.
		List<String> messages = create(d, () -> frame.getTitle().endsWith("/Test_cases/" + name + "/P_2010 A2.neoprop"));
		assertTrue(messages.toString().contains("dimension of a comet cannot be downloaded"), messages.toString());
		assertTrue(messages.toString().contains("3 optical and 0 radar observations"), messages.toString());
		String conf = GuiTestSupport.read(folder.resolve("input/P_2010_A2.conf"));
		assertTrue(conf.contains("gauss.is_neo_check= F") && conf.contains("lls.constrain_solution= F"), conf);
		assertEquals(3, Files.readAllLines(folder.resolve("input/P_2010_A2.obs")).size());
	}

	@Test
	void newScenarioKeepsAShortObservationLine() throws Exception {
		Path store = GuiTestSupport.HOME.resolve("stubs/objects.txt");
		// The store file outlives the run, so the record is appended only once. Its second obs
		// line has nothing after the key, which the object store reads as an empty observation.
		if (!GuiTestSupport.read(store).contains("2019 XB1")) {
			GuiTestSupport.write(store, GuiTestSupport.read(store) + "\nobject\nnumber \ndesignation 2019 XB1\nepoch 2461000.5\n"
					+ "elements 1.1 0.1 2.0 10.0 20.0 30.0\nH 21.5\ndiameter 0.2\nmoid 0.01\nobs " + ModulesTest.OBS[0] + "\nobs \nend\n");
		}
		String name = "XB1_" + System.nanoTime();
		Dialog d = newDialog(name, null, "2019 XB1");
		List<String> messages = create(d, () -> frame.getTitle().endsWith("/Test_cases/" + name + "/2019 XB1.neoprop"));
		// The full line and the empty one are both kept, which gives 2.
		assertTrue(messages.toString().contains("2 optical and 0 radar observations"), messages.toString());
	}

	@Test
	void sentryTimeJustAfterMidnightAndCopyOntoALongerFile() throws Exception {
		// A time one minute after midnight must stay on 14 April; the prefix leaves the last
		// minute digit open.
		assertTrue(ObsUtilities.dateToString(ObsUtilities.getDateFromSentryString("2029-Apr-14 00:01")).startsWith("14-04-2029 00:0"));
		Path source = tmp.resolve("template.conf");
		Path dest = tmp.resolve("copy.conf");
		GuiTestSupport.write(source, "short\n");
		GuiTestSupport.write(dest, "a much longer old content\n");
		// The destination starts longer than the source, so the exact match shows that no tail of
		// the old content is left.
		ObsUtilities.copyFile(source.toFile(), dest.toFile());
		assertEquals("short\n", GuiTestSupport.read(dest));
	}

	@Test
	void newDialogRefusesEmptyOrWrongFieldsAndUnknownObjects() throws Exception {
		Dialog d = newDialog("", null, "2004 MN4");
		assertFalse(((JButton) GuiTestSupport.get(d, "createButton")).isEnabled(), "empty name");
		// Each refused dialog is disposed before the next one opens, so only one New dialog is
		// open at a time.
		GuiTestSupport.onEdt(d::dispose);
		d = newDialog("x", tmp.resolve("missing").toString(), "2004 MN4");
		assertFalse(((JButton) GuiTestSupport.get(d, "createButton")).isEnabled(), "folder that does not exist");
		GuiTestSupport.onEdt(d::dispose);

		String name = "unknown_" + System.nanoTime();
		Path folder = GuiTestSupport.HOME.resolve("Test_cases").resolve(name);
		d = newDialog(name, null, "1999 ZZ9");
		List<String> messages = create(d, () -> frame.getTitle().endsWith("/Test_cases/" + name + "/1999 ZZ9.neoprop"));
		assertTrue(messages.toString().contains("not possible to get the dimension from NEODyS"), messages.toString());
		assertTrue(messages.toString().contains("not possible to download the observations from MPC"), messages.toString());
		assertFalse(Files.exists(folder.resolve("input/1999_ZZ9.obs")));
	}

	@Test
	void comparisonReportAgainstNeodysAndSentry() throws Exception {
		File scenario = GuiTestSupport.scenario(tmp, "MN4", "2004 MN4", ModulesTest.OBS);
		load(scenario);
		Path output = scenario.toPath().resolveSibling("output");
		GuiTestSupport.write(output.resolve("2004_MN4.equ"), "x\nJD 2461000.5 TDB\nEQU 0.922428 -0.0939724662 0.1668620916 -0.0118412274 -0.0266518968 4.7252398397\n");
		GuiTestSupport.write(output.resolve("2004_MN4.ci"), "x\n2461000.5 TDB\n0.922428 0.191504 3.341 203.9552 126.6577 300.1234\nMOID\n0.000256\n");
		GuiTestSupport.write(output.resolve("2004_MN4_nominal_trajectory_complete.txt"), "trajectory\n");
		GuiTestSupport.write(output.resolve("2004_MN4_close_approaches_complete.txt"),
				"Time period of analysis: 01-01-2025 00:00:00.0000 - 01-01-2070 00:00:00.0000\n"
				+ "Minimum recorded close approach distance: 0.05 AU\n\n"
				+ "Nominal close approaches\n13-04-2029 21:46:00.0000 TDB  distance: 38100.0 km  to Earth\n\n"
				+ "Earth impactors\n12-04-2068 06:27:00.0000 TDB  distance: 4300.0 km  to Earth\n"
				+ "13-04-2066 11:02:00.0000 TDB  distance: 5800.0 km  to Earth\n\n"
				+ "Risk assessment #1\nImpact probability: 2.0e-06 [-]\nPalermo scale: -2.9\nTorino scale: 0\n");
		GuiTestSupport.click(gui, "reportButton");
		LogPane logPane = GuiTestSupport.get(gui, "logPane");
		GuiTestSupport.waitUntil("report", logPane::isHTMLdisplayed, 30000);
		// The report must be produced without any message box.
		GuiTestSupport.assertNoDialog(300);
		// Runs of whitespace collapse to one space, so phrases split over HTML lines still match.
		String report = logPane.getText().replaceAll("\\s+", " ");
		assertTrue(report.contains("NEODyS reference orbital files successfully downloaded"), report);
		assertTrue(report.contains("NEODyS Optical observations (Discarded) 10 (1) - Radar observations (Discarded) 3 (0)"), report);
		assertTrue(report.contains("NEODyS MOID: </i>0.000256"), report);
		assertTrue(report.contains("Sentry Optical observations 10 - Radar observations 3"), report);
		assertTrue(report.contains("Sentry Keplerian elements"), report);
		String impactors = report.substring(report.lastIndexOf("NEODyS</b> Earth virtual impactors"));
		assertTrue(impactors.contains("4.2") && impactors.contains("E03"), "distances in km: " + impactors);
		String sentry = report.substring(report.lastIndexOf("Sentry</b> Earth virtual impactors"));
		assertTrue(sentry.contains("12-04-2068") && sentry.contains("13-04-2066") && sentry.contains("5.1E-09"), sentry);
		assertFalse(sentry.contains("E00 </td>"), "not 1000 times too small: " + sentry);
	}

	@Test
	void comparisonReportForAnUnknownObject() throws Exception {
		File scenario = GuiTestSupport.scenario(tmp, "ZZ9", "1999 ZZ9", ModulesTest.OBS);
		load(scenario);
		LogPane logPane = GuiTestSupport.get(gui, "logPane");
		// The log is cleared first, so the wait below and the text read after it concern this
		// report only.
		GuiTestSupport.onEdt(() -> logPane.setText(""));
		GuiTestSupport.click(gui, "reportButton");
		List<String> messages = GuiTestSupport.dismissUntil(logPane::isHTMLdisplayed, 30000);
		String report = logPane.getText().replaceAll("\\s+", " ");
		assertTrue(messages.toString().contains("1999ZZ9.eq0"), messages.toString());
		assertTrue(report.contains("comparison with NEODyS will <b>NOT</b> be performed"), report);
		assertTrue(report.contains("comparison with Sentry will <b>NOT</b> be performed"), report);
	}

	@Test
	void perObjectLinksFollowTheRiskLists() throws Exception {
		JMenuItem neodysRisk = GuiTestSupport.get(gui, "neodysNEORisk");
		JMenuItem sentryRisk = GuiTestSupport.get(gui, "sentryNEORisk");
		File risky = GuiTestSupport.scenario(tmp, "MN4", "2004 MN4");
		GuiTestSupport.callLater(gui, "loadAction", risky);
		GuiTestSupport.waitUntil("risk links on", () -> neodysRisk.isEnabled() && sentryRisk.isEnabled(), 15000);
		assertEquals("http://neo.jpl.nasa.gov/risks/2004mn4.html", sentryRisk.getToolTipText());
		// the browser is a host: where the platform has none, Desktop refuses the browse action itself
		try {
			// An exception thrown by the click on the event thread comes back wrapped in
			// InvocationTargetException, which the catch below accepts only for an unsupported
			// browse action.
			GuiTestSupport.onEdt(sentryRisk::doClick);
			GuiTestSupport.waitUntil("page opened", () -> {
				try {
					// An IOException here only means the file could not be read yet, so polling
					// goes on.
					return Files.exists(GuiTestSupport.OPENED) && GuiTestSupport.read(GuiTestSupport.OPENED).contains(sentryRisk.getToolTipText());
				} catch (java.io.IOException e) {
					return false;
				}
			}, 10000);
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(e.getCause() instanceof UnsupportedOperationException && e.getCause().getMessage().contains("BROWSE"), e.toString());
		}

		File safe = GuiTestSupport.scenario(tmp, "Eros", "433");
		GuiTestSupport.callLater(gui, "loadAction", safe);
		GuiTestSupport.waitUntil("risk links off", () -> !neodysRisk.isEnabled() && !sentryRisk.isEnabled(), 15000);
		assertTrue(((JMenuItem) GuiTestSupport.get(gui, "neodysNEO")).isEnabled());
	}

	@Test
	void updateLibrariesDownloadsItsFilesAndStops() throws Exception {
		Path lib = new File(gui.getLibFolderPath()).toPath();
		Files.createDirectories(lib);
		// Deleting the files first means that any file present afterwards was downloaded by this
		// run.
		String[] names = {"tmp_astorb.dat.gz", "tmp_OBSCODE.dat", "tmp_leapSeconds.txt", "tmp_ET-UT.dat", "tmp_eopc04.62-now"};
		for (String n : names) {
			Files.deleteIfExists(lib.resolve(n));
		}
		JMenu menuLib = GuiTestSupport.get(gui, "menuLib");
		JMenuItem item = GuiTestSupport.get(gui, "updateLibs");
		assertTrue(List.of(menuLib.getMenuComponents()).contains(item), "Update libraries is in its menu");
		// invokeLater, so that a modal dialog opened by the item cannot hold the test thread.
		javax.swing.SwingUtilities.invokeLater(item::doClick);
		Dialog d = GuiTestSupport.dialog("Update libraries", 10000);
		JButton run = GuiTestSupport.get(d, "runButton");
		JButton stop = GuiTestSupport.get(d, "stopButton");
		LogPane log = GuiTestSupport.get(d, "logPane");

		GuiTestSupport.onEdt(run::doClick);
		GuiTestSupport.waitUntil("downloaded", () -> run.isEnabled() && Files.exists(lib.resolve(names[4])), 30000);
		for (String n : names) {
			assertTrue(Files.size(lib.resolve(n)) > 0, n);
		}
		assertTrue(GuiTestSupport.read(lib.resolve("tmp_leapSeconds.txt")).contains("TAI-UTC"));
		assertTrue(GuiTestSupport.read(lib.resolve("tmp_ET-UT.dat")).contains("69.36"));

		// closing during a download asks first; "No" keeps the dialog
		GuiTestSupport.onEdt(run::doClick);
		javax.swing.SwingUtilities.invokeLater(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertTrue(GuiTestSupport.answer(JOptionPane.NO_OPTION).contains("cancel the update"));
		assertTrue(d.isShowing());
		GuiTestSupport.onEdt(stop::doClick);
		// No wait follows Stop: Run must be enabled and the log line present as soon as the click
		// returns.
		assertTrue(run.isEnabled() && log.getText().contains("Stopped."));

		// a failed download: nothing is written and the run ends
		for (String n : names) {
			Files.deleteIfExists(lib.resolve(n));
		}
		String port = System.getProperty("http.proxyPort");
		// Try-with-resources closes the server socket at once, freeing a port where nothing
		// listens. Both proxy ports point there, so every request fails to connect.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("ftp.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			GuiTestSupport.onEdt(run::doClick);
			GuiTestSupport.waitUntil("failed run ends", run::isEnabled, 30000);
			for (String n : names) {
				// An empty file is allowed; only a non-empty one fails the check.
				assertFalse(Files.exists(lib.resolve(n)) && Files.size(lib.resolve(n)) > 0, n);
			}
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("ftp.proxyPort", port);
		}
		// With no download running, closing asks nothing and the dialog goes away.
		javax.swing.SwingUtilities.invokeLater(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		GuiTestSupport.waitUntil("closed", () -> !d.isShowing(), 5000);
	}
}

/*
 * Runs a fresh three-observation scenario for 2004 MN4 through the analytical and numerical
 * modules from the GUI, then checks the log pane and the files in output. Before each test the
 * scenario is written into the test's temp folder and loaded. Afterwards stopAction is queued and
 * the queue flushed, so no run carries over into the next test. A run is started by clicking
 * runButton and counts as finished once that button is enabled again. Settings are changed through
 * the modules' private widgets or the .conf text. A few tests check ProcessManager,
 * NiftyDecimalFormat and the log pane's hold, save and load on their own.
 */
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import common.LogPane;
import common.NiftyDecimalFormat;
import common.NumberField;
import common.ProcessManager;
import common.ProcessOwner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 7 to 11: the analytical and numerical runs through the module stand-ins, Stop, Pause, the log pane, Summary. */
class ModulesTest extends GuiTestCase {
	/**
	 * Fixed-column observation lines for the .obs file; the analytical test expects them reported
	 * as 3 with 1 discarded.
	 */
	static final String[] OBS = {
		"99942K04M04N  C2004 06 19.29478 13 03 53.27 -00 41 55.4          19.7 V      695",
		"99942K04M04N XC2004 12 20.45031 14 21 07.83 +12 26 49.0          19.0 R      691",
		"99942K04M04N  C2013 01 09.19811 10 52 40.03 -20 04 11.8          15.8 V      E12"};
	LogPane logPane;
	File scenario;
	Path output;

	@BeforeEach
	void loadScenario() throws Exception {
		logPane = GuiTestSupport.get(gui, "logPane");
		// Folder MN4 in the per-test temp folder, so each test starts with new input and an empty
		// output.
		scenario = GuiTestSupport.scenario(tmp, "MN4", "2004 MN4", OBS);
		// The output folder beside the .neoprop file, <tmp>/MN4/output.
		output = scenario.toPath().resolveSibling("output");
		load(scenario);
	}

	@AfterEach
	void stop() throws Exception {
		// The empty onEdt call that follows waits until stopAction has actually run.
		GuiTestSupport.callLater(gui, "stopAction");
		GuiTestSupport.onEdt(() -> {});
	}

	private String log() {
		try {
			// Offsets 0 to the current length cover the whole plain text; a BadLocationException
			// is rethrown unchecked.
			return logPane.getDocument().getText(0, logPane.getDocument().getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void select(String checkBox, boolean selected) throws Exception {
		JCheckBox box = GuiTestSupport.get(gui, checkBox);
		// doClick, unlike setSelected, also fires the box's action listeners, as a user toggle
		// would; it is skipped when the state already matches.
		if (box.isSelected() != selected) {
			GuiTestSupport.onEdt(box::doClick);
		}
	}

	private void runAndWait() throws Exception {
		GuiTestSupport.click(gui, "runButton");
		JButton run = GuiTestSupport.get(gui, "runButton");
		// Waiting first for the button to be disabled proves that the run began. Without it, the
		// enabled check could pass before the queued click had any effect.
		GuiTestSupport.waitUntil("run started", () -> !run.isEnabled(), 10000);
		GuiTestSupport.waitUntil("run finished", run::isEnabled, 60000);
	}

	private void vas(boolean compute, int number) throws Exception {
		Path conf = scenario.toPath().resolveSibling("input/2004_MN4.conf");
		// The replace only changes the file if it holds exactly va.number= 100 as copied from
		// doc/template.conf; otherwise the count stays as it was.
		GuiTestSupport.write(conf, GuiTestSupport.read(conf).replace("va.number= 100", "va.number= " + number));
		JCheckBox box = GuiTestSupport.get(GuiTestSupport.get(gui, "analyticalModule"), "vasToCompute");
		// setSelected, not doClick, so no action listener of the module runs.
		GuiTestSupport.onEdt(() -> box.setSelected(compute));
	}

	@Test
	void analyticalRunStreamsAndSavesItsLogAndCleansOldOutput() throws Exception {
		// A stale VA file written before the run checks that the old output is removed.
		GuiTestSupport.write(output.resolve("2004_MN4.va"), "old VA\n");
		runAndWait();
		assertTrue(log().contains("Optical observations: 3 (1 discarded)"), log());
		assertTrue(log().contains("NEOPROP_MOID finished"));
		assertTrue(GuiTestSupport.read(output.resolve("moid.txt")).contains("NEOPROP_MOID finished"));
		assertFalse(Files.exists(output.resolve("2004_MN4.va")), "clean output removes the old VAs");
		assertTrue(GuiTestSupport.read(output.resolve("2004_MN4.equ")).contains("JD 2456301.69811 TDB"));
	}

	@Test
	void numericalRunsCarryTheFinalEpochIntoTheXml() throws Exception {
		// Only the numerical module is on for this run.
		select("checkBoxAnalytical", false);
		select("checkBoxNumerical", true);
		Object numerical = GuiTestSupport.get(gui, "numericalModule");
		Path xml = scenario.toPath().resolveSibling("input/2004_MN4.xml");
		JSpinner year = GuiTestSupport.get(numerical, "year");
		JComboBox<?> standard = GuiTestSupport.get(numerical, "timeStandard");
		// Calendar year 2070 in UTC; the run must write both into the .xml and log the final epoch
		// as JD 2477112.5 UTC.
		GuiTestSupport.onEdt(() -> {
			year.setValue(2070);
			standard.setSelectedItem("UTC");
		});
		runAndWait();
		assertTrue(GuiTestSupport.read(xml).contains("<Year>2070</Year>"));
		assertTrue(GuiTestSupport.read(xml).contains("<Time_Standard>UTC</Time_Standard>"));
		assertTrue(log().contains("Final epoch: JD 2477112.5 UTC"), log());
		assertTrue(Files.exists(output.resolve("prop_fast.txt")));
		assertTrue(GuiTestSupport.read(output.resolve("2004_MN4_close_approaches_fast.txt")).contains("- 01-01-2070 00:00:00.0000"));
		// Save, switch to TT, then Reload; the saved UTC must come back, polled for because each
		// click is only queued.
		GuiTestSupport.click(gui, "save");
		GuiTestSupport.onEdt(() -> standard.setSelectedItem("TT"));
		GuiTestSupport.click(gui, "reload");
		GuiTestSupport.waitUntil("calendar date reloaded with its standard", () -> "UTC".equals(standard.getSelectedItem()), 10000);

		JComboBox<?> dateType = GuiTestSupport.get(numerical, "dateType");
		NumberField julian = GuiTestSupport.get(numerical, "julianDate");
		JCheckBox complete = GuiTestSupport.get(numerical, "completeAnalysis");
		GuiTestSupport.onEdt(() -> {
			// Index 1 is the Julian date input. doClick flips completeAnalysis from the state the
			// loaded scenario gave it, and the log must then show the complete propagation.
			dateType.setSelectedIndex(1);
			julian.setValue(2477000.5);
			standard.setSelectedItem("TDB");
			complete.doClick();
		});
		runAndWait();
		assertTrue(GuiTestSupport.read(xml).contains("<Julian_Date>2477000.5</Julian_Date>"));
		assertTrue(log().contains("NEOPROP_prop_complete (stand-in)"));
		assertTrue(log().contains("Final epoch: JD 2477000.5 TDB"), log());
		assertTrue(Files.exists(output.resolve("prop_complete.txt")));
	}

	@Test
	void bothModulesRunChained() throws Exception {
		// The analytical module stays as loaded and the numerical one is added. The fast run's
		// initial epoch must equal the epoch the analytical run writes to the .equ file, which
		// shows the hand-over.
		select("checkBoxNumerical", true);
		runAndWait();
		assertTrue(GuiTestSupport.read(output.resolve("moid.txt")).contains("NEOPROP_MOID finished"));
		String fast = GuiTestSupport.read(output.resolve("prop_fast.txt"));
		assertTrue(fast.contains("Initial epoch: JD 2456301.69811"), fast);
	}

	@Test
	void stopEndsTheRunWithoutSavingOrChaining() throws Exception {
		// 5000 VAs keep the analytical run going long enough to stop it midway, once VA 3 is
		// logged.
		vas(true, 5000);
		select("checkBoxNumerical", true);
		GuiTestSupport.click(gui, "runButton");
		GuiTestSupport.waitUntil("VAs running", () -> log().contains("VA 3 of 5000"), 20000);
		GuiTestSupport.click(gui, "stopButton");
		JButton run = GuiTestSupport.get(gui, "runButton");
		GuiTestSupport.waitUntil("stopped", run::isEnabled, 10000);
		// The pause gives any chained start or late write time to show before the files and log
		// are checked.
		Thread.sleep(500);
		assertFalse(Files.exists(output.resolve("moid.txt")));
		assertFalse(Files.exists(output.resolve("prop_fast.txt")));
		assertFalse(log().contains("NEOPROP_prop_fast"));
	}

	@Test
	void pauseHoldsTheRunAndClosingAsksFirst() throws Exception {
		vas(true, 5000);
		GuiTestSupport.click(gui, "runButton");
		GuiTestSupport.waitUntil("VAs running", () -> log().contains("VA 3 of 5000"), 20000);
		JToggleButton pause = GuiTestSupport.get(gui, "pauseButton");
		assertTrue(pause.isShowing() && pause.isEnabled());
		// Pause on the event thread and allow 300 ms for lines in flight; the length must then
		// stay fixed for 800 ms, and after a second click it must grow again.
		GuiTestSupport.onEdt(pause::doClick);
		Thread.sleep(300);
		int held = log().length();
		Thread.sleep(800);
		assertEquals(held, log().length());
		GuiTestSupport.onEdt(pause::doClick);
		GuiTestSupport.waitUntil("resumed", () -> log().length() > held, 10000);

		// Queued, not run with invokeAndWait, because the close opens a modal confirmation that
		// would block here.
		javax.swing.SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// Answering NO must leave the frame open and the run going, with Run still disabled.
		assertTrue(GuiTestSupport.answer(JOptionPane.NO_OPTION).contains("A process is currently running"));
		assertTrue(frame.isShowing());
		assertFalse(((JButton) GuiTestSupport.get(gui, "runButton")).isEnabled());
	}

	@Test
	void programStartedFromAFolderKeepsTheEnvironment() throws Exception {
		// Lines and the end arrive on the manager's threads, so a thread-safe list and a latch
		// hand them to the test thread.
		List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>();
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		ProcessManager manager = new ProcessManager();
		manager.setProcessOwner(new ProcessOwner() {
			public void addLine(ProcessManager pm, String line, int channel) {
				lines.add(line);
			}
			public void processTerminated(ProcessManager pm, int state) {
				done.countDown();
			}
		});
		// Runs with tmp as working directory; the only output line must be this JVM's PATH,
		// showing that the environment was passed on unchanged.
		manager.executeFromDir("printenv PATH", tmp.toString());
		// await returns false if the process has not terminated within 10 s.
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(List.of(System.getenv("PATH")), lines);
	}

	@Test
	void numberFieldFormatKeepsEveryDigitMeasuredAsFitting() {
		javax.swing.JLabel label = new javax.swing.JLabel();
		java.awt.FontMetrics fm = label.getFontMetrics(label.getFont());
		// One pixel wider than 1.23...E5; the assumption skips fonts in which a fourth digit would
		// fit or the plain number would be narrower, so exactly three digits fit.
		int width = fm.stringWidth("1.23...E5") + 1;
		org.junit.jupiter.api.Assumptions.assumeTrue(width < fm.stringWidth("1.234...E5") && width <= fm.stringWidth("123456.7"));
		assertEquals("1.23...E5", NiftyDecimalFormat.format(123456.7, width, fm, false));
	}

	@Test
	void logPaneClearHoldSaveAndLoad() throws Exception {
		GuiTestSupport.onEdt(() -> gui.addLine(null, "first line"));
		JToggleButton hold = GuiTestSupport.get(gui, "holdButton");
		// With hold on, a new line must leave the caret at 0, where it was put; with hold off, the
		// next line must move it to the document's end.
		GuiTestSupport.onEdt(() -> {
			hold.setSelected(true);
			logPane.setCaretPosition(0);
			gui.addLine(null, "held line");
		});
		assertEquals(0, logPane.getCaretPosition());
		GuiTestSupport.onEdt(() -> {
			hold.setSelected(false);
			gui.addLine(null, "last line");
		});
		assertEquals(logPane.getDocument().getLength(), logPane.getCaretPosition());

		File text = tmp.resolve("log.txt").toFile();
		// Save through the file chooser; the held line must be in the file too.
		GuiTestSupport.click(gui, "saveButton");
		GuiTestSupport.choose(text);
		GuiTestSupport.waitUntil("text saved", text::exists, 10000);
		assertTrue(GuiTestSupport.read(text.toPath()).contains("held line"));

		GuiTestSupport.click(gui, "cleanButton");
		GuiTestSupport.waitUntil("cleared", () -> log().isEmpty(), 5000);

		File html = tmp.resolve("report.html").toFile();
		GuiTestSupport.write(html.toPath(), "<html><body><b>Report body</b></body></html>\n");
		// An HTML file loaded from disk must switch the pane to HTML display.
		GuiTestSupport.click(gui, "loadButton");
		GuiTestSupport.choose(html);
		GuiTestSupport.waitUntil("html loaded", logPane::isHTMLdisplayed, 5000);
		assertTrue(logPane.getText().contains("Report body"));

		// Loading the text back and saving again must write plain text with nothing left of the
		// HTML report.
		GuiTestSupport.click(gui, "loadButton");
		GuiTestSupport.choose(text);
		GuiTestSupport.waitUntil("text loaded", () -> log().contains("held line"), 5000);
		File again = tmp.resolve("again.txt").toFile();
		GuiTestSupport.click(gui, "saveButton");
		GuiTestSupport.choose(again);
		GuiTestSupport.waitUntil("saved again", again::exists, 10000);
		String saved = GuiTestSupport.read(again.toPath());
		assertTrue(saved.contains("held line") && !saved.contains("Report body"), saved);
	}

	@Test
	void analyticalSettingsSaveAndReloadTheFinalEpoch() throws Exception {
		NumberField epoch = GuiTestSupport.get(GuiTestSupport.get(gui, "analyticalModule"), "finalEpoch");
		// The value is saved, zeroed and must return exactly on Reload, with no dialog shown.
		GuiTestSupport.onEdt(() -> epoch.setValue(2469807.5));
		GuiTestSupport.click(gui, "save");
		GuiTestSupport.onEdt(() -> epoch.setValue(0.));
		GuiTestSupport.click(gui, "reload");
		GuiTestSupport.waitUntil("reloaded", () -> epoch.getDoubleValue() == 2469807.5, 10000);
		GuiTestSupport.assertNoDialog(300);
	}

	@Test
	void summaryReportShowsTheFiguresOfTheOutputFiles() throws Exception {
		// A two-line radar file gives the radar count 2 (0) that the report must show.
		GuiTestSupport.write(scenario.toPath().resolveSibling("input/2004_MN4.rad"), "radar line 1\nradar line 2\n");
		vas(true, 3);
		select("checkBoxNumerical", true);
		Object numerical = GuiTestSupport.get(gui, "numericalModule");
		JSpinner year = GuiTestSupport.get(numerical, "year");
		JCheckBox complete = GuiTestSupport.get(numerical, "completeAnalysis");
		JComboBox<?> dateType = GuiTestSupport.get(numerical, "dateType");
		// Index 0 takes the calendar year, 2070. The report must show the fast module as Not run,
		// so flipping completeAnalysis is expected to select the complete run.
		GuiTestSupport.onEdt(() -> {
			dateType.setSelectedIndex(0);
			year.setValue(2070);
			complete.doClick();
		});
		runAndWait();
		GuiTestSupport.click(gui, "summaryButton");
		GuiTestSupport.waitUntil("summary", logPane::isHTMLdisplayed, 10000);
		// Runs of whitespace collapse to one space so phrases match across the HTML's line breaks.
		String report = logPane.getText().replaceAll("\\s+", " ");
		assertTrue(report.contains("Optical observations (Discarded) 3 (1) - Radar observations (Discarded) 2 (0)"), report);
		assertTrue(report.contains("0.922428"), report);
		assertTrue(report.contains("MOID: </i>0.000256"), report);
		assertTrue(report.contains("Virtual asteroids: </i>3"), report);
		assertTrue(report.contains("13-04-2029"), report);
		assertTrue(report.contains("12-04-2068") && report.contains("2.3"), report);
		assertTrue(report.contains("Fast Numerical Module</b> (Not run)"), report);
	}

	@Test
	void summaryParsingRulesAndMissingFiles() throws Exception {
		// no output at all: every module is "(Not run)"
		GuiTestSupport.click(gui, "summaryButton");
		GuiTestSupport.waitUntil("summary", logPane::isHTMLdisplayed, 10000);
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts every (Not run), even
		// one at the very end; 3 means no module has output.
		assertEquals(3, logPane.getText().split("\\(Not run\\)", -1).length - 1);

		// the equinoctial file alone (no .ci, .data): its elements, no MOID, no failure
		GuiTestSupport.write(output.resolve("2004_MN4.equ"), "header\nJD 2456301.5 TDB\nEQU 0.9224 -0.0939 0.1668 -0.0118 -0.0266 3.14159265\n");
		for (String mode : new String[] {"fast", "complete"}) {
			GuiTestSupport.write(output.resolve("2004_MN4_nominal_trajectory_" + mode + ".txt"), "trajectory\n");
		}
		// The period ends in 2040, so the 2051 approach lies outside it and must be dropped from
		// the fast section.
		GuiTestSupport.write(output.resolve("2004_MN4_close_approaches_fast.txt"),
				"Time period of analysis: 01-01-2020 00:00:00.0000 - 01-01-2040 00:00:00.0000\n"
				+ "Minimum recorded close approach distance: 0.05 AU\n\n"
				+ "Nominal close approaches\n"
				+ "13-04-2029 21:46:00.0000 TDB  distance: 38000.0 km  to Earth\n"
				+ "20-04-2051 02:15:00.0000 TDB  distance: 6133510.0 km  to Earth\n\n"
				+ "Earth impactors\n"
				+ "12-04-2030 06:27:00.0000 TDB  distance: 4200.0 km  to Earth\n\n"
				+ "Risk assessment #1\nImpact probability: 2.0e-06 [-]\nPalermo scale: -2.5\nTorino scale: 1\n"
				+ "Risk assessment #4\nImpact probability: 1.0e-03 [-]\nPalermo scale: 1.0\nTorino scale: 5\n");
		// No risk section here, which must show as Risk assessment not run.
		GuiTestSupport.write(output.resolve("2004_MN4_close_approaches_complete.txt"),
				"Time period of analysis: 01-01-2020 00:00:00.0000 - 01-01-2040 00:00:00.0000\n\n"
				+ "Nominal close approaches\n27-03-2036 01:03:00.0000 TDB  distance: 3096675.9 km  to Earth\n\n");
		// Emptied first so the new report is not mixed with the text of the previous one.
		GuiTestSupport.onEdt(() -> logPane.setText(""));
		GuiTestSupport.click(gui, "summaryButton");
		GuiTestSupport.waitUntil("summary", logPane::isHTMLdisplayed, 10000);
		GuiTestSupport.assertNoDialog(300);
		String report = logPane.getText().replaceAll("\\s+", " ");
		// The report is cut at the Fast Numerical and Complete Numerical headings, which must
		// appear in that order.
		String analytical = report.substring(0, report.indexOf("Fast Numerical"));
		String fast = report.substring(report.indexOf("Fast Numerical"), report.indexOf("Complete Numerical"));
		String complete = report.substring(report.indexOf("Complete Numerical"));
		assertTrue(analytical.contains("0.9224") && analytical.contains("180") && !analytical.contains("MOID"), analytical);
		assertTrue(fast.contains("13-04-2029") && !fast.contains("20-04-2051"), "a date outside the period is dropped: " + fast);
		assertTrue(complete.contains("27-03-2036") && complete.contains("Risk assessment not run"), complete);
	}
}

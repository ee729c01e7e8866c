/*
 * Base for the GUI tests: before each test it fetches the one shared program and its main frame by
 * reflection, and load queues the program's loadAction, then polls until the frame title ends with
 * the file's absolute path.
 */
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A test of the running program: its instance, its main window and a folder of the test's own. */
abstract class GuiTestCase {
	@TempDir
	Path tmp;
	Neoprop gui;
	JFrame frame;

	@BeforeEach
	void startProgram() throws Exception {
		gui = GuiTestSupport.start();
		frame = GuiTestSupport.get(gui, "guiFrame");
	}

	/** Loads a .neoprop file as Open and the recent list do, and waits until it is the current scenario. */
	void load(File neoprop) throws Exception {
		GuiTestSupport.callLater(gui, "loadAction", neoprop);
		GuiTestSupport.waitUntil("title of " + neoprop, () -> frame.getTitle().endsWith(neoprop.getAbsolutePath()), 10000);
	}
}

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
}

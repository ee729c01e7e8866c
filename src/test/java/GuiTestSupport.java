/*
 * Shared harness for the GUI tests: start lays out a program home under the neoprop.home folder,
 * launches the WebStandIn process as this JVM's HTTP and FTP proxy, points user.prop at a
 * temporary folder and starts the program once through main. restart disposes the frame and resets
 * the program's static instance field before calling main again, and later callers get the new
 * instance. Tests reach private fields and methods by reflection (get, callLater, click), which
 * queue work on the event thread. They then synchronize through waitUntil, which flushes that
 * queue before every poll. The dialog helpers find showing windows and close message boxes and
 * file choosers by setting their value or selection.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Lays out the home that the start script makes (target/test-home, the tests' working directory
 * is its bin), starts Neoprop through main and drives its windows the way a user would.
 */
final class GuiTestSupport {
	/**
	 * Read when the class initializes; Paths.get throws if the neoprop.home property is unset, so
	 * class initialization fails.
	 */
	static final Path HOME = Paths.get(System.getProperty("neoprop.home"));
	/**
	 * Two levels above the home: with the home at <project>/target/test-home this is <project>,
	 * where the doc and stubs folders are read from.
	 */
	static final Path ROOT = HOME.getParent().getParent();
	/**
	 * Record file that the desktop entry written by layOutHome appends each argument to, one per
	 * line; assertOpened searches it.
	 */
	static final Path OPENED = HOME.resolve("xdg/opened");
	/**
	 * One program per JVM, guarded by the class lock that the synchronized start and restart hold.
	 */
	private static Neoprop gui;

	private GuiTestSupport() {}

	/** The running program, started once for all test classes. */
	static synchronized Neoprop start() throws Exception {
		// Only the first call lays out the home and starts the proxy process; every later call,
		// from any test class, returns the running program.
		if (gui == null) {
			layOutHome();
			startWebStandIn();
			// A fresh properties folder, so window size and recent scenarios from earlier runs
			// cannot leak in; tests that need their own set the property again and call restart.
			System.setProperty("user.prop", Files.createTempDirectory("userprop").toString());
			restart();
		}
		return gui;
	}

	/** Ends the current instance and starts a new one through main, as a new start would. */
	static synchronized Neoprop restart() throws Exception {
		if (gui != null) {
			// invokeAndWait makes sure the old frame is disposed before main builds the next one.
			onEdt(() -> ((Window) get(gui, "guiFrame")).dispose());
		}
		// The static instance field is set to null before main runs, and whatever getInstance
		// returns afterwards is kept as the program.
		Field instance = Neoprop.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Neoprop.main(new String[0]);
		gui = Neoprop.getInstance();
		return gui;
	}

	/** Starts the web stand-in as the start script does and makes it this JVM's HTTP and FTP proxy. */
	private static void startWebStandIn() throws Exception {
		// The child JVM gets the objects store as a system property and the stubs folder as its
		// classpath; stderr is merged into stdout so one reader sees everything.
		Process web = new ProcessBuilder("java", "-Dstore=" + HOME.resolve("stubs/objects.txt"), "-cp", HOME.resolve("stubs").toString(), "WebStandIn")
				.redirectErrorStream(true).start();
		// The hook destroys the child when the test JVM exits, so it does not outlive the tests.
		Runtime.getRuntime().addShutdownHook(new Thread(web::destroy));
		java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(web.getInputStream()));
		// Blocks until the first line, which is used as the proxy port; if the process ends
		// without printing, readLine returns null and setProperty below throws a
		// NullPointerException.
		String port = out.readLine();
		// The rest of the output is drained on its own thread, so the child never stalls on a full
		// pipe.
		new Thread(() -> out.lines().forEach(l -> {})).start();
		// Sets http.proxyHost/Port and ftp.proxyHost/Port to the loopback address and the reported
		// port, so URL connections in this JVM go through the child.
		for (String protocol : new String[] {"http", "ftp"}) {
			System.setProperty(protocol + ".proxyHost", "127.0.0.1");
			System.setProperty(protocol + ".proxyPort", port);
		}
	}

	/**
	 * Builds the folders, copies the project's doc files in, runs the install script and writes a
	 * desktop entry plus mimeapps.list, so that desktop opens end up as lines in OPENED.
	 */
	private static void layOutHome() throws Exception {
		for (String dir : new String[] {"bin", "doc", "lib", "Test_cases", "xdg/applications"}) {
			Files.createDirectories(HOME.resolve(dir));
		}
		// REPLACE_EXISTING lets this run again over a home left by an earlier build.
		for (File f : ROOT.resolve("doc").toFile().listFiles()) {
			Files.copy(f.toPath(), HOME.resolve("doc").resolve(f.getName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// the module stand-ins, installed as the start script installs them
		Process install = new ProcessBuilder("bash", ROOT.resolve("stubs/install.sh").toString(), HOME.toString()).inheritIO().start();
		// A nonzero exit status fails the setup at once, before the program is started.
		if (install.waitFor() != 0) {
			fail("stubs/install.sh failed");
		}
		// The desktop's handler is a host: this one only records what it was asked to open.
		String types = "text/plain;inode/directory;application/pdf;application/xml;application/octet-stream;";
		// sh receives %u as $1 and appends it to OPENED, so every file, folder or http link handed
		// to the desktop becomes one line of that file.
		write(HOME.resolve("xdg/applications/host-open.desktop"), "[Desktop Entry]\nType=Application\nName=Host\n"
				+ "Exec=sh -c 'echo \"$1\" >> " + OPENED + "' sh %u\nMimeType=" + types + "x-scheme-handler/http;\nNoDisplay=true\n");
		StringBuilder list = new StringBuilder("[Default Applications]\n");
		// The five types end in ';' and the scheme is appended after, so the split gives six names
		// with no empty one, each mapped to host-open.desktop.
		for (String t : (types + "x-scheme-handler/http").split(";")) {
			list.append(t).append("=host-open.desktop\n");
		}
		write(HOME.resolve("xdg/mimeapps.list"), list.toString());
	}

	/** A scenario made by hand: input/<id>.conf, .xml and .obs, output/, and its .neoprop file. */
	static File scenario(Path parent, String name, String id, String... obsLines) throws IOException {
		// Builds <parent>/<name> with input and output folders. Input files replace spaces with
		// underscores, while the .neoprop name only replaces slashes: id 2004 MN4 gives
		// 2004_MN4.conf and 2004 MN4.neoprop.
		Path folder = parent.resolve(name);
		Files.createDirectories(folder.resolve("output"));
		Path input = Files.createDirectories(folder.resolve("input"));
		String fileId = id.replace(' ', '_');
		// Files.copy without options throws FileAlreadyExistsException when the target exists, so
		// a name can be used only once per parent folder.
		Files.copy(ROOT.resolve("doc/template.conf"), input.resolve(fileId + ".conf"));
		Files.copy(ROOT.resolve("doc/template.xml"), input.resolve(fileId + ".xml"));
		// The lines are joined with newlines plus a final one; with no lines the .obs file is
		// empty.
		write(input.resolve(fileId + ".obs"), String.join("\n", obsLines) + (obsLines.length > 0 ? "\n" : ""));
		Path neoprop = folder.resolve(id.replace('/', '_') + ".neoprop");
		// The first line is the scenario folder and the second the id; the remaining lines are
		// written as given.
		write(neoprop, folder + "\n" + id + "\ntrue\n2460000.5\nfalse\nfalse\nmoid.txt\nfalse\n");
		return neoprop.toFile();
	}

	static void write(Path file, String text) throws IOException {
		// Files.write with no options creates the file or truncates an existing one.
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		// Walks from the runtime class up through its superclasses, so inherited fields are found
		// too; the first class that declares the name wins. A wrong T only fails where the caller
		// uses the value, through the unchecked cast.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// Reached when no class in the chain declares the field.
		throw new IllegalArgumentException(name);
	}

	/** Calls a private method of the program, on the event thread, without waiting for it. */
	static void callLater(Object owner, String name, Object... args) {
		// Searches only the methods declared on the owner's own class, not inherited ones. It runs
		// the first one with the right name and argument count, so overloads with the same count
		// are not told apart. Errors are thrown on the event thread, not to the caller.
		SwingUtilities.invokeLater(() -> {
			try {
				for (Method m : owner.getClass().getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterCount() == args.length) {
						m.setAccessible(true);
						// An exception thrown by the method arrives as InvocationTargetException,
						// a ReflectiveOperationException, and is rethrown unchecked.
						m.invoke(owner, args);
						return;
					}
				}
				throw new IllegalArgumentException(name);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Presses a button or menu item of the program's as the user does; modal dialogs may follow. */
	static void click(Object owner, String field) {
		AbstractButton button = get(owner, field);
		// The click is queued, not run with invokeAndWait, because a modal dialog it opens would
		// block the caller until that dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Blocks until the task has run, so an empty task acts as a barrier for everything queued
	 * before it. It must not be called on the event thread itself, where invokeAndWait throws an
	 * Error.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits for the event thread to finish what is queued, then for the condition. */
	static void waitUntil(String what, BooleanSupplier condition, long millis) throws Exception {
		// Polls every 50 ms. The condition is tested after the barrier and before the deadline
		// check, so one last test happens after time runs out before fail ends the loop.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			onEdt(() -> {});
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The showing dialog whose title contains the text (or any, for null). */
	static Dialog dialog(String title, long millis) throws Exception {
		// A one-element array lets the lambda hand back the dialog it found.
		Dialog[] found = new Dialog[1];
		waitUntil("dialog " + title, () -> (found[0] = showingDialog(title)) != null, millis);
		return found[0];
	}

	static Dialog messageBox() {
		for (Window w : Window.getWindows()) {
			// A message box is any showing dialog with a JOptionPane anywhere in its tree; the
			// first one in Window.getWindows order is returned.
			if (w instanceof Dialog && w.isShowing() && find((Dialog) w, JOptionPane.class) != null) {
				return (Dialog) w;
			}
		}
		return null;
	}

	static Dialog showingDialog(String title) {
		for (Window w : Window.getWindows()) {
			// String.valueOf turns a null title into the text null, so contains never throws.
			if (w instanceof Dialog && w.isShowing() && (title == null || String.valueOf(((Dialog) w).getTitle()).contains(title))) {
				return (Dialog) w;
			}
		}
		return null;
	}

	/** The text of the next message box, which is then closed with the given answer. */
	static String answer(Object value) throws Exception {
		Dialog[] found = new Dialog[1];
		waitUntil("message box", () -> (found[0] = messageBox()) != null, 20000);
		Dialog d = found[0];
		JOptionPane pane = find(d, JOptionPane.class);
		// The text is read before closing. Setting the pane's value is what makes a standard
		// JOptionPane dialog hide, and it becomes the answer the program sees.
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> pane.setValue(value));
		waitUntil("message closed", () -> !d.isShowing(), 5000);
		return message;
	}

	static String dismiss() throws Exception {
		// OK_OPTION is 0, the same value as YES_OPTION, so this also answers yes to a yes/no box.
		return answer(JOptionPane.OK_OPTION);
	}

	/** Closes every message box that shows up until the condition holds or the time runs out; returns their texts. */
	static List<String> dismissUntil(BooleanSupplier done, long millis) throws Exception {
		List<String> messages = new java.util.ArrayList<>();
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before every round, so boxes still open when it turns true are
		// left showing; each box found is closed with OK and its text kept in order.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (messageBox() != null) {
				messages.add(dismiss());
			}
			Thread.sleep(50);
		}
		return messages;
	}

	/** Picks the file in the next file chooser and approves it. */
	static void choose(File file) throws Exception {
		// Takes the first showing dialog of any title and looks for the chooser inside it;
		// approveSelection closes it as the approve button would.
		Dialog d = dialog(null, 20000);
		JFileChooser chooser = find(d, JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Fails if a message box shows up within the time. */
	static void assertNoDialog(long millis) throws Exception {
		// Fails on any showing dialog, not only message boxes, reporting the pane's message if
		// there is one, else the title.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Dialog d = showingDialog(null);
			if (d != null) {
				JOptionPane pane = find(d, JOptionPane.class);
				fail("unexpected dialog: " + (pane != null ? pane.getMessage() : d.getTitle()));
			}
			Thread.sleep(50);
		}
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		// Breadth-first search below root, excluding root itself, so the match nearest the top is
		// returned; null when there is none.
		List<Component> todo = new java.util.ArrayList<>(List.of(root.getComponents()));
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				todo.addAll(List.of(((Container) c).getComponents()));
			}
		}
		return null;
	}

	/** Waits for the desktop handler (a host) to be asked to open the file. */
	static void assertOpened(File file) throws Exception {
		waitUntil("desktop open of " + file, () -> {
			try {
				// The canonical path must appear in the record; a read error counts as not yet
				// opened and the polling goes on.
				return Files.exists(OPENED) && read(OPENED).contains(file.getCanonicalPath());
			} catch (IOException e) {
				return false;
			}
		}, 10000);
	}
}

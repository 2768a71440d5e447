/*
 * Drives the editor application through its own Swing user interface. A class-level setup points
 * user.home at a temporary folder holding a settings file, starts main, and waits for the frame to
 * show. The tests then click toolbar buttons by tooltip and answer modal dialogs from a queue of
 * consumers. A daemon watcher thread hands each consumer, in queue order, to the next newly shown
 * modal JDialog, running it on the event thread. Because onEdt blocks until the event thread
 * finishes, including any modal dialog the action opens, answers must be queued before the action
 * that opens their dialog. The frame is started once and shared by every test, while each test's
 * files live in its own TemporaryFolder.
 */
package sk.minotra.j2me.tools.resourcebuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.minotra.j2me.tools.resourcebuilder.gui.StringResourceEditor;
import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

/** ResourceBuilder started by its main, driven as a user drives it; modal dialogs are answered. */
public class ResourceBuilderTest {
	/**
	 * Fixture with languages en and sk, where QUIT (index 1) is stored before START (index 0) and
	 * START has no sk text; the saved LString.cs expects START=0 then QUIT=1.
	 */
	private static final String GAME = "<stringresources><languages><language>en</language><language>sk</language>"
			+ "</languages><strings><string id=\"QUIT\" index=\"1\"><en>Quit</en><sk>Koniec</sk></string>"
			+ "<string id=\"START\" index=\"0\"><en>Start</en></string></strings></stringresources>";
	/**
	 * Set as user.home before main runs, so the application reads and writes its settings file
	 * here rather than in the real home directory.
	 */
	private static File home;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds the dialogs that have already been given an answer, so a dialog still showing on a
	 * later poll is not answered twice; it is also the lock guarding pending. JUnit makes a new
	 * instance for each test, so each test starts with an empty set.
	 */
	private final Set<Window> answered = new HashSet<Window>();

	@BeforeClass
	public static void start() throws Exception {
		// The property and the settings file must both exist before main is called, or the frame
		// would not open at width 640 and y 40 as the geometry test expects.
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		Files.writeString(new File(home, ".resourcebuilder_unity3D").toPath(),
				"dimension.width=640\ndimension.height=420\ndimension.x=30\ndimension.y=40\n");
		ResourceBuilder.main(new String[0]);
		// The frame may appear after main returns, so this polls until rbf is set and showing.
		await(() -> ResourceBuilder.rbf != null && ResourceBuilder.rbf.isShowing());
	}

	@Test
	public void windowTakesItsGeometryAndKeepsItOnClose() throws Exception {
		assertEquals(640, ResourceBuilder.rbf.getWidth());
		assertEquals(40, ResourceBuilder.rbf.getY());
		// Closing is invoked directly on the event thread; since the frame was never moved, the
		// rewritten settings must still hold x=30.
		onEdt(() -> ResourceBuilder.rbf.windowClosing(null));
		String settings = Files.readString(new File(home, ".resourcebuilder_unity3D").toPath());
		assertTrue(settings.contains("dimension.x=30"));
	}

	@Test
	public void openEditSaveThenOpenAnother() throws Exception {
		File game = file("game.xml", GAME);
		// Selects the file but then cancels, so the Open must not make this file recent.item.0.
		answer(dialog -> {
			find(dialog, JFileChooser.class).setSelectedFile(game);
			find(dialog, JFileChooser.class).cancelSelection();
		});
		click("Open");
		assertNotEquals(game.getPath(), Preferences.userRoot().get("recent.item.0", null));
		answer(dialog -> choose(dialog, game));
		click("Open");
		StringResourceEditor editor = awaitEditor(game.getPath());
		// Column 1 is the first language column (en), and row 0 is START.
		onEdt(() -> editor.table.setValueAt("Begin", 0, 1));
		click("Save");
		String saved = read(editor.getFilename());
		assertTrue(saved, saved.contains("<en>Begin</en>") && saved.contains("index=\"1\""));
		assertEquals("public class LString\n{\n\tpublic const int START = 0;\n\tpublic const int QUIT = 1;\n}\n",
				read(new File(editor.getFileFolder(), "LString.cs").getPath()));
		assertEquals(editor.getFilename(), Preferences.userRoot().get("recent.item.0", null));

		StringResourceEditor second = open(file("other.xml", GAME.replace("START", "OTHER")));
		assertEquals(1, all(ResourceBuilder.rbf.getContentPane(), StringResourceEditor.class).size());
		assertEquals("OTHER", second.getStringResource().getResourceStringId(0));

		// Content that is not a resource makes openResource report an error dialog instead of
		// opening an editor.
		String bad = file("bad.xml", "not a resource").getPath();
		List<String> message = new ArrayList<String>();
		// Reused for two error dialogs, so message.get(0) is the load error and message.get(1) is
		// the save error.
		Consumer<JDialog> ok = dialog -> {
			message.add(find(dialog, JOptionPane.class).getMessage().toString());
			button(dialog, "OK").doClick();
		};
		answer(ok);
		// Called from the test thread, not through onEdt, so nothing waits for the dialog here;
		// the await below polls until the answer has recorded its message.
		ResourceBuilder.rbf.openResource(bad, 1);
		await(() -> !message.isEmpty());
		assertEquals("Cannot load the resource " + bad, message.get(0));

		File locked = new File(folder.newFolder("locked"), "game.xml");
		Files.writeString(locked.toPath(), GAME);
		// A directory named LString.cs sits where Save writes the generated class, which forces
		// the save error.
		new File(locked.getParentFile(), "LString.cs").mkdir();
		open(locked);
		answer(ok);
		click("Save");
		assertEquals("Cannot save the resource " + locked.getPath(), message.get(1));
	}

	@Test
	public void newWritesAMinimalResourceAndSaveAsOverwritesOnYes() throws Exception {
		File fresh = new File(folder.getRoot(), "fresh");
		answer(dialog -> choose(dialog, fresh));
		click("New");
		// The chosen name has no extension, and the editor's file is expected as fresh.xml.
		StringResourceEditor editor = awaitEditor(fresh.getPath() + ".xml");
		assertEquals("1", editor.getStringResource().getResourceStringId(0));

		File copy = file("copy.xml", "old");
		// Answers are used in the order their dialogs appear: the file chooser first, then the
		// overwrite confirmation, which is cancelled, so copy.xml keeps "old".
		answer(dialog -> choose(dialog, new File(folder.getRoot(), "copy")));
		answer(dialog -> button(dialog, "Cancel").doClick());
		click("New");
		assertEquals("old", read(copy.getPath()));
		answer(dialog -> choose(dialog, copy));
		answer(dialog -> button(dialog, "Yes").doClick());
		// This time the confirmation is answered Yes, so copy.xml is overwritten with the new
		// minimal resource, whose first string has en text "en", and LString.cs is written beside
		// it.
		click("Save As");
		editor = awaitEditor(copy.getPath());
		assertEquals("en", editor.getStringResource().getResourceString(0, "en"));
		assertTrue(new File(folder.getRoot(), "LString.cs").exists());
	}

	@Test
	public void rowsAreAddedMovedDeletedAndCleared() throws Exception {
		StringResourceEditor editor = open(file("game.xml", GAME));
		StringResource sr = editor.getStringResource();
		onEdt(() -> {
			click(editor, "Add");
			editor.table.setRowSelectionInterval(0, 0);
			click(editor, "Add on selected row");
			click(editor, "Move down");
			click(editor, "Move up");
			editor.table.setRowSelectionInterval(2, 2);
			click(editor, "Move down");
			editor.table.setRowSelectionInterval(3, 3);
			click(editor, "Delete");
		});
		// Starting from [START, QUIT], the adds, moves and delete leave START followed by two
		// added rows with id xx.
		assertEquals("[START, xx, xx]", ids(sr));
		assertEquals("Selected row: 3", label(editor, "Selected row").getText());
		onEdt(() -> {
			editor.table.setRowSelectionInterval(0, 0);
			// Shift+Delete on row 0 empties that row's texts, so START's en text becomes "".
			editor.table.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK))
					.actionPerformed(null);
			editor.table.changeSelection(1, 1, false, false);
			// Enter on cell (1,1) is expected to start editing that cell.
			editor.table.keyPressed(new KeyEvent(editor.table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals("", sr.getResourceString(0, "en"));
		assertTrue(editor.table.isEditing());
	}

	@Test
	public void idCellsRefuseALeadingDigitAndTakeUnderscores() throws Exception {
		StringResourceEditor editor = open(file("game.xml", GAME));
		List<String> message = new ArrayList<String>();
		answer(dialog -> {
			message.add(find(dialog, JOptionPane.class).getMessage().toString());
			button(dialog, "OK").doClick();
		});
		// An id that starts with a digit is refused with a message dialog.
		onEdt(() -> editor.table.setValueAt("9lives", 0, 0));
		assertEquals("ID MUST not start with number", message.get(0));
		// The empty id leaves START unchanged, and the spaces and hyphen in "main menu-title"
		// become underscores.
		onEdt(() -> editor.table.setValueAt("", 0, 0));
		onEdt(() -> editor.table.setValueAt("main menu-title", 1, 0));
		assertEquals("[START, main_menu_title]", ids(editor.getStringResource()));
	}

	@Test
	public void languagesAreAddedAndRemovedWithTheirErrors() throws Exception {
		StringResourceEditor editor = open(file("game.xml", GAME));
		List<String> errors = new ArrayList<String>();
		Consumer<JDialog> error = dialog -> {
			errors.add(find(dialog, JOptionPane.class).getMessage().toString());
			button(dialog, "OK").doClick();
		};
		// Inputs queue in dialog order. "SK" matches the existing sk and raises "already exists".
		// "DE" is added as de. "fr" is absent and raises "does not exist". "Sk" removes sk, which
		// leaves en and de, with three columns counting the id column.
		type("SK");
		answer(error);
		type("DE");
		type("fr");
		answer(error);
		type("Sk");
		onEdt(() -> {
			click(editor, "Add language");
			click(editor, "Add language");
			click(editor, "Remove language");
			click(editor, "Remove language");
		});
		assertArrayEquals(new String[] { "en", "de" }, editor.getStringResource().getSupportedLanguages());
		assertEquals(null, editor.getStringResource().getResourceString(1, "sk"));
		assertEquals("[The specified language already exists, The specified language does not exist]", errors.toString());
		assertEquals(3, editor.table.getColumnCount());
	}

	@Test
	public void addMultipleImportAndExport() throws Exception {
		StringResourceEditor editor = open(file("game.xml", GAME));
		StringResource sr = editor.getStringResource();
		answer(dialog -> {
			// One id per line; the trailing newline adds no extra row, so only TITLE and SUBTITLE
			// are appended.
			find(dialog, JTextArea.class).setText("TITLE\nSUBTITLE\n");
			button(dialog, "OK").doClick();
		});
		onEdt(() -> click(editor, "Add multiple"));
		answer(dialog -> {
			// Import assigns the lines to rows in order, so the empty middle line sets QUIT's sk
			// text to "".
			find(dialog, JTextArea.class).setText("Štart\n\nTitul");
			find(dialog, JComboBox.class).setSelectedItem("sk");
			button(dialog, "OK").doClick();
		});
		onEdt(() -> click(editor, "Import"));
		assertEquals("[START, QUIT, TITLE, SUBTITLE]", ids(sr));
		assertEquals("Titul", sr.getResourceString(2, "sk"));
		assertEquals("", sr.getResourceString(1, "sk"));

		File export = new File(folder.getRoot(), "sk.txt");
		answer(dialog -> {
			find(dialog, JComboBox.class).setSelectedItem("sk");
			button(dialog, "OK").doClick();
		});
		answer(dialog -> choose(dialog, export));
		onEdt(() -> click(editor, "Export"));
		// Each of the four rows is written followed by a newline, and SUBTITLE has no sk text,
		// which gives the two trailing newlines.
		assertEquals("Štart\n\nTitul\n\n", read(export.getPath()));
	}

	@Test
	public void sortingRewritesTheStoredOrder() throws Exception {
		StringResourceEditor editor = open(file("game.xml", GAME.replace("QUIT", "ALPHA")));
		// Sorting rewrites the stored order, not just the view. The first toggle stores [START,
		// ALPHA] and the second stores [ALPHA, START], and each row's texts move with its id.
		onEdt(() -> editor.table.getRowSorter().toggleSortOrder(0));
		assertEquals("[START, ALPHA]", ids(editor.getStringResource()));
		assertEquals("Start", editor.getStringResource().getResourceString(0, "en"));
		onEdt(() -> editor.table.getRowSorter().toggleSortOrder(0));
		assertEquals("[ALPHA, START]", ids(editor.getStringResource()));
		assertEquals("Koniec", editor.getStringResource().getResourceString(0, "sk"));
	}

	private File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Files.writeString writes UTF-8, which matches how read decodes the file.
		Files.writeString(file.toPath(), content);
		return file;
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static StringResourceEditor open(File file) throws Exception {
		ResourceBuilder.rbf.openResource(file.getPath(), 1);
		return awaitEditor(file.getPath());
	}

	private static StringResourceEditor awaitEditor(String path) throws Exception {
		// An earlier editor may still be current, so this waits for one whose filename equals the
		// expected path.
		await(() -> ResourceBuilder.rbf.getEditor() != null && path.equals(ResourceBuilder.rbf.getEditor().getFilename()));
		return ResourceBuilder.rbf.getEditor();
	}

	private static String ids(StringResource sr) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < sr.getResourceCount(); i++) {
			ids.add(sr.getResourceStringId(i));
		}
		return ids.toString();
	}

	/** Clicks the frame's toolbar button with that tooltip, waiting out the dialogs it opens. */
	private static void click(String tooltip) throws Exception {
		onEdt(() -> click(ResourceBuilder.rbf.getContentPane(), tooltip));
	}

	/**
	 * Takes the first button, depth first, whose tooltip matches. It must run on the event thread,
	 * because doClick runs any dialog the button opens.
	 */
	private static void click(Container container, String tooltip) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			if (tooltip.equals(button.getToolTipText())) {
				button.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + tooltip);
	}

	private static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T> T find(Container container, Class<T> type) {
		// Throws IndexOutOfBoundsException when the container holds no component of that type.
		return all(container, type).get(0);
	}

	private static JLabel label(Container container, String prefix) {
		for (JLabel label : all(container, JLabel.class)) {
			if (label.getText() != null && label.getText().startsWith(prefix)) {
				return label;
			}
		}
		throw new AssertionError("no label " + prefix);
	}

	/**
	 * Walks depth first, adding a parent before its children and recursing into every Container,
	 * so matches come back in layout order.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static void choose(JDialog dialog, File file) {
		JFileChooser chooser = find(dialog, JFileChooser.class);
		chooser.setSelectedFile(file);
		// Approving closes the chooser's dialog with this file selected, as if the user had
		// confirmed it.
		chooser.approveSelection();
	}

	/** Types the text into the next input dialog and presses OK. */
	private void type(String text) {
		answer(dialog -> {
			find(dialog, JTextField.class).setText(text);
			button(dialog, "OK").doClick();
		});
	}

	/** Queues an answer to the next modal dialog that opens (in the order queued). */
	private void answer(Consumer<JDialog> action) {
		synchronized (answered) {
			pending.add(action);
		}
		// The watcher exits once the queue is empty, so a later answer starts a fresh one.
		if (watcher == null || !watcher.isAlive()) {
			watcher = new Thread(this::watch);
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	private final List<Consumer<JDialog>> pending = new ArrayList<Consumer<JDialog>>();
	private Thread watcher;

	private void watch() {
		// The watcher gives up after 20 s even if answers are still queued.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			synchronized (answered) {
				if (pending.isEmpty()) {
					return;
				}
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()
							&& answered.add(window)) {
						Consumer<JDialog> action = pending.remove(0);
						// Posted to the event thread; the modal dialog's own event loop runs it
						// while the action that opened the dialog is still blocked.
						SwingUtilities.invokeLater(() -> action.accept((JDialog) window));
					}
				}
			}
			sleep();
		}
	}

	/** Runs on the event thread and waits, at most 30 s, for it and the dialogs it opens. */
	private static void onEdt(Runnable runnable) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(runnable, null);
		SwingUtilities.invokeLater(task);
		// Waits up to 30 s. A timeout throws TimeoutException, and an exception thrown by the
		// runnable comes back wrapped in ExecutionException.
		task.get(30, TimeUnit.SECONDS);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			// Polls every 30 ms and fails the test once 20 s have passed without the condition
			// holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}

/*
 * Starts the real application and checks what the user sees: text in fields, enabled buttons,
 * message boxes, and the decrypted files on disk. Helpers find components by walking the container
 * tree and find windows by title, polling until they show. Every widget change goes through the
 * event dispatch thread, and clicks are queued rather than awaited so that a modal dialog they
 * open does not block the test. All windows are disposed after each test so later title lookups
 * cannot find leftovers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the windows that ProtectedView.main builds, as a user would. */
public class ProtectedViewTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// a click may open a modal dialog, so it must not wait for its handler
	private static void click(JButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		// The empty task runs after the queued click; if the click opened a modal dialog, that
		// dialog's own event loop runs it, so this returns while the dialog is still showing.
		edt(() -> {
		});
	}

	private static void type(JTextComponent t, String s) throws Exception {
		edt(() -> t.setText(s));
	}

	/**
	 * Searches depth-first, checking each child before its descendants, so get(0) is the first
	 * match in that order.
	 */
	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(all((Container) k, type));
		}
		return found;
	}

	private static JButton button(Container c, String text) {
		for (JButton b : all(c, JButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static Window window(String title) throws Exception {
		// Polls up to 100 times, 50 ms apart, about five seconds in all; a window that is neither
		// a Frame nor a Dialog has no title and never matches.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof Frame ? ((Frame) w).getTitle()
						: w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				if (w.isShowing() && title.equals(t))
					return w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	// checks the message shown under that title and closes it
	private static void message(String title, String text) throws Exception {
		Window w = window(title);
		assertEquals(text, all(w, JOptionPane.class).get(0).getMessage());
		edt(w::dispose);
	}

	private static JFrame start(String... args) throws Exception {
		ProtectedView.main(args);
		return (JFrame) window("jProtect It v1.0");
	}

	private static void open(Window dialog, String phrase) throws Exception {
		// Fills only the first password field, which is the key phrase field in the Open File
		// dialog.
		type(all(dialog, JPasswordField.class).get(0), phrase);
		click(button(dialog, "OK"));
	}

	private static JTextArea textArea(JFrame frame) {
		return all(frame, JTextArea.class).get(0);
	}

	private File encrypted(String text) {
		File f = new File(dir.getRoot(), "notes.pf");
		ProtectedFile p = new ProtectedFile();
		p.setPhrase("pw".getBytes());
		p.setData(text.getBytes());
		assertTrue(p.save(f.getPath()));
		return f;
	}

	private static String decrypted(File f) {
		ProtectedFile p = new ProtectedFile();
		assertTrue(p.open(f.getPath(), "pw".getBytes()));
		return new String(p.getData(), StandardCharsets.UTF_8);
	}

	@Test
	public void startsAndOpensTheFileNamedOnTheCommandLine() throws Exception {
		File f = encrypted("first\r\nsecond");
		JFrame frame = start(f.getPath());
		Window dialog = window("Open File");
		// A file named on the command line opens the Open File dialog with its path already filled
		// in.
		assertEquals(f.getPath(), all(dialog, JTextField.class).get(0).getText());
		assertEquals("Search:", all(frame, JLabel.class).get(0).getText());
		assertEquals(1, all(frame, JTextField.class).size());
		button(frame, "Find");
		button(frame, "Open");
		JButton save = button(frame, "Save");
		assertFalse(save.isEnabled());
		assertFalse(frame.getIconImages().isEmpty());

		// With an empty key phrase, OK shows an error and the dialog stays open.
		click(button(dialog, "OK"));
		message("Input Error", "File and KeyPhrase must be entered");
		assertTrue(dialog.isShowing());
		open(dialog, "pw");
		assertFalse(dialog.isShowing());
		// The stored CRLF appears as a plain LF in the text area, and merely opening a file leaves
		// Save disabled.
		assertEquals("first\nsecond", textArea(frame).getText());
		assertFalse(save.isEnabled());
	}

	@Test
	public void openRefusesAMissingFileAndCancelKeepsTheText() throws Exception {
		JFrame frame = start();
		type(textArea(frame), "kept");
		click(button(frame, "Open"));
		Window dialog = window("Open File");
		type(all(dialog, JTextField.class).get(0), dir.getRoot() + "/none.pf");
		open(dialog, "pw");
		message("Open Error", "File does not exist!");
		assertTrue(dialog.isShowing());
		click(button(dialog, "Cancel"));
		assertFalse(dialog.isShowing());
		assertEquals("kept", textArea(frame).getText());

		// a file that fails to open is not the one Save writes to
		File other = dir.newFile("v1.pf");
		// This header says version 1, which open refuses; Save then asks for a new file in the
		// Save File dialog instead of writing here, so the file keeps its 8 bytes.
		Files.write(other.toPath(), new byte[] { 'A', 'B', 'C', 'D', 1, 0, 0, 0 });
		click(button(frame, "Open"));
		dialog = window("Open File");
		type(all(dialog, JTextField.class).get(0), other.getPath());
		open(dialog, "pw");
		type(textArea(frame), "edited");
		click(button(frame, "Save"));
		window("Save File");
		assertEquals(8, other.length());
	}

	@Test
	public void savesEditsToTheOpenedFile() throws Exception {
		File f = encrypted("old");
		JFrame frame = start(f.getPath());
		open(window("Open File"), "pw");
		JButton save = button(frame, "Save");
		type(textArea(frame), "new\ntext \u00fc");
		assertTrue(save.isEnabled());
		click(save);
		assertFalse(save.isEnabled());
		// Saving turns each LF into CRLF in the file, and reopening turns it back.
		assertEquals("new\r\ntext \u00fc", decrypted(f));
		click(button(frame, "Open"));
		Window dialog = window("Open File");
		type(all(dialog, JTextField.class).get(0), f.getPath());
		open(dialog, "pw");
		assertEquals("new\ntext \u00fc", textArea(frame).getText());

		// a save that fails leaves Save enabled
		assertTrue(f.delete() && f.mkdir());
		type(textArea(frame), "unsaved");
		click(save);
		assertTrue(save.isEnabled());
	}

	@Test
	public void savesANewTextAsANewFile() throws Exception {
		JFrame frame = start();
		type(textArea(frame), "secret");
		click(button(frame, "Save"));
		Window dialog = window("Save File");
		JTextField name = all(dialog, JTextField.class).get(0);
		List<JPasswordField> phrases = all(dialog, JPasswordField.class);
		type(name, dir.newFile("taken.pf").getPath());
		type(phrases.get(0), "pw");
		type(phrases.get(1), "px");
		click(button(dialog, "OK"));
		// The path is taken and the phrases also differ, yet the existing file is reported first;
		// the mismatch shows only once the path is new.
		message("Overwrite Error", "File already exists!");
		File f = new File(dir.getRoot(), "new.pf");
		type(name, f.getPath());
		click(button(dialog, "OK"));
		message("Mistmatch Error", "KeyPhrase and confirmation don't match");
		assertTrue(dialog.isShowing());
		type(phrases.get(1), "pw");
		click(button(dialog, "OK"));
		assertFalse(dialog.isShowing());
		assertEquals("secret", decrypted(f));
	}

	@Test
	public void findsTheNextMatchIgnoringCase() throws Exception {
		JFrame frame = start();
		JTextArea text = textArea(frame);
		type(text, "Abc abc ABC");
		JTextField search = all(frame, JTextField.class).get(0);
		type(search, "abc");
		// Enter in the search field searches just as Find does; the first match ignores case and
		// selects 0 to 3.
		edt(search::postActionEvent);
		assertEquals(0, text.getSelectionStart());
		assertEquals(3, text.getSelectionEnd());
		JButton find = button(frame, "Find");
		click(find);
		assertEquals(4, text.getSelectionStart());
		type(search, "C");
		click(find);
		// After the term changes, the match is at 2, before the current selection at 4, so a new
		// search does not simply continue from the selection.
		assertEquals(2, text.getSelectionStart());
		type(search, "zz");
		click(find);
		message("Search Error", "zz not found!");
	}

}

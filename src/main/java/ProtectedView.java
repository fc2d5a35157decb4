/*
 * Shows a Swing text editor for the contents of ProtectedFile files. The Open button or a
 * command-line name runs openFile, which takes a path and phrase from a uiOpenFile dialog,
 * decrypts the file and loads it as UTF-8 text. The saveFile method either rewrites the open file
 * or, when none is open, asks uiSaveFile for a new path and phrase. A document listener enables
 * Save on any edit, and findNext runs a case-insensitive search that resumes from the last match.
 */
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProtectedView {

	private JFrame frmJprotectItV;
	private JTextField textSearch;
	private JTextArea textArea;
	/**
	 * Stays null until a file is opened or saved as; saveFile uses this to choose between a plain
	 * save and save-as.
	 */
	private ProtectedFile pFile = null;
	private JScrollPane scrollPane;
	/**
	 * Start position for the next search in the lowercased text.
	 */
	private int foundIndex = -1;
	private String searchText = "";
	private JButton btnSave;

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		// Builds and shows the window on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					ProtectedView window = new ProtectedView();
					window.frmJprotectItV.setVisible(true);
					// open a file on startup if a filename is supplied
					if (args.length > 0)
						window.openFile(args[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ProtectedView() {
		initialize();
	}

	/**
	 * Lowercasing both strings with a fixed locale makes the search case-insensitive whatever the
	 * default locale is.
	 */
	private void findNext() {
		int i;

		// reset the start index if the search text changes
		String newSearch = textSearch.getText().toLowerCase(Locale.US);
		if (newSearch.compareTo(searchText) != 0)
			foundIndex = 0;
		searchText = newSearch;

		i = textArea.getText().toLowerCase(Locale.US)
				.indexOf(searchText, foundIndex);
		if (i >= 0) {
			textArea.setSelectionStart(i);
			textArea.setSelectionEnd(i + searchText.length());
			textArea.requestFocus();
			// Advancing by one rather than by the match length finds overlapping matches: "aa" in
			// "aaa" selects offset 0 and then offset 1. A failed search leaves foundIndex
			// unchanged.
			foundIndex = i + 1;
		} else {
			JOptionPane.showMessageDialog(frmJprotectItV,
					searchText + " not found!", "Search Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void openFile(String FileName) {
		uiOpenFile frm = new uiOpenFile();
		frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frm.setFileName(FileName);
		frm.setVisible(true);

		// A result of 0 is taken as confirmation; any other value leaves the current text and
		// pFile as they were.
		if (frm.getResult() == 0) {
			// open the file
			pFile = new ProtectedFile();
			if (!pFile.open(frm.getFileName(), frm.getKeyPhrase())) {
				// Reset so that a later save goes through save-as instead of using a file that
				// failed to open.
				pFile = null;
				return;
			}

			try {
				// Turns CRLF into LF for the text area; saveFile converts it back before encoding.
				textArea.setText(new String(pFile.getData(), "UTF-8")
						.replaceAll("\r\n", "\n"));
				textArea.setSelectionStart(0);
				textArea.setSelectionEnd(0);
				// Setting the text fires the document listener, which enables Save, so it is
				// disabled again after loading.
				btnSave.setEnabled(false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A plain save reuses the key that open left in ProtectedFile's static key. For save-as,
	 * uiSaveFile returns 0 only after checking that the fields are filled, the two phrases match
	 * and the file does not already exist.
	 */
	private void saveFile() {
		if (pFile != null) {
			// save the file
			pFile.setData(textArea.getText()
					.replaceAll("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
			if (pFile.save())
				btnSave.setEnabled(false);

		} else {
			// save file as
			uiSaveFile frm = new uiSaveFile();
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frm.setVisible(true);

			if (frm.getResult() == 0) {
				pFile = new ProtectedFile();
				pFile.setData(textArea.getText()
						.replaceAll("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
				// The phrase has to be set before save, because save encrypts with whatever key is
				// currently held.
				pFile.setPhrase(frm.getKeyPhrase());
				pFile.save(frm.getFileName());
			}
		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmJprotectItV = new JFrame();
		frmJprotectItV.setTitle("jProtect It v1.0");
		frmJprotectItV.setBounds(100, 100, 800, 600);
		frmJprotectItV.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmJprotectItV.getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null,
				null));
		frmJprotectItV.getContentPane().add(panel, BorderLayout.NORTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel lblNewLabel = new JLabel("Search:");
		panel.add(lblNewLabel);

		// The numbered empty panels only add spacing between controls in the horizontal box.
		JPanel panel_4 = new JPanel();
		panel.add(panel_4);

		textSearch = new JTextField();
		panel.add(textSearch);
		textSearch.setColumns(10);
		// Pressing Enter in the search field searches the same way the Find button does.
		textSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				findNext();
			}
		});

		JPanel panel_1 = new JPanel();
		panel.add(panel_1);

		JButton btnFind = new JButton("Find");
		panel.add(btnFind);
		btnFind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				findNext();
			}
		});

		JPanel panel_2 = new JPanel();
		panel.add(panel_2);

		btnSave = new JButton("Save");
		btnSave.setEnabled(false);
		panel.add(btnSave);
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				saveFile();
			}
		});

		JPanel panel_3 = new JPanel();
		panel.add(panel_3);

		JButton btnOpen = new JButton("Open");
		panel.add(btnOpen);
		btnOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// An empty name opens the dialog with no file filled in.
				openFile("");
			}
		});

		scrollPane = new JScrollPane();
		frmJprotectItV.getContentPane().add(scrollPane, BorderLayout.CENTER);

		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		// Any kind of edit enables Save; openFile and a successful plain save disable it again.
		textArea.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent event) {
				btnSave.setEnabled(true);
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				btnSave.setEnabled(true);
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				btnSave.setEnabled(true);
			}
		});

		frmJprotectItV.setLocationRelativeTo(null); // center on screen
		frmJprotectItV.setIconImage(new ImageIcon(this.getClass()
				.getResource("/resource/ProtectIt_Icon.png")).getImage());
	}

}

/*
 * Shows a modal dialog that asks for the path of an existing file and a key phrase, and hands both
 * back through getters once it closes. The caller builds the dialog, may prefill the path with
 * setFileName, then makes it visible; because the dialog is modal, that call returns only after it
 * is hidden. OK, Enter in the key phrase field and the default button all go through closeDialog,
 * which validates the input and only then fills result, sFileName and bKeyPhrase. Cancel closes
 * without touching them, so result stays -1.
 */
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class uiOpenFile extends JDialog {

	private static final long serialVersionUID = 3185370271806431257L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textFileName;
	/**
	 * Stays -1 unless closeDialog accepts the input, when it becomes 0; callers test it to tell OK
	 * from Cancel or closing the window.
	 */
	private int result = -1;
	private String sFileName = "";
	/**
	 * Null until the input is accepted, then the password field's characters converted to bytes by
	 * uiSaveFile.toBytes.
	 */
	private byte[] bKeyPhrase = null;
	private JPasswordField passwordField;

	public int getResult() {
		return result;
	}

	public String getFileName() {
		return sFileName;
	}

	public byte[] getKeyPhrase() {
		return bKeyPhrase;
	}

	/**
	 * Sets only the text field; sFileName changes later, when closeDialog accepts the input.
	 */
	public void setFileName(String FileName) {
		textFileName.setText(FileName);
	}

	private void closeDialog() {
		// Both checks are evaluated and either empty field is refused; returning keeps the dialog
		// open so the user can correct the entry.
		if (textFileName.getText().length() == 0
				| passwordField.getPassword().length == 0) {
			JOptionPane
					.showMessageDialog(contentPanel.getParent(),
							"File and KeyPhrase must be entered",
							"Input Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		File f = new File(textFileName.getText());
		// The existence check runs before any state is stored, so a rejected path leaves result,
		// name and phrase at their earlier values.
		if (!f.exists()) {
			JOptionPane.showMessageDialog(contentPanel.getParent(),
					"File does not exist!", "Open Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// State is stored before dispose so the getters can read it after the modal setVisible
		// call returns.
		result = 0;
		sFileName = textFileName.getText();
		bKeyPhrase = uiSaveFile.toBytes(passwordField.getPassword());
		setVisible(false);
		dispose();
	}

	public uiOpenFile() {
		setTitle("Open File");
		setModal(true);
		setBounds(100, 100, 447, 153);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC, FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), FormSpecs.DEFAULT_COLSPEC, },
				new RowSpec[] { FormSpecs.RELATED_GAP_ROWSPEC,
						FormSpecs.DEFAULT_ROWSPEC,
						FormSpecs.RELATED_GAP_ROWSPEC,
						FormSpecs.DEFAULT_ROWSPEC, }));

		JLabel lblNewLabel = new JLabel("File Name:");
		contentPanel.add(lblNewLabel, "2, 2, right, default");

		textFileName = new JTextField();
		contentPanel.add(textFileName, "4, 2, fill, default");
		textFileName.setColumns(10);
		// Enter in the file name field moves focus to the key phrase instead of submitting the
		// dialog.
		textFileName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				passwordField.requestFocus();
			}
		});

		JButton btnNewButton = new JButton("...");
		contentPanel.add(btnNewButton, "5, 2");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

				int returnVal = fc.showOpenDialog(null);

				// If the chooser is cancelled, the path already typed is left as it was.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					textFileName.setText(fc.getSelectedFile().getAbsolutePath());
					passwordField.requestFocus();
				}
			}
		});

		JLabel lblNewLabel_1 = new JLabel("Key Phrase:");
		contentPanel.add(lblNewLabel_1, "2, 4, right, default");

		passwordField = new JPasswordField();
		contentPanel.add(passwordField, "4, 4, fill, default");
		passwordField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				closeDialog();
			}
		});
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						closeDialog();
					}
				});
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						setVisible(false);
						dispose();
					}
				});
			}
		}
		setLocationRelativeTo(null); // center on screen

		setIconImage(new ImageIcon(this.getClass().getResource(
				"/resource/ProtectIt_Icon.png")).getImage());
	}

}

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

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

public class uiSaveFile extends JDialog {

	private static final long serialVersionUID = 7462208674591359156L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textFileName;
	private int result = -1;
	private String sFileName = "";
	private byte[] bKeyPhrase = null;
	private JPasswordField passwordField;
	private JPasswordField passwordField2;

	public int getResult() {
		return result;
	}

	public String getFileName() {
		return sFileName;
	}

	public byte[] getKeyPhrase() {
		return bKeyPhrase;
	}

	static byte[] toBytes(char[] chars) {
		/*
		 * Encode as UTF-8 and wipe the intermediate buffers.
		 */
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
				byteBuffer.position(), byteBuffer.limit());
		Arrays.fill(charBuffer.array(), '\u0000');
		Arrays.fill(byteBuffer.array(), (byte) 0);
		return bytes;
	}

	private void closeDialog() {
		if (textFileName.getText().length() == 0
				| passwordField.getPassword().length == 0
				| passwordField2.getPassword().length == 0) {
			JOptionPane
					.showMessageDialog(contentPanel.getParent(),
							"File and KeyPhrase must be entered",
							"Input Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		File f = new File(textFileName.getText());
		if (f.exists()) {
			JOptionPane.showMessageDialog(contentPanel.getParent(),
					"File already exists!", "Overwrite Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!Arrays.equals(passwordField.getPassword(),
				passwordField2.getPassword())) {
			JOptionPane.showMessageDialog(contentPanel.getParent(),
					"KeyPhrase and confirmation don't match",
					"Mistmatch Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		result = 0;
		sFileName = textFileName.getText();
		bKeyPhrase = toBytes(passwordField.getPassword());
		setVisible(false);
		dispose();
	}

	public uiSaveFile() {
		setTitle("Save File");
		setModal(true);
		setBounds(100, 100, 447, 203);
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
						FormSpecs.DEFAULT_ROWSPEC,
						FormSpecs.RELATED_GAP_ROWSPEC,
						FormSpecs.DEFAULT_ROWSPEC,
						FormSpecs.RELATED_GAP_ROWSPEC,
						FormSpecs.DEFAULT_ROWSPEC, }));

		JLabel lblNewLabel = new JLabel("File Name:");
		contentPanel.add(lblNewLabel, "2, 2, right, default");

		textFileName = new JTextField();
		contentPanel.add(textFileName, "4, 2, fill, default");
		textFileName.setColumns(10);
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

				int returnVal = fc.showSaveDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					textFileName.setText(fc.getSelectedFile().getAbsolutePath());
					passwordField.requestFocus();
				}
			}
		});

		JLabel lblNewLabel_1 = new JLabel("Key Phrase:");
		contentPanel.add(lblNewLabel_1, "2, 6, right, default");

		passwordField = new JPasswordField();
		contentPanel.add(passwordField, "4, 6, fill, default");
		passwordField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				passwordField2.requestFocus();
			}
		});

		JLabel lblNewLabel_2 = new JLabel("Confirmation:");
		contentPanel.add(lblNewLabel_2, "2, 8, right, default");

		passwordField2 = new JPasswordField();
		contentPanel.add(passwordField2, "4, 8, fill, default");
		passwordField2.addActionListener(new ActionListener() {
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

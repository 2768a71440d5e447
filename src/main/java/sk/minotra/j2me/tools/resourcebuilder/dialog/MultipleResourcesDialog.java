/*
 * A modal or modeless dialog that collects lines from a text area. OK stores lines() in value and
 * closes, while Cancel only closes, so getValue tells the two apart by null. Subclasses pass their
 * own message key and may insert widgets into fields, which already holds the glue and both
 * buttons.
 */
package sk.minotra.j2me.tools.resourcebuilder.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sk.minotra.j2me.tools.resourcebuilder.ResourceBuilder;

/** Asks for lines of text: the string ids to add, one a line. */
public class MultipleResourcesDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected static ResourceBundle res = ResourceBundle.getBundle(ResourceBuilder.class.getName());

	protected JTextArea textArea = new JTextArea(10, 30);
	protected JPanel fields = new JPanel();
	private String[] value = null;

	public MultipleResourcesDialog(boolean modal) {
		this(modal, "msg.enterIds");
	}

	protected MultipleResourcesDialog(boolean modal, String messageKey) {
		setModal(modal);
		setTitle("ResourceBuilder");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(res.getString(messageKey)), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener((ActionEvent e) -> {
			// lines() can be overridden, so a subclass such as ImportDialog decides how the text
			// is split.
			value = lines();
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener((ActionEvent e) -> dispose());
		fields.add(Box.createHorizontalGlue());
		fields.add(ok);
		fields.add(cancel);
		getContentPane().add(fields, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
	}

	/** The non-blank lines, trimmed. */
	protected String[] lines() {
		// For " a\n\n b ", trimming leaves "a\n\n b" and the split gives [a, b], because the
		// separator swallows blank lines; an empty text gives one empty string, not an empty
		// array.
		return textArea.getText().trim().split("\\s*\n\\s*");
	}

	/** @return the lines, or null when the dialog was cancelled */
	public String[] getValue() {
		return value;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}
}

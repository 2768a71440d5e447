package sk.minotra.j2me.tools.resourcebuilder.dialog;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

/** Asks for lines to import into one language, the row to start at and the language. */
public class ImportDialog extends MultipleResourcesDialog {
	private static final long serialVersionUID = 1L;

	private JSpinner offset;
	private JComboBox<String> language;

	public ImportDialog(boolean modal, StringResource stringResource) {
		// The spinner's maximum is at least 1, because with no rows a maximum of 0 would be below
		// the minimum and SpinnerNumberModel would reject it.
		super(modal, "msg.importLines");
		// rows are shown counted from 1, as in the selected-row label
		offset = new JSpinner(new SpinnerNumberModel(1, 1, Math.max(1, stringResource.getResourceCount()), 1));
		language = new JComboBox<String>(stringResource.getSupportedLanguages());
		// Inserted at 0–3, so these stand before the glue, OK and Cancel that the superclass
		// added.
		fields.add(new JLabel(res.getString("msg.importOffset")), 0);
		fields.add(offset, 1);
		fields.add(new JLabel(res.getString("msg.importLanguage")), 2);
		fields.add(language, 3);
	}

	/** Each line is one row's text: empty lines stay, as in an export. */
	@Override
	protected String[] lines() {
		// "a\n\nb" gives three rows. String.split drops trailing empty lines.
		return textArea.getText().split("\r?\n");
	}

	/** @return the row index to start at */
	public int getOffset() {
		// Turns the 1-based spinner value into the 0-based row index.
		return (Integer) offset.getValue() - 1;
	}

	/** @return the index of the chosen language among the resource's languages */
	public int getLanguage() {
		// -1 when the resource has no languages.
		return language.getSelectedIndex();
	}
}

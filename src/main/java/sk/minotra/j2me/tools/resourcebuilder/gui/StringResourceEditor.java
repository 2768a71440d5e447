/*
 * Edits a StringResource through a toolbar of commands above a StringResourceTable, with a label
 * below that shows the selected row. Each button routes to actionPerformed, which changes the
 * StringResource directly and then calls fireTableStructureChanged on the table's model so rows
 * and columns are read again. The editor, the table model and the table share this one
 * StringResource object, so a change made through any of them is seen by all. A selection listener
 * keeps the row label current, and Shift+Delete blanks every language text of the selected row.
 */
package sk.minotra.j2me.tools.resourcebuilder.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sk.minotra.j2me.tools.resourcebuilder.ResourceBuilder;
import sk.minotra.j2me.tools.resourcebuilder.compilator.impl.ExportStringResourceCompilator;
import sk.minotra.j2me.tools.resourcebuilder.dialog.ImportDialog;
import sk.minotra.j2me.tools.resourcebuilder.dialog.MultipleResourcesDialog;
import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

public class StringResourceEditor extends ResourceEditor implements ActionListener{
	private static final long serialVersionUID = -5565796292688266555L;

	/**
	 * Tooltips and dialog texts come from the bundle named after ResourceBuilder's class name,
	 * loaded once for all editors.
	 */
	private static ResourceBundle res = ResourceBundle.getBundle(ResourceBuilder.class.getName());

	/**
	 * Shows the selected row counted from 1, so no selection shows 0 because getSelectedRow
	 * returns -1.
	 */
	private JLabel labelSelectedRow;
	
	private JToolBar toolbar = new JToolBar();
	private JButton buttonAdd = null;
	private JButton buttonAddMultiple;
	private JButton buttonDelete = null;
	private JButton buttonMoveUp = null;
	private JButton buttonMoveDown= null;
	private JButton buttonAddOnSelectedRow = null;
	private JButton buttonAddColumn = null;
	private JButton buttonRemoveColumn = null;
	private JButton buttonExport = null;
	private JButton buttonImport;
	
	/**
	 * Built in init over a StringResourceTableModel, and actionPerformed casts its model back to
	 * that type.
	 */
	public StringResourceTable table = null;
	private StringResource stringResource = null;

	
	/**
	 * The layout is set to BorderLayout before init places the toolbar, table and label at NORTH,
	 * CENTER and SOUTH. stringResource must also be assigned before init, because init builds the
	 * table model from that field.
	 */
	public StringResourceEditor(String label, StringResource stringResource) {
		super(label);		
		this.setLayout(new BorderLayout());
		this.stringResource = stringResource;
		init();
	}
	
	private void init(){
		
		toolbar.setFloatable(false);
		// Most buttons show only an icon with a localized tooltip. The two column buttons also
		// carry their text as a label.
		buttonAdd = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Add30.png"));
		buttonAdd.addActionListener(this);
		buttonAdd.setToolTipText(res.getString("cmd.add"));

		buttonDelete = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Delete30.png"));
		buttonDelete.setToolTipText(res.getString("cmd.delete"));
		buttonDelete.addActionListener(this);

		buttonExport = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Export30.png"));
		buttonExport.setToolTipText(res.getString("cmd.export"));
		buttonExport.addActionListener(this);
		
		
		buttonMoveUp = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Up30.png"));
		buttonMoveUp.setToolTipText(res.getString("cmd.moveUp"));
		buttonMoveUp.addActionListener(this);
		buttonMoveDown= new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Down30.png"));
		buttonMoveDown.setToolTipText(res.getString("cmd.moveDown"));
		buttonMoveDown.addActionListener(this);
		
		buttonAddColumn = new JButton(res.getString("cmd.addColumn"), BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Add30.png"));
		buttonAddColumn.setToolTipText(res.getString("cmd.addColumn"));
		buttonAddColumn.addActionListener(this);
		
		buttonRemoveColumn = new JButton(res.getString("cmd.removeColumn"), BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Remove30.png"));
		buttonRemoveColumn.setToolTipText(res.getString("cmd.removeColumn"));
		buttonRemoveColumn.addActionListener(this);
		
		buttonAddMultiple = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/AddMultiple30.png"));
		buttonAddMultiple.addActionListener(this);
		buttonAddMultiple.setToolTipText(res.getString("cmd.addMultiple"));
		
		buttonImport = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Import30.png"));
		buttonImport.setToolTipText(res.getString("cmd.import"));
		buttonImport.addActionListener(this);
		
		buttonAddOnSelectedRow = new JButton(BuilderUtilities.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/AddOnSelectedRow30.png"));
		buttonAddOnSelectedRow.setToolTipText(res.getString("cmd.addOnSelectedRow"));
		buttonAddOnSelectedRow.addActionListener(this);
		
		// Buttons are grouped by separators into row edits, export/import, moving and language
		// columns.
		toolbar.add(buttonAdd);
		toolbar.add(buttonAddMultiple);
		toolbar.add(buttonAddOnSelectedRow);
		toolbar.add(buttonDelete);
		toolbar.addSeparator();
		toolbar.add(buttonExport);
		toolbar.add(buttonImport);
		toolbar.addSeparator();
		toolbar.add(buttonMoveUp);
		toolbar.add(buttonMoveDown);
		toolbar.addSeparator();
		toolbar.add(buttonAddColumn);
		toolbar.add(buttonRemoveColumn);
		this.add(toolbar, BorderLayout.NORTH);
		
		
		table = new StringResourceTable(new StringResourceTableModel(stringResource));
		// Any selection change, including those made by the move and delete commands, refreshes
		// the row label.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {
				updateSelectedRowLabel();
			}
		});
		
		
		// This input map is used while focus is anywhere inside the table, including an open cell
		// editor, so Shift+Delete also works while editing.
		InputMap inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = table.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK), "Delete");
        actionMap.put("Delete",new AbstractAction() {
        	
			private static final long serialVersionUID = -8470045999019427717L;
           
        	public void actionPerformed(ActionEvent e) {
                System.out.println("wat: " +  table.getSelectedRow());
                
                // Each supported language text of the selected row is replaced with an empty
                // string under the lowercased language key, and the id is kept.
                String[] langs = stringResource.getSupportedLanguages();                                          
                for(int i=0; i<langs.length; i++)
                	stringResource.replaceResourceStringOnIndex(table.getSelectedRow(), langs[i].toLowerCase(), "");
                
                // update model
                ((StringResourceTableModel)table.getModel()).fireTableStructureChanged();
           }
        });
		
		// The scroll pane also shows the table header.
		this.add(new JScrollPane(table), BorderLayout.CENTER);
		
		labelSelectedRow = new JLabel();
		this.add(labelSelectedRow, BorderLayout.SOUTH);
		// Sets the initial text before any selection event has fired.
		updateSelectedRowLabel();
	}

	/**
	 * The source button picks the branch. Every change path ends with fireTableStructureChanged
	 * rather than a row event, because adding or removing a language changes the column count.
	 */
	public void actionPerformed(ActionEvent e) {
		StringResourceTableModel model = ((StringResourceTableModel)table.getModel()); 
		if(e.getSource().equals(buttonAdd)){
			// The new entry is appended with the placeholder id "xx" and an empty text under the
			// first language, so at least one language must exist.
			stringResource.addResourceString("xx", stringResource.getSupportedLanguages()[0], "");
			model.fireTableStructureChanged();
		} else if (e.getSource().equals(buttonAddMultiple)) {
			// A null value means nothing to add. Otherwise each returned string becomes a new id
			// with empty text under the first language, in the order returned.
			MultipleResourcesDialog dialog = new MultipleResourcesDialog(true);
			dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			dialog.setVisible(true);
			String[] value = dialog.getValue();
			
			if(value != null){

				for (int i=0, ln = value.length;i<ln;i++) {
					stringResource.addResourceString(value[i], stringResource.getSupportedLanguages()[0], "");	
				}

				model.fireTableStructureChanged();
				
			}
		} else if (e.getSource().equals(buttonAddOnSelectedRow)) {
			// With no selection the entry is appended. Otherwise it is inserted just below the
			// selection, e.g. with row 2 selected it lands at index 3.
			if(table.getSelectedRow()==-1){
				stringResource.addResourceString("xx", stringResource.getSupportedLanguages()[0], "");
				model.fireTableStructureChanged();
			} else {
				stringResource.addResourceStringAtPos("xx", stringResource.getSupportedLanguages()[0], "",table.getSelectedRow()+1);
				model.fireTableStructureChanged();
			}
		} else if (e.getSource().equals(buttonDelete)) {
			// After removal the same index is reselected, which is the row that followed. If the
			// last row was removed, the one before it is chosen instead. For example, with 5 rows,
			// deleting row 4 leaves 4 rows, 4 is not less than 4, so row 3 is selected. Removing
			// the only row leaves row-1 at -1, so nothing is selected.
			if(table.getSelectedRow()!=-1){
				int row = table.getSelectedRow();
				stringResource.removeResourceString(row);
				model.fireTableStructureChanged();
				if(row < table.getModel().getRowCount()){
					table.setRowSelectionInterval(row, row);
				} else {
					if(row-1 != -1){
						table.setRowSelectionInterval(row-1, row-1);
					}
				}
			}
		} else if (e.getSource().equals(buttonAddColumn)) {
			// Names are compared without case, so entering "EN" when "en" exists shows the error.
			// A new language is always stored in lower case.
			String newLang = (String) JOptionPane.showInputDialog(this, res.getString("msg.enterLanguagePrefix"),
					res.getString("msg.newLanguage"), JOptionPane.QUESTION_MESSAGE, null, null, "");
			
			// dialog was cancelled
			if(newLang == null)
				return;
			
			String[] langs = stringResource.getSupportedLanguages();
			boolean match = false; 
			for(int i=0; i<langs.length; i++)
			{
				if(langs[i].toLowerCase().equals(newLang.toLowerCase()))
				{
					match = true;
					break;
				}
			}
			
			if(match)
			{
				JOptionPane.showMessageDialog(this, res.getString("errormessage.specifiedLanguageExist"), null, JOptionPane.ERROR_MESSAGE);
				return;
			}
			else 
			{
				stringResource.addSupportedLanguage(newLang.toLowerCase());
				model.fireTableStructureChanged();
			}	
		} else if (e.getSource().equals(buttonRemoveColumn)) {
			// Removal also matches without case and passes the lowercased name, so "EN" removes a
			// stored "en".
			String delLang = (String) JOptionPane.showInputDialog(this, res.getString("msg.enterLanguagePrefix"),
					res.getString("msg.newLanguage"), JOptionPane.QUESTION_MESSAGE, null, null, "");
			
			// dialog was cancelled
			if(delLang == null)
				return;
			
			String[] langs = stringResource.getSupportedLanguages();
			boolean match = false;
			
			for(int i=0; i<langs.length; i++)
			{
				if(langs[i].toLowerCase().equals(delLang.toLowerCase()))
				{
					match = true;
					break;
				}
			}
			
			if(match)
			{
				stringResource.removeSupportedLanguage(delLang.toLowerCase());
				model.fireTableStructureChanged();
			}
			else
			{
				JOptionPane.showMessageDialog(this, res.getString("errormessage.specifiedLanguageDoesntExist"), null, JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource().equals(buttonExport)) {
			// The language list is offered as a choice with the first language preselected. A null
			// result means the choice was cancelled.
			String[] langs = stringResource.getSupportedLanguages();
			String expLang = (String) JOptionPane.showInputDialog(this, 
					res.getString("msg.chooseLanguageForExport") + ":", 
					res.getString("cmd.export"), 
					JOptionPane.QUESTION_MESSAGE, null, langs, langs[0]);
			
			if(expLang != null) {
				// The file chooser opens at the path returned by getFilename of the base editor.
				JFileChooser jfc = new JFileChooser(getFilename());
				int returnVal = jfc.showSaveDialog(this);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					// Export errors are printed to the console and shown to the user. The
					// output stream is opened here and handed to the compilator.
					try {
						new ExportStringResourceCompilator().generate(getStringResource(), 
								expLang, 
								new FileOutputStream(jfc.getSelectedFile().getPath()));
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(this, res.getString("errormessage.cannotExport"), null, JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} else if (e.getSource().equals(buttonMoveDown)) {
			// Moving down only happens when the row is not the last. The entry is moved by its id
			// to row+1, and the selection follows it.
			if(table.getSelectedRow()!=-1){
				int row = table.getSelectedRow();
				if(row < table.getModel().getRowCount()-1){
					stringResource.moveResourceString(stringResource.getResourceStringId(row), row+1);
					model.fireTableStructureChanged();
					table.setRowSelectionInterval(row+1, row+1);
				}
			}
		} else if (e.getSource().equals(buttonMoveUp)) {
			// The mirror of moving down: the first row cannot move up, and the selection follows
			// the entry to row-1.
			if(table.getSelectedRow()!=-1){
				int row = table.getSelectedRow();
				if(row > 0){
					stringResource.moveResourceString(stringResource.getResourceStringId(row), row-1);
					model.fireTableStructureChanged();
					table.setRowSelectionInterval(row-1, row-1);
				}
			}
		}  else if (e.getSource().equals(buttonImport)) {
			ImportDialog dialog = new ImportDialog(true, stringResource);
			dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			dialog.setVisible(true);
			String[] list = dialog.getValue();
			int offset = dialog.getOffset();
			int languageIndex = dialog.getLanguage();
			// The language key is resolved from the dialog's index before the cancel check below.
			String key = stringResource.getSupportedLanguages()[languageIndex]; 
			
			if(list == null)
				return;
			
			// Imported string i overwrites the text of row offset+i in the chosen language. For
			// example, offset 3 with two strings fills rows 3 and 4.
			for (int i=0, ln=list.length;i<ln;i++) {
				stringResource.replaceResourceStringOnIndex(offset+i, key, list[i]);
			}
			
			model.fireTableStructureChanged();
			
		}
	}

	public StringResource getStringResource() {
		return stringResource;
	}

	public JToolBar getToolBar() {
		return toolbar;
	}
	
	/**
	 * Adds 1 to the zero-based selection, so row 0 is shown as 1 and no selection as 0.
	 */
	public void updateSelectedRowLabel(){
		labelSelectedRow.setText(res.getString("selectedRow")+": "+(table.getSelectedRow()+1));
	}
}

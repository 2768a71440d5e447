/*
 * Presents a StringResource as table cells, with one row per resource string. Column 0 holds the
 * id and each further column holds the text for one supported language, in the resource's language
 * order. Every cell is editable and reported as String. Edits are written straight into the
 * resource.
 */
package sk.minotra.j2me.tools.resourcebuilder.gui;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import sk.minotra.j2me.tools.resourcebuilder.ResourceBuilder;
import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

public class StringResourceTableModel extends AbstractTableModel{

	private static final long serialVersionUID = 7755384943620833309L;

	private StringResource sr;

	public StringResourceTableModel(StringResource sr){
		this.sr = sr;
	}
	public Class<String> getColumnClass(int columnIndex) {		
		return String.class;
	}

	public int getColumnCount() {
		// One column per supported language, plus the id column.
		return sr.getSupportedLanguages().length+1;
	}

	public String getColumnName(int columnIndex) {
		if(columnIndex == 0){
			return "Id";	
		} else {
			return sr.getSupportedLanguages()[columnIndex-1];
		}
	}

	public int getRowCount() {
		return sr.getResourceCount();
	}

	public StringResource getStringResource(){
		return sr;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0){
			return sr.getResourceStringId(rowIndex);
		} else {
			// Column n reads the text for language n-1.
			return sr.getResourceString(rowIndex, sr.getSupportedLanguages()[columnIndex-1]);
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}


	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == 0){
			
			String text = (String)aValue;
			// An empty id leaves the id unchanged; ids starting with a digit are refused with a
			// message and left unchanged.
			if (text.isEmpty())
				return;
			if (Character.isDigit(text.charAt(0)))
			{
				JOptionPane.showMessageDialog( ResourceBuilder.rbf.getParent(), "ID MUST not start with number", "Error" , JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				// Spaces and hyphens become underscores, e.g. "main menu-title" is stored as
				// "main_menu_title".
				text = text.replace(" ", "_");
				String replacedText = text.replace("-", "_");

				sr.changeResourceStringId(rowIndex, replacedText);
			}
		} else {
			
			// A text edit is stored through addResourceString, using the row's current id and the
			// column's language.
			sr.addResourceString(
					sr.getResourceStringId(rowIndex), 
					sr.getSupportedLanguages()[columnIndex-1], 
					(String)aValue);
			
		}
	}

}

/*
 * Shows a StringResourceTableModel in a sortable JTable, and makes sorting physical. When a sort
 * finishes, the listener copies every cell in the displayed order into a flat buffer of id,
 * language, text triples. It then empties the StringResource and rebuilds its entries from that
 * buffer, so the stored order follows the view. Pressing Enter opens the editor on the selected
 * cell. The class also acts as a renderer that draws column names on a yellow background.
 */
package sk.minotra.j2me.tools.resourcebuilder.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;

public class StringResourceTable extends JTable implements KeyListener, TableCellRenderer{
	private static final long serialVersionUID = -3367969991081667845L;
	
	/**
	 * Flat buffer holding one id, language, text triple per language cell. It is cleared and
	 * refilled on each completed sort, then read back to rebuild the resource.
	 */
	Vector<String> stringsInTable = new Vector<String>();
	/**
	 * Flipped on every completed sort. When true, rows are collected bottom to top in view order;
	 * when false, top to bottom.
	 */
	boolean orderToggle = false;
	/**
	 * The same model passed to super, kept with its own type so getStringResource is reachable.
	 */
	StringResourceTableModel srtb;
	
	
	
	public StringResourceTable(StringResourceTableModel model){
		super(model);
		srtb = model;
		// Column dragging is disabled, so headers keep the language order of the resource.
		super.getTableHeader().setReorderingAllowed(false);
		addKeyListener(this);
		setSurrendersFocusOnKeystroke(true);
		setAutoCreateRowSorter(true);
		// The sorter only exists after setAutoCreateRowSorter(true), so the listener must be
		// attached after that call.
		getRowSorter().addRowSorterListener(new StringResourceTableRowSorterListener());	
	}

	class StringResourceTableRowSorterListener implements RowSorterListener {
		
		public void sorterChanged(RowSorterEvent arg0) {
			if (arg0.getType() == RowSorterEvent.Type.SORTED) {
				
				stringsInTable.removeAllElements();
				orderToggle = !orderToggle;
				
				if(orderToggle == true)
				{
					for(int row=srtb.getRowCount()-1; row>=0; row--)
					{
						// The sorter works on view rows, so each one is mapped back to its model
						// row before reading cells.
						int model_row = convertRowIndexToModel(row);
						String id = srtb.getValueAt(model_row, 0).toString();
						for (int col = 1; col < srtb.getColumnCount(); col++)
						{
							int model_col = convertColumnIndexToModel(col);
							// Model column 0 is the id, so language index is model column minus 1.
							String lang = srtb.getStringResource().getSupportedLanguages()[model_col - 1];

							stringsInTable.add(id);
							stringsInTable.add(lang);				
							
							// A null text is stored as "" so every cell still adds exactly three
							// elements and the triples stay aligned.
							if(srtb.getValueAt(model_row, model_col) == null)
							{
								stringsInTable.add("");
							}
							else
							{
								stringsInTable.add(srtb.getValueAt(model_row, model_col).toString());
							}	
						}
					}					
				} 
				else 
				{
					for(int row = 0; row < srtb.getRowCount(); row++){
						int model_row = convertRowIndexToModel(row);
						String id = srtb.getValueAt(model_row, 0).toString();
						for (int col = 1; col < srtb.getColumnCount(); col++)
						{
							int model_col = convertColumnIndexToModel(col);
							String lang = srtb.getStringResource().getSupportedLanguages()[model_col - 1];
							
							stringsInTable.add(id);
							stringsInTable.add(lang);		
							
							if(srtb.getValueAt(model_row, model_col) == null)
							{
								stringsInTable.add("");
							}
							else
							{
								stringsInTable.add(srtb.getValueAt(model_row, model_col).toString());
							}	
						}
					}
				} 
			
				// The count is taken once because removing index 0 repeatedly shrinks the resource
				// while the loop runs.
				int size = srtb.getStringResource().getResourceCount();
				
				
				//remove old elements in resource
				for(int i=0; i<size; i++)
				{
					srtb.getStringResource().removeResourceString(0);
				}
				
				int numberOfLanguages = srtb.getStringResource().getSupportedLanguages().length;
				// The entries are rebuilt directly in the resource's backing vector. It is emptied
				// and the table is told, so the view does not read the old rows.
				Vector<HashMap<String, String>> IdsVector = srtb.getStringResource().getIdsVector();
				
				//Add all elements to resource
				IdsVector.removeAllElements();
				srtb.fireTableStructureChanged();
				
				// Each entry spans 3*numberOfLanguages buffer elements. For example, with 2
				// languages and 3 rows there are 18 elements and 3 entries. Entry i starts at i*6,
				// and language l has its name at i*6+l*3+1 and its text at i*6+l*3+2. With no
				// languages, the division by zero throws ArithmeticException.
				for (int i=0; i < stringsInTable.size()/3/numberOfLanguages; i++){
					HashMap<String, String> hash = new HashMap<String, String>();
					// The id is taken from the first triple of the entry and stored under the key
					// "#id".
					hash.put("#id", stringsInTable.elementAt((i*3*numberOfLanguages)));
					
					for (int l = 0; l < numberOfLanguages; l++){
						
						// each entry is stored as id, language, text
						String string = stringsInTable.elementAt((l * 3) + 1 + (i*3*numberOfLanguages));
						hash.put(string, stringsInTable.elementAt((l * 3) + 2 + (i*3*numberOfLanguages)));
						
					}
					
					IdsVector.add(hash);
				}
				
				srtb.fireTableStructureChanged();
			
			} else {
				if(arg0.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
					// nothing to do
				}
				
			}
		}
	}
			
	
	
	/**
	 * Finds lang without regard to case among the first numberOfLanguages supported languages. It
	 * returns 0 when there is no match, which looks the same as a match on the first language.
	 */
	public int getIndexOfLanguage(String lang, int numberOfLanguages)
	{
		int ret = 0;
		
		for(int i=0; i<numberOfLanguages; i++)
		{
			if(srtb.getStringResource().getSupportedLanguages()[i].equalsIgnoreCase(lang))
			{
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Ignores the value, selection, focus and row. It returns a new centered, opaque yellow label
	 * holding the column name on every call.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,	
              boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex)
	{	
		JLabel label;
		label = new JLabel(table.getColumnName(vColIndex));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setBackground(Color.yellow);
		label.setOpaque(true);
		
		return label;
	}

	public void keyPressed(KeyEvent arg0) {
		// Enter starts editing the selected cell and is consumed so JTable does not also move the
		// selection down.
		if(arg0.getKeyCode()==KeyEvent.VK_ENTER && getSelectedRow()!=-1){
			editCellAt(getSelectedRow(), getSelectedColumn());
			arg0.consume();
		}
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

}

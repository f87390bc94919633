/*
 * Edits a term map's type cell with a combo box of four localized choices: constant, column,
 * template and reference. One combo box is built once and reused for every cell. Each edit
 * preselects the cell's current value, and the chosen entry becomes the new value.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class TermMapTypeCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JComboBox slType;

    public TermMapTypeCellEditor(){

        String[] NODE_TYPE_LIST = { R2RMLArb.getString("CONSTANT"),
                                    R2RMLArb.getString("COLUMN"), 
                                    R2RMLArb.getString("TEMPLATE"),
                                    R2RMLArb.getString("REFERENCE")
                                  };
        slType = new JComboBox(NODE_TYPE_LIST);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, 
                                                 Object value,
                                                 boolean isSelected, 
                                                 int row, int column) {
        
        // The combo is not editable, so a value outside the four choices leaves the previous
        // selection in place.
        slType.setSelectedItem(value);
        return slType;
    }

    @Override
    public Object getCellEditorValue() {
        return slType.getSelectedItem();
    }    
}

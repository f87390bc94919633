/*
 * Edits one column of a join condition. Each edit builds a drop-down of the columns of a triples
 * map's source table, read from ALL_TAB_COLUMNS. Any action on the drop-down ends editing, so the
 * choice is committed through getCellEditorValue, which wraps a name as "\"NAME\"".
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;

class JoinConditionColumnValueCellEditor extends AbstractCellEditor 
implements TableCellEditor {
	TriplesMapNode tmap;
	Connection connection;
	SqlComboBoxActionControl sqlSelectCol;
	public JoinConditionColumnValueCellEditor(TriplesMapNode tmap,Connection connection){
		this.connection = connection;
		this.tmap = tmap;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		
		String schemaName = null;
		String tableName = null;
		
		String unqualifiedName = tmap.getCleanSource();
		// HR.EMP splits into schema HR and table EMP. A bare EMP keeps schemaName null and matches
		// the current schema instead.
		if (unqualifiedName.split("\\.").length ==1) {
			tableName = unqualifiedName.split("\\.")[0];
		}
		else {
			schemaName = unqualifiedName.split("\\.")[0];
			tableName = unqualifiedName.split("\\.")[1];
		}
		
		String sql = 
		"SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '" + tableName.replace("'", "''") + "' "
		+ (schemaName == null ? "and OWNER = SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') " : "and OWNER = :OWNER ");
		sqlSelectCol = new SqlComboBoxActionControl("sel_col", "Col", this.connection, sql,
				java.util.Collections.singletonMap("OWNER", schemaName), null);
		sqlSelectCol.enableEditBox();
		// Choosing an item stops the table's active editor at once, so the selection is stored
		// without pressing Enter or leaving the cell.
		sqlSelectCol.getUI().addActionListener(e -> table.getCellEditor().stopCellEditing());
		return sqlSelectCol.getUI();
	}

	@Override
	public Object getCellEditorValue() {
		return "\"\\\""+(String)sqlSelectCol.getUI().getSelectedItem() + "\\\"\"";
	}

}

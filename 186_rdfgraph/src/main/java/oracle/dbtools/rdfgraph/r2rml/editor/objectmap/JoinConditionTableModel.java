/*
 * Adapts an object map's join conditions to a two-column JTable. Row i is the i-th entry of
 * getJoinConditions(), column 0 is its child column and column 1 its parent column. Reads and
 * writes go to the node on each call, with no cached rows, so the row count always follows the
 * node.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.ColumnNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.JoinConditionNode;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;

public class JoinConditionTableModel extends AbstractTableModel{
    private final static int CHILD_COL_IDX = 0;
    private final static int PARENT_COL_IDX = 1;

    private final String[] headers = {R2RMLArb.getString("JoinConditionTableModel.CHILD"),
    R2RMLArb.getString("JoinConditionTableModel.PARENT")};
    
    ObjectMapNode node;
    
    public JoinConditionTableModel(ObjectMapNode node) {
    	this.node = node;
    }
    
	@Override
	public int getRowCount() {
		return this.node.getJoinConditions().size();
	}

	@Override
	public int getColumnCount() {
		return this.headers.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		JoinConditionNode child = (JoinConditionNode)this.node.getJoinConditions().get(rowIndex);
		if (columnIndex == CHILD_COL_IDX) {
			return child.getChildColumn().getValue();
		}
		else if (columnIndex == PARENT_COL_IDX) {
			return child.getParentColumn().getValue();
		}
		// Column indexes other than 0 and 1 return this marker instead of failing.
		return "(INVALID)";
	}
	
	@Override
	public void setValueAt(Object value,int rowIndex, int columnIndex) {
		JoinConditionNode child = (JoinConditionNode)this.node.getJoinConditions().get(rowIndex);
		if (columnIndex == CHILD_COL_IDX) {
			// An edit replaces the column node with a new ColumnNameNode built from the editor's
			// string, rather than changing the node in place.
			child.setChildColumn(new ColumnNameNode((String)value));
		}
		else if (columnIndex == PARENT_COL_IDX) {
			child.setParentColumn(new ColumnNameNode((String)value));
		}
	}

	public String getColumnName(int columnIndex) {
		return this.headers[columnIndex];
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	void removeRow(int selRow) {
		R2RMLNode child = this.node.getJoinConditions().get(selRow);
		this.node.removeChild(child);
		// A full refresh is fired because every row after selRow moves up by one.
		this.fireTableDataChanged();
	}

}

/*
 * A Swing table model that shows RDFSourceTable rows in two localized columns, owner then table
 * name. setData replaces the list and fires a data-changed event, so any JTable using the model
 * redraws. The list starts unset, so row lookups depend on setData having been called first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rdfgraph.RdfgraphArb;

public class RDFViewSourceTableModel extends AbstractTableModel {

    private List<RDFSourceTable> tables;

    private Object[] columnNames = {RdfgraphArb.getString("RDFViewSourceTableModel.OWNER"),RdfgraphArb.getString("RDFViewSourceTableModel.TABLE_NAME")};

    public RDFViewSourceTableModel() {
        super();
    }

    @Override
    public int getRowCount() {
        return tables.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt( int row, int column ) {
        // Columns other than 0 and 1 show an empty string.
        Object value = "";
        RDFSourceTable sourceTable= tables.get( row );
        switch (column) {
            case 0: {
                value = sourceTable.getOwner();
                break;
            }
            case 1: {
                value = sourceTable.getTableName();
                break;
            }
        }
        return value;

    }

    public String getColumnName( int i ) {
        return (String) columnNames[i];
    }

    public void setData( List<RDFSourceTable> tableList ) {
        // The model keeps the list reference it is given.
        this.tables = tableList;
        this.fireTableDataChanged();
    }

}

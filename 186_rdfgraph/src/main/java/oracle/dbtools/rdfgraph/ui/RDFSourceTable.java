/*
 * Holds one owner and table-name pair as a row for a TableActionControl. Column 0 maps to the
 * owner and column 1 to the table name, for both reading and writing. The search runnable fills
 * these rows from its query results, and RDFViewSourceTableModel shows them in the same column
 * order.
 */
package oracle.dbtools.rdfgraph.ui;

import oracle.dbtools.raptor.ui.controls.TableActionControl;

public class RDFSourceTable implements TableActionControl.Row {

    private String tableName;

    private String owner;

    public RDFSourceTable() {
    }

    public RDFSourceTable(String owner, String tableName) {
        this();
        this.tableName = tableName;
        this.owner = owner;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public String getValue(int pColumn) {
        // Any column other than 0 or 1 reads as "N/A".
        switch (pColumn) {
            case 0: {
                return getOwner();
            }
            case 1: {
                return getTableName();
            }
            default: {
                return "N/A";
            }
        }
    }

    @Override
    public boolean isValueEditable(int i) {
        // No column is editable, whatever the index.
        return false;
    }

    @Override
    public void setValue(int i, String s) {
        // Indexes other than 0 and 1 are ignored, so the row is left unchanged.
        switch (i) {
            case 0: {
                this.setOwner( s );
                break;
            }
            case 1: {
                this.setTableName(s);
                break;
            }
        }
    }

}

/*
 * Lists a view's columns in a read-only grid. createTableModel builds a MyTableModel, whose
 * constructor queries the dictionary at once, and installs it in the table. Each row holds the
 * column name, a formatted type and a Yes/No nullable flag.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;

/** Shows the columns of a view: one row a column, with its type and whether it may be null ("Yes"/"No"). */
public class ViewMetaDataViewer extends TTTableViewer {
    private MyTableModel _model;

    protected final String GetPurposeTxt() {
        return "view columns"; //$NON-NLS-1$
    }

    protected void createTableModel() throws Exception {
        // The query runs inside this constructor call, so an SQL error propagates before setModel
        // and the table keeps its current model.
        _model = getViewMetaData(_dbObject.getConnection(), _dbObject.getSchemaName(), _dbObject.getObjectName());
        _table.setModel(_model);
        _model.fireTableDataChanged();
    }

    public static MyTableModel getViewMetaData(final Connection cc, final String schema, final String viewName) throws Exception {
        return new MyTableModel(cc, schema, viewName);
    }

    /** The view's columns, read from the dictionary's ALL_TAB_COLUMNS in their order. */
    public static class MyTableModel extends AbstractTableModel {
        private static final String SQL = "SELECT column_name, data_type, data_length, data_precision, data_scale, nullable" //$NON-NLS-1$
            + " FROM sys.all_tab_columns WHERE owner = ? AND table_name = ? ORDER BY column_id"; //$NON-NLS-1$
        private final String[] columnNames = { Messages.getString("TimesTen.common.name"), Messages.getString("TimesTen.common.type"), //$NON-NLS-1$ //$NON-NLS-2$
            Messages.getString("TimesTen.common.nullable") }; //$NON-NLS-1$
        private final List<String[]> rows = new ArrayList<String[]>();

        MyTableModel(Connection cc, String schema, String viewName) throws Exception {
            // Owner and view name are bound as parameters, and try-with-resources closes the
            // statement and result set even when reading fails.
            try (PreparedStatement st = cc.prepareStatement(SQL)) {
                st.setString(1, schema);
                st.setString(2, viewName);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        String type = rs.getString(2);
                        // Character and binary types show their length: VARCHAR2 with length 30
                        // becomes "VARCHAR2(30)", and NCHAR or NVARCHAR2 match the same test.
                        if (type.contains("CHAR") || type.contains("BINARY")) { //$NON-NLS-1$ //$NON-NLS-2$
                            type += "(" + rs.getInt(3) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                        } else if (rs.getObject(4) != null) {
                            type += "(" + rs.getInt(4) + (rs.getInt(5) != 0 ? "," + rs.getInt(5) : "") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        }
                        // Only "Y" gives "Yes"; any other value, null included, gives "No". The
                        // array order matches columnNames.
                        rows.add(new String[] { rs.getString(1), type, "Y".equals(rs.getString(6)) ? "Yes" : "No" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
        }

        /** The number of the view's columns (the model's rows). */
        public int getNoColumns() {
            return rows.size();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Object getValueAt(int row, int column) {
            return rows.get(row)[column];
        }
    }
}

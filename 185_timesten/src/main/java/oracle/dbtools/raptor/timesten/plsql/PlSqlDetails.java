/*
 * Shows every column of the unit's row in sys.all_objects as a name and value pair.
 * initializeModel reads the row before handing back the single model, and each refresh refills the
 * same row list, which the model reads directly.
 */
package oracle.dbtools.raptor.timesten.plsql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;

/** Tab listing the dictionary's entry of the unit (ALL_OBJECTS), one property a row. */
public class PlSqlDetails extends BasicPlSqlTab {
    private final List<String[]> theRows = new ArrayList<String[]>();
    private final AbstractTableModel theModel = new AbstractTableModel() {
        private final String[] columns = { Messages.getString("TimesTen.plsql.col.name"), Messages.getString("TimesTen.plsql.col.value") }; //$NON-NLS-1$ //$NON-NLS-2$

        public int getRowCount() {
            return theRows.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        public Object getValueAt(int row, int column) {
            return theRows.get(row)[column];
        }
    };

    @Override
    protected AbstractTableModel initializeModel() throws Exception {
        // Rows are loaded before the model goes to the table, so the first display already has
        // them.
        refreshData();
        return theModel;
    }

    @Override
    protected void refreshData() throws Exception {
        // Cleared first so that a refresh replaces the rows; if no object matches, the table ends
        // up empty.
        theRows.clear();
        try (PreparedStatement st = theDbObject.getConnection().prepareStatement(
            "SELECT * FROM sys.all_objects WHERE owner = ? AND object_name = ? AND object_type = ?")) { //$NON-NLS-1$
            // Owner, name and type together select the unit, and only the first matching row is
            // used.
            st.setString(1, theDbObject.getSchemaName());
            st.setString(2, theDbObject.getObjectName());
            st.setString(3, theDbObject.getObjectType());
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                if (rs.next()) {
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        // Column names come from the result metadata, so the rows follow whatever
                        // columns the view returns.
                        theRows.add(new String[] { md.getColumnName(i), rs.getString(i) });
                    }
                }
            }
        }
    }
}

package oracle.dbtools.raptor.editors;

import oracle.ide.Ide;

/**
 * An editor that works on a named connection (a {@link DbEditor}, as the SQL history's commands
 * find the worksheet); when the connection closes it gets the {@link #CONN_CLOSED_CMD_ID} command.
 */
public interface IDBEditor extends DbEditor {
    int CONN_CLOSED_CMD_ID = Ide.findOrCreateCmdID("IDBEditor.CONNECTION_CLOSED"); //$NON-NLS-1$

    String getConnectionName();

    java.sql.Connection getConnection();

    oracle.javatools.db.Database getDatabase();

    /** The editor's connection list, or null where it has none. */
    default oracle.dbtools.raptor.controls.DBConnectionComboBox getDBSelector() {
        return null;
    }
}

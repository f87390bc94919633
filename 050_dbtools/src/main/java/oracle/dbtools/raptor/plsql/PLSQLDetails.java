package oracle.dbtools.raptor.plsql;

/** The Details tab of a PL/SQL unit opened from the database: The unit's dictionary entry (ALL_OBJECTS), one row a column. */
public class PLSQLDetails extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT * FROM all_objects WHERE owner = ? AND object_name = ? AND object_type = ?"; //$NON-NLS-1$
    }

    @Override
    protected boolean isPivoted() {
        return true;
    }
}

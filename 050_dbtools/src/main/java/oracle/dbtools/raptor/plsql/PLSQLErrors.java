package oracle.dbtools.raptor.plsql;

/** The Errors tab of a PL/SQL unit opened from the database: The unit's compilation errors and warnings (ALL_ERRORS). */
public class PLSQLErrors extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT line, position, attribute, text FROM all_errors WHERE owner = ? AND name = ? AND type = ? ORDER BY sequence"; //$NON-NLS-1$
    }
}

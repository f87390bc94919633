package oracle.dbtools.raptor.plsql;

/** The References tab of a PL/SQL unit opened from the database: The objects that use the unit (ALL_DEPENDENCIES). */
public class PLSQLReferences extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT owner, name, type, dependency_type FROM all_dependencies WHERE referenced_owner = ? AND referenced_name = ? AND referenced_type = ? ORDER BY 1, 2"; //$NON-NLS-1$
    }
}

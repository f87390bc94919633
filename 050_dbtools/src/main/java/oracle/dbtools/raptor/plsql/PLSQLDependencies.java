package oracle.dbtools.raptor.plsql;

/** The Dependencies tab of a PL/SQL unit opened from the database: The objects the unit uses (ALL_DEPENDENCIES). */
public class PLSQLDependencies extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT referenced_owner, referenced_name, referenced_type, referenced_link_name, dependency_type FROM all_dependencies WHERE owner = ? AND name = ? AND type = ? ORDER BY 1, 2"; //$NON-NLS-1$
    }
}

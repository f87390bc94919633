package oracle.dbtools.raptor.plsql;

/** The Grants tab of a PL/SQL unit opened from the database: the privileges granted on it (ALL_TAB_PRIVS). */
public class PLSQLGrants extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT grantee, privilege, grantable, grantor FROM all_tab_privs WHERE table_schema = ? AND table_name = ?"; //$NON-NLS-1$
    }
}

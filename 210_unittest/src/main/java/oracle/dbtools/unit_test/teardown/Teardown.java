/*
 * Supplies the shared parts of every teardown hook: its title, the library teardowns it may be
 * linked to, and the teardown kinds it may be switched to. Candidate entries come from a
 * repository query keyed by the concrete subclass's class name, and the kinds come from
 * TearDownRegistry's labels.
 */
package oracle.dbtools.unit_test.teardown;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.utils.UtUtils;

/**
 * Base for teardown code hooks; the candidate library entries are looked up by the name of the
 * concrete subclass (as for startups).
 */
public abstract class Teardown extends CodeHook implements ITeardown {

    @Override
    public String getTitle() {
        return UtAddinArb.getString(UtAddinArb.TEARDOWN_LABEL);
    }

    @Override
    public UtLibraryRef[] getCandidateLibraryRefs() {
        List<UtLibraryRef> refs = new ArrayList<UtLibraryRef>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // If the repository connection cannot be locked, no query runs and an empty array is
        // returned.
        if (Connections.getInstance().lock(conn)) {
            ResultSet rset = null;
            try {
                DBUtil dbutil = DBUtil.getInstance(conn);
                dbutil.setRaiseError(false);
                HashMap<String, String> parameterMap = new HashMap<String, String>();
                // getName gives the subclass's binary name, e.g.
                // oracle.dbtools.unit_test.teardown.PlSqlTeardown, so each subclass sees only the
                // library entries stored under its own class.
                parameterMap.put("CLASS", this.getClass().getName());
                rset = dbutil.executeOracleQuery(UtUtils.getQuery("teardownLibRefs"), parameterMap);
                // A query that yields no result set gives no entries.
                if (rset != null) {
                    while (rset.next()) {
                        refs.add(new UtLibraryRef(rset.getString("LIB_TEARDOWN_ID"), rset.getString("LIB_TEARDOWN_NAME")));
                    }
                }
            } catch (SQLException ex) {
                // On a SQL error, the warning's message is the first stack frame, and any entries
                // read before the error are still returned.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                // On every path, the result set is closed before the lock is released.
                DBUtil.closeResultSet(rset);
                Connections.getInstance().unlock(conn);
            }
        }
        return refs.toArray(new UtLibraryRef[refs.size()]);
    }

    @Override
    public List<String> getHookSubtypeNames() {
        return TearDownRegistry.getLovValues();
    }

    @Override
    public ICodeHook getInstanceFor(String subtype) {
        // An unknown label gives null.
        return TearDownRegistry.getInstanceFor(subtype);
    }
}

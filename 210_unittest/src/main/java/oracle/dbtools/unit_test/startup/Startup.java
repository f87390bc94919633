/*
 * Abstract code hook for startup steps: it gives a localized title, reads the library references
 * stored for the concrete subclass from the repository, and hands subtype listing and instance
 * lookup to StartupRegistry. The repository query runs only while the repository connection is
 * locked; the result set is closed and the lock released in the finally block.
 */
package oracle.dbtools.unit_test.startup;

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
import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.utils.UtUtils;

public abstract class Startup extends CodeHook implements IStartup {

	@Override
	public String getTitle() {
		return StartupArb.getString(StartupArb.STARTUP_LABEL);
	}

	@Override
	public UtLibraryRef[] getCandidateLibraryRefs() {

		// Stays empty if the lock is not obtained, so callers then get a zero-length array.
		ArrayList<UtLibraryRef> refs = new ArrayList<UtLibraryRef>();
		ResultSet rset = null;

		HashMap<String, String> parameterMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();

		//NoGUI Safe Lock
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbutil = DBUtil.getInstance(conn);
				dbutil.setRaiseError(false);

				String sql = UtUtils.getQuery("startupLibRefs");
				// The runtime subclass name is bound, so each concrete startup type sees only its
				// own library entries.
				parameterMap.put("CLASS", this.getClass().getName());
				rset = dbutil.executeOracleQuery(sql, parameterMap);

				// A null result set is skipped, leaving the list empty.
				if (rset != null) {
					while (rset.next()) {
						String libId = rset.getString("LIB_STARTUP_ID");
						String libName = rset.getString("LIB_STARTUP_NAME");
						refs.add(new UtLibraryRef(libId, libName));
					}
				}
			} catch (SQLException ex) {
				// The first stack frame is the log message; rows read before the failure are still
				// returned.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			} finally {
				// Runs on success and on failure, so the result set is closed before the
				// connection lock is released.
				DBUtil.closeResultSet(rset);
				//NoGUI Safe Unlock
				Connections.getInstance().unlock(conn);
			}
		}

		UtLibraryRef[] result = new UtLibraryRef[refs.size()];
		refs.toArray(result);
		return result;
	}

	@Override
	public List<String> getHookSubtypeNames() {
		return StartupRegistry.getLovValues();
	}

	@Override
	public ICodeHook getInstanceFor(String subtype) {
		return StartupRegistry.getInstanceFor(subtype);
	}
}

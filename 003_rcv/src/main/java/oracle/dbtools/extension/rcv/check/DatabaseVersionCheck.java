/*
 * Fails when the connected database's version, as read by DatabaseUtils, compares below a
 * configured minimum, and passes otherwise.
 */
package oracle.dbtools.extension.rcv.check;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;

public class DatabaseVersionCheck extends Check {

    private Connection conn;
    private String minimumVersion;

    public DatabaseVersionCheck(Connection conn, String minimumVersion) {
        super("Database Version Check");
        this.conn = conn;
        this.minimumVersion = minimumVersion;
    }

    @Override
    public CheckResult run() {
        String version = DatabaseUtils.getDatabaseVersion(conn);
        int res = DatabaseUtils.compareDatabaseVersion(version, minimumVersion);
        // Only the sign of the comparison matters: zero or positive means the version meets the
        // minimum, so an equal version passes, and the failure message names both values.
        if (res >= 0) {
            String successMessage = "Database version is at least " + minimumVersion;
            return new CheckResult(Status.PASS, successMessage);
        } else {
            String failureMessage = String.format("Database version %s is smaller than %s", version, minimumVersion);
            return new CheckResult(Status.FAIL, failureMessage);
        }
    }
}

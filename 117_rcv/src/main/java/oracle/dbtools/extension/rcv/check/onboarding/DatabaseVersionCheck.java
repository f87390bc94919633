/*
 * Compares the database version read over the connection with the minimum supplied to the
 * constructor. It passes when the version is at least that minimum and otherwise fails with a
 * localized message from RcvMessages that names both versions.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;

public class DatabaseVersionCheck extends Check {
    private Connection conn;
    private String minimumVersion;
    public static final String ID = "db_version";

    public DatabaseVersionCheck(Connection conn, String minimumVersion) {
        super(conn, "Database Version Check", ID);
        this.conn = conn;
        this.minimumVersion = minimumVersion;
    }

    @Override
    public CheckResult run() {
        String version = DatabaseUtils.getDatabaseVersion(conn);
        int res = DatabaseUtils.compareDatabaseVersion(version, minimumVersion);

        // A zero or positive comparison result means the version meets the minimum, so a version
        // equal to the minimum passes.
        if (res >= 0) {
            String successMessage = "Database version is at least " + minimumVersion;
            return new CheckResult(Status.PASS, successMessage);
        }

        String failureMessage = RcvMessages.format("CHECKS_DB_VERSION_MIN", version, minimumVersion);
        return new CheckResult(Status.FAIL, failureMessage);
    }
}

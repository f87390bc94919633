/*
 * Checks that the database runs in ARCHIVELOG mode, reading the mode through DatabaseUtils and
 * failing with an action plan otherwise.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;

public class ArchiveLogModeCheck extends Check {
    public static final String ID = "archive_log_mode";
    private Connection conn;

    public ArchiveLogModeCheck(Connection conn) {
        super(conn, "Archive Log Mode Check", ID);
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        String mode = DatabaseUtils.getArchiveLogMode(conn);

        // The comparison ignores case, so archivelog also passes; any other mode, such as
        // NOARCHIVELOG, fails with the instruction to switch log_mode.
        if (mode.equalsIgnoreCase("ARCHIVELOG")) {
            return new CheckResult(Status.PASS, "Database is configured to archive redo logs.");
        }

        return new CheckResult(Status.FAIL, "Database is not configured to archive redo logs.", "Please update the database log_mode to archivelog to enable archival of redo logs.");
    }
}

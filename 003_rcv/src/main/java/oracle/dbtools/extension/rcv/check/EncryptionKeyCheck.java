/*
 * Counts the rows in v$encryption_keys over the given connection and fails when there are none.
 */
package oracle.dbtools.extension.rcv.check;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;

public class EncryptionKeyCheck extends Check {

    private static final String GET_ENCRYPTION_KEY = "select count(*) from v$encryption_keys";

    private Connection conn;

    public EncryptionKeyCheck(Connection conn) {
        super("Encryption Key Check");
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        String message = "";
        Status status = Status.PASS; 
        String countInString = DatabaseUtils.queryOneRow(conn, GET_ENCRYPTION_KEY);
        try {
            // A count such as 3 passes with an empty message and 0 fails; text that does not
            // parse, including null, throws NumberFormatException, which is rethrown as a
            // RuntimeException instead of becoming a FAIL result.
            int count = Integer.parseInt(countInString);
            if (count == 0) {
                status = Status.FAIL;
                message = "No encryption keys found."; 
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("Failed to check if encryption keys exist: ", e);
        }
        return new CheckResult(status, message);
    }
}

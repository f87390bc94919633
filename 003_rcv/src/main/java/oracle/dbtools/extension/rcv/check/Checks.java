/*
 * Builds the list of checks for a Group and runs a list of checks in order, folding each
 * CheckResult into one combined result.
 */
package oracle.dbtools.extension.rcv.check;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.check.CheckResult.Status;

public class Checks {

    private static final String MIN_DB_VERSION = "19.18";

    /**
     * Runs every check in list order and returns FAIL if any one failed, else PASS. The message
     * joins the failing checks' messages back to back with no separator. An empty list yields PASS
     * with an empty message, and a null logger only suppresses logging.
     */
    public static CheckResult runChecks(List<Check> checks, Logger logger) {
        Status allChecksPassed = Status.PASS;
        String resultMsg = "";
        for (Check check : checks) {
            CheckResult result = check.run();
            Status status = result.getStatus();
            if (logger != null) {
                logger.log(Level.INFO, check.getName() + " - " + status);
            }
            if (status.equals(Status.FAIL)) {
                allChecksPassed = Status.FAIL;
                if (logger != null) {
                    logger.log(Level.INFO, "\t" + result.getMessage());
                }
                resultMsg += result.getMessage();
            }
        }
        return new CheckResult(allChecksPassed, resultMsg);
    }

    public static List<Check> getChecks(Group group, Connection conn, boolean isRealtimeRedo) {
        List<Check> checks = new ArrayList<>();

        // Both groups receive the same two checks, the version check against MIN_DB_VERSION and
        // then the encryption key check; a null group makes the enum switch throw
        // NullPointerException.
        switch (group) {
            case ONBOARDING_PRECHECKS:
                // Common checks
                checks.add(new DatabaseVersionCheck(conn, MIN_DB_VERSION));
                checks.add(new EncryptionKeyCheck(conn));
                break;

            case ALL:
                // Common checks
                checks.add(new DatabaseVersionCheck(conn, MIN_DB_VERSION));
                checks.add(new EncryptionKeyCheck(conn));
                break;
        }

        return checks;
    }
}

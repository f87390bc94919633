/*
 * Compares the redo transport user read from the database with the user name held in the protected
 * database cache. The check fails only when a user is actually set and it differs from the cached
 * name; in every other case it passes.
 */
package oracle.dbtools.extension.rcv.check.rtrt;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;

/**
 * This check will make sure that the redo transport user is set correctly on the database
 */
public class RedoTransportUserCheck extends Check {
    public static final String NAME = "Redo Transport User";
    public static final String ID = "redo_transport_user";

    private Connection conn;

    public RedoTransportUserCheck(Connection conn) {
        super(conn, NAME, ID);
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        String currentUser = DatabaseUtils.getRedoTransportUser(conn);
        // A null, the literal text "null", an empty value and a blank value all count as not set
        // and pass. The equality test is exact and case-sensitive, and it does not trim, so "ABC"
        // against "abc" fails, and so does " ABC" against "ABC".
        Database database = RCVCommandBase.getDatabase(conn);
        // Redo transport user has been set but does not match expected value
        if(currentUser != null && !currentUser.equals("null") && !currentUser.trim().isEmpty() &&
                !currentUser.equals(database.getFleetAgentContext().getProtectedDatabaseCache().getVpcUserName())) {
            return new CheckResult(CheckResult.Status.FAIL,
                    CheckMessages.get("INVALID_REDO_TRANSPORT_USER"),
                    CheckMessages.get("INVALID_REDO_TRANSPORT_USER_ACTION_PLAN"));
        }
        // PASS carries a null message, unlike the FAIL branch, which has both a message and an
        // action plan.
        return new CheckResult(CheckResult.Status.PASS, null);
    }
}

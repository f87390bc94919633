package oracle.dbtools.raptor.newscriptrunner.commands.bridge;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;

/**
 * A table copied from a query on the source connection to the target, created there (replace:
 * dropped first), appended to, truncated first, or left as it is when it is there with rows
 * (skip); the copy itself is the BRIDGE table definition's.
 */
public class BridgeTableDef extends oracle.dbtools.raptor.newscriptrunner.commands.BridgeTableDef {

    private final String tableName;
    private final boolean isTruncate;
    private final boolean isSkip;

    public BridgeTableDef(String tableName, Connection targetConn, String query, Connection sourceConn,
            boolean isAppend, boolean isReplace, boolean isTruncate, boolean isSkip) {
        // truncate and skip add the rows to a table that is there
        super(tableName, targetConn, query, sourceConn, isAppend || isTruncate || isSkip, isReplace);
        this.tableName = tableName;
        this.isTruncate = isTruncate;
        this.isSkip = isSkip;
    }

    /** Creates the table and copies the rows; a failure is thrown with the copy's report. */
    public void createTable() throws BridgeException {
        if (isSkip || isTruncate) {
            DBUtil db = DBUtil.getInstance(getTargetConnection());
            String count = db.executeReturnOneCol("select count(*) from " + tableName);
            if (count != null && isSkip && !"0".equals(count)) {
                return;
            }
            if (count != null && isTruncate) {
                db.execute("TRUNCATE TABLE " + tableName);
            }
        }
        if (!execute()) {
            // a source query that fails leaves no report of its own: its error is the report
            SQLException e = getError().isEmpty() && getSourceConnection() != null
                    ? DBUtil.getInstance(getSourceConnection()).getLastException() : null;
            throw new BridgeException(e != null ? e.getLocalizedMessage() : getError());
        }
    }
}

/*
 * Lists permanent tablespaces by name and fails if any reports itself unencrypted, collecting one
 * message line per such tablespace.
 */
package oracle.dbtools.extension.rcv.check;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.check.CheckResult.Status;

public class TdeEncryptionCheck extends Check {

    private static final String GET_TABLESPACES = "select tablespace_name, encrypted from dba_tablespaces where contents = 'PERMANENT' order by tablespace_name";

    private Connection conn;

    public TdeEncryptionCheck(Connection conn) {
        super("TDE Encryption Check");
        this.conn = conn;
    }

    @Override
    public CheckResult run() {
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_TABLESPACES, null);

        String message = "";
        Status status = Status.PASS;

        try {
            while (rs.next()) {
                String encrypted = rs.getString("encrypted");
                // The encrypted column is compared case-insensitively with no, so NO and no both
                // fail; with two unencrypted tablespaces A and B the message gets two lines in
                // name order.
                if (encrypted.toLowerCase().equals("no")) {
                    status = Status.FAIL;
                    message = message + String.format("Tablespace %s is not encrypted.\n", rs.getString("tablespace_name"));
                }
            }
        } catch (SQLException e) {
            // A read error ends the scan, forces FAIL and appends the driver's message after any
            // lines already gathered.
            status = Status.FAIL;
            message = message + e.getMessage() + "\n";
        } finally {
            try {
                // The statement is taken from the result set before the set is closed, and then it
                // is closed as well, so neither is left open.
                Statement stmt = rs.getStatement();
                rs.close();
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                // closing failed; the check result is already determined
            }
        }
        return new CheckResult(status, message);
    }
}

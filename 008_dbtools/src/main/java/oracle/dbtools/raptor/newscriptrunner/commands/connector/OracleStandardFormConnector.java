package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

/**
 * Connects to the database of a standard connect string: a JDBC URL as it is (for instance the
 * program's own jdbc:emulator), anything else (host:port/service, a TNS alias or descriptor)
 * through the thin driver's URL.
 */
public class OracleStandardFormConnector extends StandardFormConnector {

    public OracleStandardFormConnector(ConnectorArgs args) {
        super(args);
    }

    @Override
    protected ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props) {
        String db = connectDB == null ? "" : connectDB.trim();
        String url;
        if (db.startsWith("[") && db.contains("]jdbc:")) {
            url = db.substring(db.indexOf(']') + 1);
        } else if (db.startsWith("jdbc:")) {
            url = db;
        } else {
            url = "jdbc:oracle:thin:@" + (db.isEmpty() ? "localhost:1521/orcl" : db);
        }
        try {
            Connection conn = logConnectionURL(urlMessage, "user", url, props, true);
            return new ConnectionRec(this, conn, url);
        } catch (SQLException e) {
            urlMessage.add(e.getMessage());
            return new ConnectionRec(this, null, null);
        }
    }
}

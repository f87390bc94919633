package oracle.dbtools.extension.mdb.utils;

import java.sql.DriverManager;
import java.sql.SQLException;

import net.ucanaccess.jdbc.UcanaccessConnection;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The UCanAccess connection to an Access file: one open at a time, opened again when another file
 * is asked for.
 */
public class UcanAccessUtils {

    private static UcanaccessConnection connection;
    private static String connectedPath;

    public static synchronized UcanaccessConnection getInstance(String mdbPath, ScriptRunnerContext ctx) throws SQLException {
        String path = MdbFileUtils.getAbsolutePath(mdbPath, ctx);
        if (connection == null || connection.isClosed() || !path.equals(connectedPath)) {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
            connection = (UcanaccessConnection) DriverManager.getConnection("jdbc:ucanaccess://" + path);
            connectedPath = path;
        }
        return connection;
    }
}

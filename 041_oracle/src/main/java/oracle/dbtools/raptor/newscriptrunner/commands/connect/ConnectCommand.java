package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionResolver;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;

/**
 * CONNECT user/password@database: the database is a JDBC URL (for instance the program's own
 * jdbc:emulator database) or host:port/service. On success the new connection becomes the
 * context's current connection and the previous one is closed.
 */
public class ConnectCommand extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ConnectionDetails cd = ScriptUtils.getConnectionDetails(cmd.getSql().trim());
        if (cd.getPromptPassword() && ctx.getConnectFieldsProvider() != null) {
            ConnectionDetails asked = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
            if (asked != null) {
                cd = asked;
            }
        }
        String db = cd.getConnectDB() == null ? "" : cd.getConnectDB().trim();
        String url;
        if (db.startsWith("[") && db.contains("]jdbc:")) {
            url = db.substring(db.indexOf(']') + 1);
        } else if (db.startsWith("jdbc:")) {
            url = db;
        } else {
            url = "jdbc:oracle:thin:@" + (db.isEmpty() ? "localhost:1521/orcl" : db);
        }
        String user = cd.getConnectName() == null || cd.getConnectName().isEmpty() ? null : cd.getConnectName();
        String password = cd.getConnectPassword() == null || !cd.getConnectPassword().isPresent() ? null
                : cd.getConnectPassword().map(String::new);
        try {
            if (DBUtil.getConnectionResolver() == null) {
                // the engine's statements (DBUtil) find the connection's kind and lock through it
                DBUtil.setConnectionResolver(new DefaultConnectionResolver());
            }
            Connection newConn = user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
            Connection old = ctx.getCurrentConnection();
            if (old != null && old != newConn) {
                try {
                    old.close();
                } catch (SQLException e) {
                    // the old session is gone either way
                }
            }
            ctx.setBaseConnection(newConn);
            ctx.setCurrentConnection(newConn);
            ctx.getProperties().remove("script.runner.sqlplus.nolog");
            ctx.putProperty(ScriptRunnerContext.CLI_CONN_URL, url);
            // the connection's properties, read back with the URL (the logon privilege as "internal_logon")
            Properties props = new Properties();
            if (user != null) {
                props.setProperty("user", user);
            }
            if (password != null) {
                props.setProperty("password", password);
            }
            if (cd.getRole() != null && !cd.getRole().trim().isEmpty()) {
                props.setProperty("internal_logon", cd.getRole().trim().toLowerCase(Locale.ROOT));
            }
            ctx.putProperty(ScriptRunnerContext.CLI_CONN_PROPS, props);
            if (!Boolean.TRUE.equals(ctx.getProperty("script.runner.silent"))) {
                ctx.write(ScriptRunnerDbArb.getString("CONNECTED") + "\n");
            }
        } catch (SQLException e) {
            ctx.write(ScriptRunnerDbArb.format("CONNECTION_FAILED", e.getMessage()) + "\n");
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), true);
        }
        return true;
    }
}

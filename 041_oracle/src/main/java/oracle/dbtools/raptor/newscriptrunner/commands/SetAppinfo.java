package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

/**
 * SET APPINFO: with it on, the session's module names the script that runs, as "NN@ script" for
 * a script NN levels deep (the product's name when none runs), through DBMS_APPLICATION_INFO.
 */
public class SetAppinfo {
    private static final int MODULE_LENGTH = 48;

    private SetAppinfo() {
    }

    /** Names the module of the session on conn after the script at the depth, when APPINFO is on. */
    public static void setAppinfo(ScriptRunnerContext ctx, Connection conn, String script, int depth) {
        if (!Boolean.TRUE.equals(ctx.getProperty(ScriptRunnerContext.APPINFO)) || !(conn instanceof OracleConnection)) {
            return;
        }
        String module = depth > 0 ? String.format("%02d@ %s", depth, script) : script;
        if (module.length() > MODULE_LENGTH) {
            module = module.substring(0, MODULE_LENGTH);
        }
        boolean locked = false;
        try {
            if (locked = DBUtil.getConnectionResolver().lock(conn)) {
                try (CallableStatement cs = conn.prepareCall("BEGIN DBMS_APPLICATION_INFO.SET_MODULE(:MOD, NULL); END;")) {
                    cs.setString(1, module);
                    cs.execute();
                }
            }
        } catch (SQLException e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        } finally {
            if (locked) {
                DBUtil.getConnectionResolver().unlock(conn);
            }
        }
    }
}

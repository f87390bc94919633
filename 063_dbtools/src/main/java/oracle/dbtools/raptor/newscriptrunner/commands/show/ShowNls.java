/*
 * Lists NLS settings for show nls by querying the Oracle connection passed in. It writes the
 * optional NLS_LANG context property first, then name and value pairs from one sorted query. It
 * needs a database and is left out of show all. A dead connection or any exception is written out
 * as text instead of being passed on.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowNls implements IShowCommand, IShowPrefixNameNewline {
    private static final String[] SHOWNLS = { "nls" };

    @Override
    public String[] getShowAliases() {
        return SHOWNLS;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowNls(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return true;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }

    private boolean doShowNls(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        try {
            // The alive check is made on the conn argument, while the guard in handleShow looked
            // at the context's current connection.
            if (DBUtil.isOracleConnectionAlive(conn)) {

                if (ctx.getProperty("NLS_LANG") != null) {
                    ctx.write("NLS_LANG " + ctx.getProperty("NLS_LANG") + "\n");
                }
                // Session parameters are combined with the database time zone, the session time
                // zone, the session offset and NLS_CHARACTERSET from the database parameters.
                // upper(name) is a third column that gives a sort key ignoring case, and it is not
                // printed.
                String sql=
                    "select name, value, upper(name) namesort from (" +
                    "select parameter name,value from nls_session_parameters " +
                    "union all SELECT 'DB_TIMEZONE' name, DBTIMEZONE  value FROM DUAL " +
                    "union all SELECT 'SESSION_TIMEZONE' name, SESSIONTIMEZONE value FROM DUAL " +
                    "union all SELECT 'SESSION_TIMEZONE_OFFSET' name, TZ_OFFSET(SESSIONTIMEZONE) value from DUAL " +
                    "union all SELECT parameter name, value FROM nls_database_parameters " +
                    "WHERE parameter='NLS_CHARACTERSET') viewname " +
                    "order by namesort";
                List<List<?>> l = DBUtil.getInstance(conn).executeReturnListofList(sql, null);
                boolean firstRow = true;
                // Each row is written as its first two columns joined by a space. The firstRow
                // flag makes the loop write nothing for the first row in sort order.
                for (List<?> row : l) {
                    if (!firstRow) {
                        ctx.write(row.get(0).toString() + " " + row.get(1).toString() + "\n");
                    }
                    firstRow = false;
                }
            } else {
                ctx.write("No Live Oracle Connection.\n");
            }
        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        }

        return true;
    }
}

/*
 * Prints five context properties that hold error state, each lower-cased and followed by its
 * quoted value. The command is left out of show all. Any exception while reading or writing is
 * reported as its localized message instead of being passed on.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowInternalErrors implements IShowCommand, IShowPrefixNameNewline {
    private static final String[] SHOWINTERNALERROR = { "internalerrors" };



    @Override
    public String[] getShowAliases() {
        return SHOWINTERNALERROR;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowInternalError(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }

    private boolean doShowInternalError(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        try {
            String[] internalvalues = { "sqldev.error",
                    "sqldev.error.any.in",
                    "script.runner.autocommit.errorFlag",
                    "sqldev.last.err.message",
                    "sqldev.last.err.message.forsqlcode" };
            for (String val : internalvalues) {
                // getProperty is called a second time to get the value, which is printed in its
                // toString form. A missing property prints as empty quotes, for example
                // sqldev.error "" with a space before the newline.
                if (ctx.getProperty(val) != null) {
                    ctx.write(val.toLowerCase() + " \"" + ctx.getProperty(val).toString() + "\"\n");
                } else {
                    ctx.write(val.toLowerCase() + " \"\" \n");
                }
            }
        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage());
        }
        return true;
    }
}

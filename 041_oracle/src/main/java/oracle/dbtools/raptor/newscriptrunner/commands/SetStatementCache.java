/*
 * Handles SET STATEMENTCACHE on an Oracle JDBC connection: ON enables implicit statement caching
 * with 100 entries, OFF disables it, and a number enables it with that size. It returns false,
 * leaving the command unhandled, in nolog mode, on non-Oracle connections and for other commands.
 * The begin and end events do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class SetStatementCache extends CommandListener{

    private static String CMD = "setstatementcache";

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // not handled in nolog mode
        if(ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && 
              Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE))) {
            return false;
        }

        // Matched with spaces removed, so "set statement cache" also matches; the value is
        // whatever follows the command name.
        String cmdsql = cmd.getSql().trim().toLowerCase().replaceAll(" ", "");
        if(cmdsql.startsWith(CMD)) {
            if(conn instanceof OracleConnection) {
                // The value is the text after the command name with spaces removed: "set
                // statementcache 25" gives "25".
                String value = cmdsql.substring(CMD.length());
                if(value.equals("")) {
                    ctx.write("SP2-0281: statementcache missing set option\n");
                    return true;
                }

                try {
                    if(value.equals("on")) {
                        ((OracleConnection)conn).setImplicitCachingEnabled(true);
                        ((OracleConnection)conn).setStatementCacheSize(100);
                        ctx.write("Statement Caching set to 100");
                    } else if(value.equals("off")) {
                        ((OracleConnection)conn).setImplicitCachingEnabled(false);
                        ctx.write("Statement Caching disabled");
                    } else {
                        // A value that is not on, off or a number falls back to 100, so "set
                        // statementcache abc" enables caching with size 100.
                        Integer numOfStatements = 100;
                        try {
                            numOfStatements = Integer.parseInt(value);
                        } catch(NumberFormatException e) {
                            
                        }
                        ((OracleConnection)conn).setImplicitCachingEnabled(true);
                        ((OracleConnection)conn).setStatementCacheSize(numOfStatements);
                        ctx.write("Statement Caching set to "+numOfStatements);
                    }
                } catch(SQLException e) {
                    // A driver SQLException is printed, and the command still counts as handled.
                    ctx.write("Failed to enable Statement Caching" + e.getLocalizedMessage());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
    }

}

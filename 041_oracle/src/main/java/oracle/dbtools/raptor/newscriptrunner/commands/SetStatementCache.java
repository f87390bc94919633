package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

/**
 * Handles SET STATEMENTCACHE ON|OFF|n on Oracle JDBC connections. Other connection types are left
 * to other listeners.
 */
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

        // Matched with spaces removed, so "set statement cache" also matches, though tokens[2]
        // then reads the wrong word.
        String cmdsql = cmd.getSql().trim().toLowerCase().replaceAll(" ", "");
        if(cmdsql.startsWith(CMD)) {
            if(conn instanceof OracleConnection) {
                String[] tokens = cmd.getSql().toLowerCase().trim().split(" "); 

                try {
                    if(tokens[2].equals("on")) {
                        ((OracleConnection)conn).setImplicitCachingEnabled(true);
                        ((OracleConnection)conn).setStatementCacheSize(100);
                        ctx.write("Statement Caching set to 100");
                    } else if(tokens[2].equals("off")) {
                        ((OracleConnection)conn).setImplicitCachingEnabled(false);
                        ctx.write("Statement Caching disabled");
                    } else {
                        // A value that is not a number falls back to a cache size of 100 silently.
                        Integer numOfStatements = 100;
                        try {
                            numOfStatements = Integer.parseInt(tokens[2]);
                        } catch(NumberFormatException e) {
                            
                        }
                        ((OracleConnection)conn).setImplicitCachingEnabled(true);
                        ((OracleConnection)conn).setStatementCacheSize(numOfStatements);
                        ctx.write("Statement Caching set to "+numOfStatements);
                    }
                } catch(SQLException e) {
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

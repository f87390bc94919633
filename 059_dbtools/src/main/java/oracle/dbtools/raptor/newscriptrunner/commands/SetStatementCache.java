/*
 * Handles a "set statement cache" command on Oracle connections. It switches implicit statement
 * caching on or off and sets the cache size, then reports the result to the worksheet.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class SetStatementCache extends CommandListener
{
  private static String CMD = "setstatementcache";

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    boolean success = true;
    // Spaces are removed before the prefix check, so "set statement cache" and "setstatementcache"
    // both match. Other statements and non-Oracle connections return false.
    if (!stmt.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith(CMD) || !(conn instanceof OracleConnection))
        return false;
    
    // The value is whatever follows the command name, with spaces removed as in the check above,
    // so "set statement cache off" reads "off".
    String value = stmt.getSql().trim().toLowerCase().replaceAll(" ", "").substring(CMD.length());
    // A missing option writes an error message but still returns true.
    if (value.equals(""))
    {
      ctx.write("SP2-0281: statementcache missing set option\n");
      return success;
    }
    try
    {
      if (value.equals("on"))
      {
        ((OracleConnection) conn).setImplicitCachingEnabled(true);
        ((OracleConnection) conn).setStatementCacheSize(100);
        ctx.write("Statement Caching set to 100");
      }
      else if (value.equals("off"))
      {
        ((OracleConnection) conn).setImplicitCachingEnabled(false); 
        ctx.write("Statement Caching disabled");
      }
      else
      {
        // A number sets that size. Any other text falls back to 100 with caching enabled, so "set
        // statement cache 50" gives 50 and "abc" gives 100.
        Integer size = 100;
        try {size = Integer.parseInt(value);} catch (NumberFormatException e){}
        ((OracleConnection) conn).setImplicitCachingEnabled(true); 
        ((OracleConnection) conn).setStatementCacheSize(size);
        ctx.write("Statement Caching set to " + size);
      }
    }
    catch (SQLException e)
    {
      // A driver SQLException is written to the worksheet, and the command still returns true.
      ctx.write("Failed to enable Statement Caching" + e.getLocalizedMessage());
    }
    
    return success;
  }
  
  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
  }
  
  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
  }
}

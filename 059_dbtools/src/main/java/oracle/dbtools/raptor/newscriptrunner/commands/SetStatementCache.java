package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

/**
 * Handles SET STATEMENTCACHE on an Oracle connection. ON uses a size of 100, OFF disables the
 * cache, and a number sets that size.
 */
public class SetStatementCache extends CommandListener
{
  private static String CMD = "setstatementcache";

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    boolean success = true;
    // Spaces are removed before the check, so "set statementcache" and "setstatementcache" both
    // match.
    if (!stmt.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith(CMD) || !(conn instanceof OracleConnection))
        return false;
    
    // The word is taken from the third space-separated token, so "setstatementcache on" written as
    // one word throws ArrayIndexOutOfBoundsException here.
    String[] ss = stmt.getSql().toLowerCase().trim().split(" ");
    try
    {
      if (ss[2].equals("on"))
      {
        ((OracleConnection) conn).setImplicitCachingEnabled(true);
        ((OracleConnection) conn).setStatementCacheSize(100);
        ctx.write("Statement Caching set to 100");
      }
      else if (ss[2].equals("off"))
      {
        ((OracleConnection) conn).setImplicitCachingEnabled(false); 
        ctx.write("Statement Caching disabled");
      }
      else
      {
        // A value that cannot be parsed falls back to a size of 100 and still turns caching on.
        Integer size = 100;
        try {size = Integer.parseInt(ss[2]);} catch (NumberFormatException e){}
        ((OracleConnection) conn).setImplicitCachingEnabled(true); 
        ((OracleConnection) conn).setStatementCacheSize(size);
        ctx.write("Statement Caching set to " + size);
      }
    }
    catch (SQLException e)
    {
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

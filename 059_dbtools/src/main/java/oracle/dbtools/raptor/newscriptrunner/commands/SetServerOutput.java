/*
 * Turns server output on or off for each connection and collects DBMS_OUTPUT after watched
 * statements. doHandleCmd parses ON or OFF, runs DBMS_OUTPUT.ENABLE or DISABLE, and records the
 * state in a static map keyed by connection that every instance shares; isEnabled reads that map.
 * After each statement, doEndWatcher fetches buffered output when output is enabled or the output
 * pane property is true. It writes the output to the worksheet only when enabled, but always
 * pushes it to the context's output pane. beginEvent publishes the flag for SHOW statements.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class SetServerOutput extends AForAllStmtsCommand
{
  private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_SERVEROUTPUT;
  /**
   * This map is shared by every instance. pruneClosed removes entries for closed connections at
   * the start of each command.
   */
  private static Hashtable<Connection, Boolean> m_enableHashFlag = new Hashtable();
  /**
   * Returned by isListenerOn to decide whether the end watcher runs. It is set by both ON and OFF
   * commands and by setCmdOn.
   */
  private boolean isDbmsOn;
  
  public SetServerOutput()
  {
    super(m_cmdStmtSubType);
    isDbmsOn = false;
  }
  
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    super.beginEvent(conn, ctx, stmt);
    // For SHOW statements, the current connection's flag is stored under a context property so the
    // display code can report it.
    if (stmt.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_SHOW))
    {
      Boolean serveroutput = Boolean.FALSE;
      if (isEnabled(ctx.getCurrentConnection())) {
        serveroutput = Boolean.TRUE;
      }
      ctx.putProperty("script.runner.context.serveroutput", serveroutput);
    }
  }
  
  protected void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    if ((conn instanceof OracleConnection))
    {
      // "\n" stands for no output, both when nothing was fetched and when the fetch itself returns
      // exactly that string.
      String dbmsOutput = "\n";
      Boolean dbmsouputwindow = (Boolean)ctx.getProperty("script.runner.dbmsouputpane");
      // Output is also fetched when server output is off but the output pane flag is true, so the
      // pane receives text that the worksheet does not.
      if ((isEnabled(conn)) || ((dbmsouputwindow != null) && (dbmsouputwindow.equals(Boolean.TRUE)))) {
        dbmsOutput = DBUtil.getInstance(conn).getDBMSOUTPUT();
      }
      if (!dbmsOutput.equals("\n")) {
        try
        {
          if (isEnabled(conn)) {
            ctx.getOutputStream().write(ScriptRunnerContext.stringToByteArrayForScriptRunner(dbmsOutput));
          }
          ctx.pushDbmsOutput(dbmsOutput);
        }
        catch (IOException e)
        {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
    }
  }
  
  private boolean isEnabled(Connection conn)
  {
    // A connection that was never set counts as disabled.
    if (m_enableHashFlag.get(conn) == null) {
      return false;
    }
    return ((Boolean)m_enableHashFlag.get(conn)).booleanValue();
  }
  
  protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    boolean success = true;
    int currMode = 0;
    pruneClosed();
    currMode = getSetServerOnOrOff(stmt);
    // -1 writes an error that echoes the whole statement and returns false. getSetServerOnOrOff
    // returns only -1, 0 or 1.
    switch (currMode)
    {
    case -1: 
      MessageFormat mf = new MessageFormat(Messages.getString("SERVEROUTPUT_ERROR"));
      ctx.write(mf.format(new String[] { stmt.getSql() }) + "\n");
      return false;
    case 0: 
      success = setServerOutputOff(conn, ctx, stmt);
      isDbmsOn = true;
      break;
    case 1: 
      success = setServerOutputOn(conn, ctx, stmt);
      isDbmsOn = true;
    }
    return success;
  }
  
  private static void pruneClosed()
  {
    // The loop runs over a copy of the keys, so removing an entry does not disturb the iteration.
    for (Connection c : new ArrayList<Connection>(m_enableHashFlag.keySet()))
    {
      try
      {
        if (c.isClosed()) {
          m_enableHashFlag.remove(c);
        }
      }
      catch (SQLException e)
      {
        // keep the entry when the state cannot be read
      }
    }
  }
  
  private boolean setServerOutputOff(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    DBUtil.getInstance(conn).execute("BEGIN DBMS_OUTPUT.DISABLE(); END;", (List) null);
    m_enableHashFlag.put(conn, Boolean.valueOf(false));
    ctx.enableDbmsOutput();
    return true;
  }
  
  private boolean setServerOutputOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    boolean success = true;
    // Normalizes the statement: lower case, newlines and backslashes turned into spaces, hyphens
    // removed, and whitespace collapsed. For example, "SET SERVEROUTPUT ON SIZE 5000" becomes
    // "5000" after the prefix is stripped, while plain "set serveroutput on" stays unchanged
    // because the prefix does not match.
    String arg = stmt.getSql().toLowerCase().replace("\n", " ").replace("-", "").replace("\\", " ").replaceAll("\\s+", " ").trim();
    arg = arg.replace("set serveroutput on size", "").trim();
    // "unlimited" maps to a buffer of 1000000.
    if (arg.equals("unlimited"))
    {
      DBUtil.getInstance(conn).execute("begin dbms_output.enable(1000000); end;", (List) null);
      ctx.putProperty("script.runner.lastsetserveroutput", new Integer(1000000));
      // The flush runs before the flag is set to true, because flushOnSwitchOn drains only while
      // the connection still reads as disabled.
      flushOnSwitchOn(conn, ctx);
      m_enableHashFlag.put(conn, Boolean.valueOf(true));
      return success;
    }
    try
    {
      Integer size = Integer.valueOf(arg);
      // Accepts 2000 through 1000000 inclusive. A value such as 1999 writes an error naming the
      // argument and leaves the connection's state as it was.
      if ((size.intValue() > 1999) && (size.intValue() < 1000001))
      {
        DBUtil.getInstance(conn).execute("begin dbms_output.enable(" + size + "); end;", (List) null);
        flushOnSwitchOn(conn, ctx);
        m_enableHashFlag.put(conn, Boolean.valueOf(true));
        ctx.putProperty("script.runner.lastsetserveroutput", size);
      }
      else
      {
        MessageFormat mf = new MessageFormat(Messages.getString("SERVEROUTPUT_ERROR"));
        ctx.write(mf.format(new String[] { arg }) + "\n");
        success = false;
      }
    }
    catch (NumberFormatException e)
    {
      // Anything that is not a number, including plain "on" with no size, falls back to 1000000
      // and still succeeds.
      DBUtil.getInstance(conn).execute("begin dbms_output.enable(1000000); end;", (List) null);
      ctx.putProperty("script.runner.lastsetserveroutput", new Integer(1000000));
      flushOnSwitchOn(conn, ctx);
      m_enableHashFlag.put(conn, Boolean.valueOf(true));
      success = true;
    }
    return success;
  }
  
  /**
   * Removes the first "set" and the first "serveroutput", trims, and reads the first word. "set
   * serveroutput on size 5000" yields "on", so the result is 1. "set serverout on" yields
   * "serverout", so the result is -1.
   */
  private int getSetServerOnOrOff(ISQLCommand stmt)
  {
    String sql = stmt.getSql().toLowerCase();
    sql = sql.replaceFirst("set", " ");
    sql = sql.replaceFirst("serveroutput", " ");
    sql = sql.trim();
    String[] subSet = sql.split(" ");
    if (subSet[0].equalsIgnoreCase("on")) {
      return 1;
    }
    if (subSet[0].equalsIgnoreCase("off")) {
      return 0;
    }
    return -1;
  }
  
  protected boolean isListenerOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    return isDbmsOn;
  }
  
  public void setCmdOn(boolean enable)
  {
    super.setCmdOn(enable);
    isDbmsOn = enable;
  }
  
  /**
   * Output that built up while the connection was disabled goes only to the pane, not the
   * worksheet. This step is skipped when output is already enabled.
   */
  protected void flushOnSwitchOn(Connection conn, ScriptRunnerContext ctx)
  {
    if ((conn instanceof OracleConnection)) {
      if (!isEnabled(conn))
      {
        String dbmsOutput = "\n";
        dbmsOutput = DBUtil.getInstance(conn).getDBMSOUTPUT();
        if (!dbmsOutput.equals("\n")) {
          ctx.pushDbmsOutput(dbmsOutput);
        }
      }
    }
  }
}

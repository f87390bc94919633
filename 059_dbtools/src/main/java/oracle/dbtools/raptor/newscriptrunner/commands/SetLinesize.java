/*
 * Handles SET LINESIZE. It removes the command words and any quote characters, then stores what is
 * left as an Integer under the context property "script.runner.setlinesize". If that value is zero
 * or less, it writes a localized warning to the output stream.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

public class SetLinesize extends AForAllStmtsCommand
{
  private static final SQLCommand.StmtSubType m_cmdStmtSubType;
  
  public SetLinesize()
  {
    super(m_cmdStmtSubType);
  }
  
  protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    // Nothing happens unless the statement carries the "prop_file_string" property, and the
    // command still counts as handled.
    if (stmt.getProperty("prop_file_string") != null)
    {
      String sql = stmt.getSql().trim();
      // Matches "set li" followed by one of "n" through "nesize" and then whitespace, so "SET
      // LINESIZE 120" and "set lin 80" both reduce to the number.
      String regex = "^(?i:set\\s+li)(?i:n|ne|nes|nesi|nesiz|nesize)\\s+";
      sql = sql.replaceAll(regex, "").trim();
      regex = "['\"]";
      sql = sql.replaceAll(regex, "");
      // A remainder that is not numeric makes new Integer throw NumberFormatException, which is
      // not caught here. A value of 0 or -5 is stored before the check below, so it stays in
      // effect.
      ctx.putProperty("script.runner.setlinesize", new Integer(sql));
      if (((Integer)ctx.getProperty("script.runner.setlinesize")).intValue() <= 0)
      {
        String msg = ScriptRunnerDbArb.getString("ZERO_LNSIZE");
        try
        {
          ctx.getOutputStream().write(msg.getBytes());
        }
        catch (IOException e) {
          Logger.getLogger(getClass().toString()).log(Level.WARNING, "Failed to print to worksheet stream");
        }
      }
    }
    return true;
  }
  
  static
  {
    m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_LINESIZE;
  }
}

/*
 * Handles SET PAGESIZE by stripping the command words and quotes. A value from 2 to 50000 is
 * stored as an Integer under script.runner.setpagesize; otherwise one of two messages is printed.
 * doHandleCmd always returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetPagesize extends AForAllStmtsCommand
{

    private static final SQLCommand.StmtSubType m_cmdStmtSubType =
        SQLCommand.StmtSubType.G_S_SET_PAGESIZE;

    public SetPagesize()
    {
        super(m_cmdStmtSubType);
    }

    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
                                ISQLCommand stmtO)
    {
        if ( stmtO.getProperty("prop_file_string") != null )
        {
            // The prefix runs from "set pages" to "set pagesize" in any letter case.
            String newValue =
                stmtO.getSql().trim().replaceAll
                ( "^(?i:set\\s+page)(?i:s|si|siz|size)\\s+", "" ).trim().replaceAll("['\"]", "");

            try {
              int temp = new Integer( newValue );

              // The lower bound is exclusive, so 1 is rejected with SetPagesize.2, while 2 and
              // 50000 are stored.
              if ( temp > 1 && temp <= 50000)
              {
                  ctx.putProperty("script.runner.setpagesize", 
                                  new Integer( temp));
              } else {
                  ctx.write(MessageFormat.format(Messages.getString("SetPagesize.2"),temp));
              }
            } catch (NumberFormatException e) {
                      // Non-numeric text such as "big" keeps the old page size.
                      ctx.write(Messages.getString("SetPagesize.3"));
            }
        }

        return true;
    }
}

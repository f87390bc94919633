/*
 * Handles SET NUMWIDTH by taking the value after the command words. A value from 2 to 50 is stored
 * as an Integer under script.runner.setnumwidth. Any other value writes NUMWIDTH_OUTOFRANGE to the
 * output stream. doHandleCmd returns true every time.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

public class SetNumberwidth extends AForAllStmtsCommand
{

    private static final SQLCommand.StmtSubType m_cmdStmtSubType =
        SQLCommand.StmtSubType.G_S_SET_NUMBERWIDTH;

    public SetNumberwidth()
    {
        super(m_cmdStmtSubType);
    }

    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
                                ISQLCommand stmtO)
    {
        if ( stmtO.getProperty("prop_file_string") != null )
        {
            // The prefix runs from "set num" to "set numwidth" in any letter case, since "nu" must
            // be followed by "m". Quotes anywhere are removed, so "set numw '12'" gives 12.
            String newValue =
                stmtO.getSql().trim().replaceAll
                ( "^(?i:set\\s+nu)(?i:m|mw|mwi|mwid|mwidt|mwidth)\\s+", "" ).trim().replaceAll("['\"]", "");
            // A non-numeric value throws NumberFormatException here; it is reported with the
            // out-of-range message and the old width is kept.
            Integer temp = null;
            try
            {
                temp = new Integer( newValue );
            }
            catch (NumberFormatException nfe)
            {
            }

            // Both bounds are inclusive: 2 and 50 pass, while 1 and 51 print the message.
            if ( temp != null && temp >= 2 && temp <= 50)
            {
                ctx.putProperty("script.runner.setnumwidth", 
                                new Integer( newValue ));
            }
            else
            {
                String msg = MessageFormat.format(ScriptRunnerDbArb.getString("NUMWIDTH_OUTOFRANGE"), 
                                                  temp == null ? newValue : temp);
                try
                {
                    ctx.getOutputStream().write(msg.getBytes());
                }
                catch (IOException e)
                {
                        Logger.getLogger(this.getClass().toString()).log(Level.WARNING, "Failed to set the Number width");
                }
            }

        }

        return true;
    }
}

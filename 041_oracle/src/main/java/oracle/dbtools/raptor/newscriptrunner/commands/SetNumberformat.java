/*
 * Handles SET NUMFORMAT by removing the command words and every quote, then test-formatting a
 * sample NUMBER with the pattern. The pattern is stored under script.runner.setnumformat when the
 * test passes. A rejected pattern prints NUMFORMAT_ILLEGAL to the output stream and keeps the old
 * one. doHandleCmd returns true in every case.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.sql.NUMBER;

public class SetNumberformat extends AForAllStmtsCommand
{

    private static final SQLCommand.StmtSubType m_cmdStmtSubType =
        SQLCommand.StmtSubType.G_S_SET_NUMBERFORMAT;

    public SetNumberformat()
    {
        super(m_cmdStmtSubType);
    }

    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
                                ISQLCommand stmtO)
    {
        if ( stmtO.getProperty("prop_file_string") != null )
        {
            // The prefix is "set num" followed by any abbreviation of "format" from f upward, in
            // any letter case. Quotes are removed anywhere, so "set numf '$999.99'" gives $999.99.
            String newValue =
                stmtO.getSql().trim().replaceAll
                ( "^(?i:set\\s+num)(?i:f|fo|for|form|forma|format)\\s+", "" ).trim().replaceAll("['\"]", "");
            
            // The sample value 10 is used only to check that the pattern can be applied.
            NUMBER temp = new NUMBER(10);
            
            if (newValue.length() >= 0)
            {

                try {
                    // An empty pattern skips the test and is stored as the empty string.
                    if (newValue.length() > 0 )
                        temp.toFormattedText(newValue,null);
                    // if it passes those tests, then
                    ctx.putProperty("script.runner.setnumformat", 
                                    newValue);
                
                } catch (SQLException e) {
                    //eat this specific exception since we do not want any other action to occur
                    //all other exceptions are printed.
                    if (e.getMessage().equalsIgnoreCase("Unimplemented method called"))
                    {
                        // A SQLException carrying exactly this message still stores the pattern,
                        // untested.
                        ctx.putProperty("script.runner.setnumformat", 
                                        newValue);
                    }
                    else
                    {
                        // Any other SQLException prints the pattern in double quotes, for example
                        // "X9". The text is encoded in the platform's default charset.
                        String msg = MessageFormat.format(ScriptRunnerDbArb.getString("NUMFORMAT_ILLEGAL"), 
                                                          "\""+newValue+"\"");
                        try
                        {
                            ctx.getOutputStream().write(msg.getBytes());
                        }
                        catch (IOException e1)
                        {
                                Logger.getLogger(this.getClass().toString()).log(Level.WARNING, "Failed to set the Number width");
                        }
                    }
                }

            }

        }

        return true;
    }
}

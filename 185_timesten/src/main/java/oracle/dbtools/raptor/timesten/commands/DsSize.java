/*
 * Handles the TimesTen "dssize" script command: it queries SYS.MONITOR for permanent and temporary
 * memory sizes and prints each as a labeled line, in KB by default or divided by 1024 when the
 * argument starts with m or M. handleEvent picks the unit, calls executeDsSizeSql for the report,
 * then echoes the command and writes the report to the context's output stream. A transient
 * failover SQLException is retried after a one-second pause, up to three passes in all. Other
 * failures print the scrubbed error text and still report the command as handled.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.IdeUtil;

public class DsSize extends CommandListener
{

    /**
     * Divisor applied to every SYS.MONITOR value in the report. KB leaves values unchanged and MB
     * divides by 1024. Because the factor is a double, values print with a fraction: 2048 shows as
     * 2048.0 under KB and 2.0 under MB.
     */
    enum DsSizeUnit
    {
        KB(1), MB(1024);
        private double factor;
        DsSizeUnit(double factor)
        {
            this.factor = factor;

        }
        private double getFactor()
        {
            return factor;
        }

    }

    /**
     * TimesTen SQL for dssize command.
     */
    private static final String DSSIZE_SQL = "SELECT PERM_ALLOCATED_SIZE, PERM_IN_USE_SIZE, PERM_IN_USE_HIGH_WATER,TEMP_ALLOCATED_SIZE,TEMP_IN_USE_SIZE,TEMP_IN_USE_HIGH_WATER FROM SYS.MONITOR";

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
                           ISQLCommand cmd)
    {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
                           ISQLCommand cmd)
    {
    }

    /**
     * Returns false for non-TimesTen connections and for SQL that does not start with DSSIZE,
     * leaving them to other listeners. Returns true once the report or a failure message has been
     * written.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
                               ISQLCommand cmd){

        // Helper ignores non-TimesTen connections, returning FALSE with no further processing
        if (!Connections.getInstance().isTimesTen(conn))
            return false;

        // TimesTen Transient Failover exception listener
        TTSQLExceptionListener ttListener = TTSQLExceptionListener.getTheInstance();

        // Maximum retry attempts
        final int MAX_RETRY_ATTEMPT = 3;
        // Retry attempt
        int retryAttempt = 0;
        // Failed execution flag
        boolean failed = false;
        String failedExecutionErrorMessage = null;
        // SQL statement
        String sql = null;

        // Each pass runs the whole command again. Only passes 0 and 1 may retry after a transient
        // failover, so the same error on pass 2 is reported as failed.
        do
        {

            // Failed execution flag
            failed = false;

            try
            {
                // Prefix test upper-cased with Locale.ROOT, so the result does not depend on the
                // default locale. Any text beginning with DSSIZE matches, including "dssizem".
                if  (cmd.getSql().toUpperCase(Locale.ROOT).indexOf("DSSIZE") == 0) 
                {
                    DsSizeUnit sizeUnit = DsSizeUnit.KB;
                    sql = cmd.getSql();
                    
                    // The unit comes from the single character right after the first space. For
                    // "dssize m", i becomes 7, which holds 'm', so MB is used. "dssize" with no
                    // space, a trailing space, or "dssize  m" with two spaces all keep KB. The ++i
                    // inside the condition runs only when a space was found.
                    int i = cmd.getSql().indexOf(" "); 
                    if (i > -1 && ++i < sql.length()) {
                        if ( sql.charAt(i) == 'm'  || sql.charAt(i) == 'M') {
                            sizeUnit = DsSizeUnit.MB;
                        }
                    }
                    // The query runs before anything is echoed, so a failing query writes only the
                    // failure message and not the echoed command.
                    String result = executeDsSizeSql(conn , sizeUnit);
                    // Echo badge
                    ctx.getOutputStream().write(("\n" + sql + "\n").getBytes(IdeUtil.getIdeEncoding()));  //$NON-NLS-1$  //$NON-NLS-2$ 

                    // Display report now.
                    ctx.getOutputStream().write(result.getBytes(IdeUtil.getIdeEncoding()));  //$NON-NLS-1$ 

                    return true;
                }

            } 
            catch (SQLException e) 
            {
                // Is it a TimesTen Transient Failover Exception - and may we retry?
                if (ttListener.isTransientFailoverException(e, conn) && retryAttempt < (MAX_RETRY_ATTEMPT - 1)) 
                {
                    // Write retry attempt message
                    try {
                        ctx.getOutputStream().write((MessageFormat.format(Messages.getString("TimesTenFailover.retryAttempt"),  //$NON-NLS-1$
                                                                          retryAttempt + 1) +
                                                     "\n").getBytes("UTF-8"));  //$NON-NLS-1$  //$NON-NLS-2$
                        // Wait one second for failover before retrying. Any exception from the
                        // write is ignored; an interrupted sleep ends the command as failed.
                        Thread.sleep(1000);  
                    } 
                    catch (InterruptedException ex)
                    {
                        // Restores the interrupt status and marks the pass failed, so the finally
                        // block prints the error and returns true instead of retrying.
                        Thread.currentThread().interrupt();
                        failed = true;
                        failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
                    }
                    catch (Exception ex) 
                    {
                        // Ignore
                    }
                } 
                else 
                {
                    // Failed
                    failed = true;
                    // Capture error message
                    failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
                    // Overridden by the failure handling below
                    return false;
                }
            } 
            catch (Exception e) 
            {
                // Failed execution flag
                failed = true;
                // Capture error message
                failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
            } 
            finally 
            {
                // Every failure ends here, including an interrupted retry pause: the message is
                // written and true is returned. This replaces the false returned by the
                // non-retryable branch above.
                if (failed) 
                {
                    // Encapsulate in try/catch
                    try {
                        ctx.getOutputStream().write(("\n" + sql.trim() + " "
                                                     + Messages.getString("TimesTenCommand.failed") + "\n"
                                                     + failedExecutionErrorMessage + "\n").getBytes("UTF-8"));  //$NON-NLS-1$  //$NON-NLS-2$
                    } 
                    // Ignore exception
                    catch (Exception e) {
                    }
                    // Return TRUE to indicate we've processed the command
                    return true;
                }
            }

            // Increment retry attempt
            retryAttempt++;

        }
        while (retryAttempt < MAX_RETRY_ATTEMPT);

        // Reached when the SQL did not start with DSSIZE on the final pass, since every matching
        // pass returns before this point.
        return false;
    }

    /**
     * Runs DSSIZE_SQL on a new Statement and appends six labeled, tab-separated lines per row,
     * each value divided by the unit factor. An empty result gives an empty string. Exceptions
     * propagate to handleEvent, and closing the statement in finally also closes its result set
     * under JDBC rules.
     */
    private String executeDsSizeSql(Connection conn, DsSizeUnit sizeUnit) throws Exception
    {
        Statement stmt = null;
        ResultSet rslt = null;
        try 
        {
            stmt = conn.createStatement();
            rslt = stmt.executeQuery(DSSIZE_SQL);
            StringBuffer report = new StringBuffer(512);
            while(rslt.next()) 
            {
                report.append("PERM_ALLOCATED_SIZE:\t");
                report.append(rslt.getLong(1) / sizeUnit.getFactor());
                report.append("\n");
                report.append("PERM_IN_USE_SIZE:\t");
                report.append(rslt.getLong(2) / sizeUnit.getFactor());
                report.append("\n");
                report.append("PERM_IN_USE_HIGH_WATER:\t");
                report.append(rslt.getLong(3) / sizeUnit.getFactor());
                report.append("\n");
                report.append("TEMP_ALLOCATED_SIZE:\t");
                report.append(rslt.getLong(4) / sizeUnit.getFactor());
                report.append("\n");
                report.append("TEMP_IN_USE_SIZE:\t");
                report.append(rslt.getLong(5) / sizeUnit.getFactor());
                report.append("\n");
                report.append("TEMP_IN_USE_HIGH_WATER:\t");
                report.append(rslt.getLong(6) / sizeUnit.getFactor());
                report.append("\n");
            }
            return report.toString();
        } 
        catch (Exception e) 
        {
            throw e;
        } 
        finally 
        {
            try {
                if (stmt != null)
                    stmt.close();
            } 
            catch (Exception e) {
            }
        }
    }

}

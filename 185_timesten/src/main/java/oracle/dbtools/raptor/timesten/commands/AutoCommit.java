package oracle.dbtools.raptor.timesten.commands;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.IdeUtil;

/**
 * Handles the "auto" script command on TimesTen connections: with no argument it reports the
 * current autocommit state, with ON/1 or OFF/0 it sets it. Transient failover errors are retried
 * up to three times.
 */
public class AutoCommit extends CommandListener {

  /**
   * Messages for the current autocommit state: ON, OFF
   */
  private static final String[] AUTOCOMMIT_STATE = {"autocommit = 1 (ON)\n", "autocommit = 0 (OFF)\n"};

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd) {
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd) {
  }


  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
                             ISQLCommand cmd) {
    // Helper ignores non-TimesTen connections, returning FALSE with no further processing
    if (!Connections.getInstance().isTimesTen(conn))
      return false;

    // TimesTen Transient Failover exception listener
    TTSQLExceptionListener ttListener = TTSQLExceptionListener.getTheInstance();
    // Retry attempt
    int retryAttempt = 0;
    // Maximum retry attempts
    final int MAX_RETRY_ATTEMPT = 3;
    // Failed execution flag
    boolean failed;
    // Set only on a non-retryable or unexpected failure; the finally block prints it together with
    // the SQL.
    String failedExecutionErrorMessage = null;
    // SQL statement
    String sql = null;

    // Each pass re-reads the command, so a retry after failover repeats the whole command from the
    // start.
    do {
      failed = false; // Reset failed flag

      try {
        
        sql = cmd.getSql();
        
        // The match is a case-insensitive prefix test, so "AUTOCOMMIT ON" and "auto on" both
        // count. An empty string also returns false here.
        if (sql.toUpperCase().indexOf("AUTO") != 0)
            return false;
        
        // Arguments to "auto ..."
        String[] args = sql.split("\\s+");
        // Default is toggle
        boolean toggle = true;
        // Default is off
        boolean on = false;
        // Switch
        if (args.length > 1) {
          // Only the second whitespace-separated token is read. Extra tokens are ignored, and
          // runs of whitespace between tokens count as one separator.
          args[1] = args[1].toUpperCase();
          // Switches
          if (args[1].equals("ON") || args[1].equals("1")) {
            // On
            on = true;
            // Override toggle
            toggle = false;
          }
          else if (args[1].equals("OFF") || args[1].equals("0")) {
            // Override toggle
            toggle = false;
          }
          else {
            // An unrecognised argument only prints usage and returns true, so no other listener
            // handles the command.
            ctx.getOutputStream().write((Messages.getString("TimesTenCommand.checkSyntaxUsage") + //$NON-NLS-1$
                 Messages.getString("AutoCommit.onOff") + //$NON-NLS-1$
                 "\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            // Return TRUE to indicate we've processed the command
            return true;
          }
        }

        // Echo badge
        ctx.getOutputStream().write(("\n" + sql + "\n").getBytes(IdeUtil.getIdeEncoding()));  //$NON-NLS-1$  //$NON-NLS-2$

        // Toggle
        if (toggle) {
          // Current AutoCommit state
          if (conn.getAutoCommit()){
            // Index 0 of AUTOCOMMIT_STATE is the ON message and index 1 is the OFF message; keep
            // this order in step with the array.
            ctx.getOutputStream().write(AUTOCOMMIT_STATE[0].getBytes(IdeUtil.getIdeEncoding())); //$NON-NLS-1$
          }else {
            ctx.getOutputStream().write(AUTOCOMMIT_STATE[1].getBytes(IdeUtil.getIdeEncoding())); //$NON-NLS-1$
          }
        }
        else {
          // Set state now.
          // False to disable AutoCommit, true to enable
          conn.setAutoCommit(on);
          // Write SET AutoCommit message
          ctx.getOutputStream().write((
            "Autocommit set to " + //$NON-NLS-1$
            args[1] +
            "\n"
          ).getBytes(IdeUtil.getIdeEncoding())); //$NON-NLS-1$
        }

        // Return TRUE to indicate we've processed the command
        return true;

      }
      catch (SQLException e) {
        // Is it a TimesTen Transient Failover Exception - and may we retry?
        if (ttListener.isTransientFailoverException(e, conn) && retryAttempt < (MAX_RETRY_ATTEMPT - 1)) {
          // Write retry attempt message
          try {
            // The attempt is shown 1-based. With MAX_RETRY_ATTEMPT = 3, transient failures on
            // attempts 0 and 1 retry, and one on attempt 2 falls into the failure branch.
            ctx.getOutputStream().write((MessageFormat.format(Messages.getString("TimesTenFailover.retryAttempt"),  //$NON-NLS-1$
                                                              retryAttempt + 1) +
                                         "\n").getBytes("UTF-8"));  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
            // Pause for one second so failover can complete before the next attempt. An interrupt
            // here restores the interrupt status and stops retrying.
            Thread.sleep(1000);
          }
          catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            // Return TRUE to indicate we've processed the command
            return true;
          }
          catch (Exception ex) {
            // Ignore and retry
          }
        }
        else {
          // Failed
          failed = true;
          // Capture error message
          failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
          // Return TRUE to indicate we've processed the command
          return true;
        }
      }
      catch (Exception e) {
        // Failed execution flag; the command is not attempted again
        failed = true;
        // Capture error message
        failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
        // Return TRUE to indicate we've processed the command
        return true;
      }
      finally {
        // Runs before the return in the exception branches, so the failure text is printed even
        // though those paths return true. A non-SQL exception is not retried and the failure is
        // printed once.
        if (failed) {
          // Encapsulate in try/catch
          try {
            // Write failed execution message
            ctx.getOutputStream().write(("\n" + sql.trim() + " " + Messages.getString("TimesTenCommand.failed") + "\n" + failedExecutionErrorMessage + "\n").getBytes("UTF-8")); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
          }
          // Ignore exception
          catch (Exception e) {}
        }
      }

      // Increment retry attempt
      retryAttempt++;

    }
    while (retryAttempt < MAX_RETRY_ATTEMPT);

    // Return TRUE to indicate we've processed the command
    return true;
  }


}

/*
 * Maps the SHUTDOWN options to a driver shutdown mode and calls OracleConnection.shutdown on the
 * context's current connection. For every mode except ABORT, it then closes and dismounts the
 * database with two ALTER DATABASE statements and finishes with a FINAL shutdown call, writing a
 * message after each step. A SQLException from any step stops the sequence, is written out and is
 * passed to ScriptUtils.doWhenever.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleConnection.DatabaseShutdownMode;

/**
 * SHUTDOWN [NORMAL | TRANSACTIONAL [LOCAL] | IMMEDIATE | ABORT]: shuts down the instance of the
 * current connection (as SYSDBA or SYSOPER) through the driver: all but ABORT close and dismount
 * the database first. The database's error ends the command.
 */
@Restricted(level = Restricted.Level.R4)
public class Shutdown extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Lower-cased with Locale.ROOT and stripped of a final semicolon, so the option words
        // compare exactly.
        List<String> words = Arrays.asList(cmd.getSql().trim().replaceAll(";$", "").toLowerCase(Locale.ROOT).split("\\s+")); //$NON-NLS-1$ //$NON-NLS-2$
        Connection current = ctx.getCurrentConnection();
        // A null connection or a non-Oracle one gets the not-connected message.
        if (!(current instanceof OracleConnection)) {
            ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        OracleConnection oconn = (OracleConnection) current;
        // The checks run in the order abort, immediate, transactional, so "shutdown immediate
        // abort" aborts; local counts only together with transactional, and with no known option
        // the mode is CONNECT.
        DatabaseShutdownMode mode = words.contains("abort") ? DatabaseShutdownMode.ABORT //$NON-NLS-1$
                : words.contains("immediate") ? DatabaseShutdownMode.IMMEDIATE //$NON-NLS-1$
                : words.contains("transactional") ? (words.contains("local") ? DatabaseShutdownMode.TRANSACTIONAL_LOCAL : DatabaseShutdownMode.TRANSACTIONAL) //$NON-NLS-1$ //$NON-NLS-2$
                : DatabaseShutdownMode.CONNECT;
        try {
            oconn.shutdown(mode);
            if (mode != DatabaseShutdownMode.ABORT) {
                try (Statement stmt = current.createStatement()) {
                    stmt.execute("ALTER DATABASE CLOSE NORMAL"); //$NON-NLS-1$
                    ctx.write(Messages.getString("Shutdown.1")); //$NON-NLS-1$
                    stmt.execute("ALTER DATABASE DISMOUNT"); //$NON-NLS-1$
                    ctx.write(Messages.getString("Shutdown.2")); //$NON-NLS-1$
                }
                // FINAL is called only after the close and the dismount both succeed; an exception
                // skips it.
                oconn.shutdown(DatabaseShutdownMode.FINAL);
            }
            ctx.write(Messages.getString("Shutdown.3")); //$NON-NLS-1$
        } catch (SQLException e) {
            ctx.write(e.getLocalizedMessage() + "\n"); //$NON-NLS-1$
            ScriptUtils.doWhenever(ctx, cmd, current, true);
        }
        return true;
    }
}

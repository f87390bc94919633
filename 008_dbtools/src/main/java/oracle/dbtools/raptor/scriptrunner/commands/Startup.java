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

/**
 * STARTUP [FORCE] [RESTRICT] [NOMOUNT | MOUNT | OPEN [READ ONLY | READ WRITE]]: starts the instance
 * of the current connection (as SYSDBA or SYSOPER) through the driver, then mounts and opens the
 * database unless NOMOUNT or MOUNT says to stop earlier. The database's error ends the command.
 */
@Restricted(level = Restricted.Level.R4)
public class Startup extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        List<String> words = Arrays.asList(cmd.getSql().trim().replaceAll(";$", "").toLowerCase(Locale.ROOT).split("\\s+")); //$NON-NLS-1$ //$NON-NLS-2$
        Connection current = ctx.getCurrentConnection();
        if (!(current instanceof OracleConnection)) {
            ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        OracleConnection.DatabaseStartupMode mode = words.contains("force") ? OracleConnection.DatabaseStartupMode.FORCE //$NON-NLS-1$
                : words.contains("restrict") ? OracleConnection.DatabaseStartupMode.RESTRICT //$NON-NLS-1$
                : OracleConnection.DatabaseStartupMode.NO_RESTRICTION;
        try {
            ((OracleConnection) current).startup(mode);
            ctx.write(Messages.getString("Startup.1")); //$NON-NLS-1$
            if (words.contains("nomount")) { //$NON-NLS-1$
                return true;
            }
            try (Statement stmt = current.createStatement()) {
                stmt.execute("ALTER DATABASE MOUNT"); //$NON-NLS-1$
                ctx.write(Messages.getString("Startup.2")); //$NON-NLS-1$
                if (words.contains("mount")) { //$NON-NLS-1$
                    return true;
                }
                int read = words.indexOf("read"); //$NON-NLS-1$
                String access = read > 0 && read + 1 < words.size() ? " READ " + words.get(read + 1).toUpperCase(Locale.ROOT) : ""; //$NON-NLS-1$ //$NON-NLS-2$
                stmt.execute("ALTER DATABASE OPEN" + access); //$NON-NLS-1$
                ctx.write(Messages.getString("Startup.3")); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            ctx.write(e.getLocalizedMessage() + "\n"); //$NON-NLS-1$
            ScriptUtils.doWhenever(ctx, cmd, current, true);
        }
        return true;
    }
}

package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET SQLPLUSCOMPATIBILITY version: the release whose behaviour the command line follows, the
 * same value as the -compatibility option (property script.runner.set_sqlpluscompat). The version
 * has two or three parts, the last may be *, and it is 7.3.4 or later.
 */
public class SetSQLPlusCompatability extends CommandListener {

    static final String PROPERTY = "script.runner.set_sqlpluscompat"; //$NON-NLS-1$

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().replaceAll(";$", "").split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
        if (words.length != 3) {
            ctx.write(Messages.getString("SetSQLPlusCompatability.1")); //$NON-NLS-1$
            return true;
        }
        String version = words[2];
        if (!version.matches("\\d+\\.\\d+(\\.(\\d+|\\*))?")) { //$NON-NLS-1$
            ctx.write(MessageFormat.format(Messages.getString("SetSQLPlusCompatability.2"), version)); //$NON-NLS-1$
            return true;
        }
        String[] bits = version.split("\\."); //$NON-NLS-1$
        int major = Integer.parseInt(bits[0]);
        int minor = Integer.parseInt(bits[1]);
        boolean tooOld = major < 7 || major == 7 && (minor < 3
                || minor == 3 && bits.length > 2 && !bits[2].equals("*") && Integer.parseInt(bits[2]) < 4); //$NON-NLS-1$
        if (tooOld) {
            ctx.write(MessageFormat.format(Messages.getString("SetSQLPlusCompatability.3"), version)); //$NON-NLS-1$
            return true;
        }
        ctx.putProperty(PROPERTY, version);
        return true;
    }
}

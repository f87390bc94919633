package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET _12.1_LONGIDENT ON|OFF, the classic command line's setting for identifiers longer than 30
 * characters (the statement kind of settings that are taken and ignored): the command line always
 * takes long identifiers, so the setting is accepted and changes nothing; any other value is an
 * error.
 */
public class Set121LongIdentifier extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().replaceAll(";$", "").split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
        if (words.length != 3 || !words[2].equalsIgnoreCase("on") && !words[2].equalsIgnoreCase("off")) { //$NON-NLS-1$ //$NON-NLS-2$
            ctx.write(Messages.getString("Set121LongIdentifier.1")); //$NON-NLS-1$
        }
        return true;
    }
}

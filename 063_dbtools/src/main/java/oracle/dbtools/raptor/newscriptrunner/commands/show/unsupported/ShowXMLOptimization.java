package oracle.dbtools.raptor.newscriptrunner.commands.show.unsupported;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * A SHOW option that is known by its name but not supported here: SHOW says so.
 */
public abstract class ShowXMLOptimization implements IShowCommand {

    /** The option's name after SHOW. */
    public abstract String getShowCommand();

    public String[] getShowAliases() {
        return new String[] { getShowCommand() };
    }

    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ctx.write(getShowCommand() + " unsupported\n"); //$NON-NLS-1$
        return true;
    }

    public boolean needsDatabase() {
        return false;
    }

    public boolean inShowAll() {
        return false;
    }
}

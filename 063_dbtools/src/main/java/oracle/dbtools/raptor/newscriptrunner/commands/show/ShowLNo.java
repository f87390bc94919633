/*
 * Shows the value of the script.runner.lno property through the LNO message. The command is left
 * out of show all and is marked as needing a database.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;

public class ShowLNo implements IShowCommand, IShowAllNeither {
    private static final String[] SHOWLNO = { "lno" };


    @Override
    public String[] getShowAliases() {
        return SHOWLNO;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // There is no connection-type screen here. The property must hold an Integer, because its
        // value is cast and then toString is called on it.
        Integer val = (Integer) ctx.getProperty("script.runner.lno");
        String str = MessageFormat.format(Messages.getString("LNO"), val.toString()) + Show.m_lineSeparator;
        ctx.write(str);
        return true;
    }

    @Override
    public boolean needsDatabase() {
        return true;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }
}

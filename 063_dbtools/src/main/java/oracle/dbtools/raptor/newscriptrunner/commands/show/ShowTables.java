/*
 * Answers show for the aliases "table" and "tables" by writing a fixed acknowledgement through the
 * context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ShowTables implements IShowCommand, IEndOfShowCommand
{
    private static final String[] SHOWTABLES = {"table", "tables"};

    @Override
    public String[] getShowAliases(){
        return SHOWTABLES;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
        return doShowTables(conn, ctx, cmd);

    }

    private boolean doShowTables(Connection m_conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // No newline is added after this text.
        ctx.write("Show tables handled.");
        return true;
    }

    @Override
    public boolean needsDatabase(){
        return false;
    }

	@Override
	public boolean inShowAll() {
		return false;
	}
}

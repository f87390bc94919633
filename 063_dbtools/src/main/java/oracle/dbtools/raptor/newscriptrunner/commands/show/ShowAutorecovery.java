package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

/**
 * ShowAutorecovery - placeholder show command that only reports it is not
 * implemented. Notice that the "inShowAll" routine is false, so it is not
 * executed during a show all.
 * 
 */


public class ShowAutorecovery implements IShowCommand, IShowAllNeither {

	private final static String SHOWAUTORECOVERY[] = { "autor", "autore", "autorec", "autoreco", "autorecov","autorecove","autorecover","autorecovery" };

	@Override
	public String[] getShowAliases() {
		return SHOWAUTORECOVERY;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		// Answers only with a not-implemented notice and changes no state.
		ctx.write("Autorecovery not yet implemented\n");
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		// Returns false so that show all skips this placeholder.
		return false;
	}
	
}

/*
 * Shows the declared bind variables by running the script runner's own PRINT command against this
 * context, so the output format is the same as PRINT's. The command is excluded from SHOW ALL and
 * needs no database check. When no variables exist it writes nothing but still returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;

public class ShowBinds implements IShowCommand, IShowPrefixNameNewline, IShowNoRows {

	private final static String[] SHOWBINDS = { "binds" };

	@Override
	public String[] getShowAliases() {
		return SHOWBINDS;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Only lists anything when there are binds defined
		Map<String, Bind> m = ctx.getVarMap();
		// With an empty variable map, neither the header nor the print runs.
		if (!(m.size() == 0)) {
			// optional header supplied by the caller through a context property
			String optionalHeader = (String) ctx.getProperty("script.runner.optional_show_header");
			if (optionalHeader != null && !optionalHeader.equals("")) {
				ctx.write(optionalHeader);
			}

			// Just run a print and let it do all the work
			SQLCommand printSql = new SQLCommand(SQLCommand.StmtType.G_C_SQLPLUS, SQLCommand.StmtSubType.G_S_PRINT,
					SQLCommand.StmtResultType.G_R_NONE, true);
			// A bare "print" with no variable names is set as both the original and the working
			// SQL text.
			printSql.setOrigSQL("print");
			printSql.setSql("print");
			// Output goes to the context's output stream. The connection and context are set
			// before run() so the print works against this session's connection and variables.
			SQLPLUS sp = new SQLPLUS(printSql, ctx.getOutputStream());
			sp.setConn(conn);
			sp.setScriptRunnerContext(ctx);
			sp.run();

		}
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

}

/*
 * Stores ON or OFF from SET SQLBLANKLINES, lowercased, in the context property SQLBLANKLINES. It
 * acts only when the command carries prop_file_string; otherwise it returns true without doing
 * anything.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetSqlBlanklines extends AForAllStmtsCommand {
	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_SQLBL;

	public SetSqlBlanklines() {
		super(m_cmdStmtSubType);
	}

	@Override
	protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String str=null;
		if(cmd.getProperty("prop_file_string")!=null)
		{
			str=cmd.getSql();
		}
		else
		{
			return true;
		}
		//SET SQLBLANKLINES on|off
		String [] tokens=str.split("\\s+");
		
		// Splitting on whitespace must give exactly three tokens (set, the option name, the
		// value); any other count writes a usage message and stores nothing.
		if(tokens.length!=3)
		{		
			ctx.write(Messages.getString("SetSqlBlanklines.1"));
		}
		else
		if (tokens[2].toLowerCase().equals("on") || tokens[2].toLowerCase().equals("off"))
		{
			ctx.putProperty("SQLBLANKLINES", tokens[2].toLowerCase());
		}
		else
		{
			ctx.write(Messages.getString("SetSqlBlanklines.5"));
		}
		
		return true;
	}

}

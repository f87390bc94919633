/*
 * Recognises SQL*Plus SHOW and SHO commands and passes them on to ShowRegistry. handleEvent first
 * joins dash-continued lines, then writes the joined text back into the command so the registry
 * sees it. beginEvent and endEvent do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;

public class Show extends CommandListener {


	public static final String m_lineSeparator = System.getProperty("line.separator");

	public void beginEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
	{
	}

	public void endEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
	{

	}

	@Override
	public boolean handleEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
	{
		boolean match = false;
		final String sql;
		String curSQL = null;
		try {
			curSQL = SQLPLUS.removeDashNewline(cmd,cmd.getSql());
			// "show?" accepts "sho" or "show", in any case, but only when whitespace and more text
			// follow, so a bare "show" does not match.
			match = curSQL.trim().matches("^(?i)show?\\s+.*$"); //$NON-NLS-1$
		} catch (Exception e) {
			// On failure the message is printed, match stays false, and the command is not handed
			// on.
			ctx.write(e.getLocalizedMessage()+"\n");
		}
		sql = curSQL;

		boolean error = false;
		if (match) {
			cmd.setSql(sql);
			error = ShowRegistry.processShowCommand(connection, ctx, cmd);
		}

		// False when the text did not match; otherwise whatever ShowRegistry reports.
		return error;
	}


}

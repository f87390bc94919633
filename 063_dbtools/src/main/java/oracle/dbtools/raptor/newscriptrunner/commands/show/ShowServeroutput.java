/*
 * Reports SERVEROUTPUT from three context properties: whether it is on, whether the last setting
 * was unlimited, and the last buffer size. handleShow returns false for a non-Oracle current
 * connection. Otherwise doShowServeroutput writes one line, adding the format text from
 * SetServerOutput when output is on. It needs no database and is part of show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetServerOutput;
import oracle.jdbc.OracleConnection;

public class ShowServeroutput implements IShowCommand {
	private static final String[] SHOWSERVEROUTPUT = new String[] { "serverout", "serveroutp", "serveroutpu", "serveroutput" };

	@Override
	public String[] getShowAliases() {
		return SHOWSERVEROUTPUT;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection() != null) {
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)) {
				return false;
			}
		}
		return doShowServeroutput(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doShowServeroutput(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		Boolean isServerOutputOn = (Boolean) ctx.getProperty("script.runner.context.serveroutput");
		Integer size = (Integer) ctx.getProperty("script.runner.lastsetserveroutput");
		// A null or false on-flag prints OFF, and the size is then not read.
		if (isServerOutputOn != null && isServerOutputOn.equals(Boolean.TRUE)) {
			Boolean wasUnlimited = (Boolean)ctx.getProperty("script.runner.serveroutputunlimited");
			// The unlimited flag takes precedence over the stored size. Otherwise a size of 20000
			// prints "serveroutput ON SIZE 20000", a space and the format text.
			if (wasUnlimited != null && wasUnlimited.equals(Boolean.TRUE))
				ctx.write("serveroutput " + "ON SIZE UNLIMITED" + " " + SetServerOutput.serverOutputFormatToString(ctx) + "\n");
			else
				ctx.write("serveroutput " + "ON SIZE " + size.intValue() + " " + SetServerOutput.serverOutputFormatToString(ctx) + "\n");
		} else {
			ctx.write("serveroutput " + "OFF" + "\n");
		}
		return true;
	}
	
}

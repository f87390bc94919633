/*
 * A script-runner listener that handles the VERSION command on TimesTen connections. It writes the
 * product name and release from the shared instance information to the context's output. Returning
 * false lets other listeners deal with the command, because either the connection is not TimesTen
 * or the SQL does not start with VERSION. Returning true marks the command as handled, whether it
 * succeeded or failed.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.sql.Connection;
import java.util.Locale;
import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.Connections;

public class TTVersion extends CommandListener {

	public TTVersion() {
	}

	@Override
	public void beginEvent(Connection conn,
			final ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn,
			final ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public boolean handleEvent(Connection conn, final ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		boolean isTimesTen = true;
		boolean isError = false;
		String errMsg = null;
		String sql = null;
		try {
			isTimesTen = Connections.getInstance().isTimesTen(conn);
			if (!isTimesTen) {
				return false;
			}
			sql = cmd.getSql();
			// indexOf equal to 0 means the upper-cased SQL starts with VERSION, so leading
			// whitespace makes it fail, while longer words such as "versions" still match.
			if (sql.toUpperCase(Locale.ROOT).indexOf("VERSION") != 0) {
				return false;
			}

			// This call may run ttVersion on first use; missing keys fall back to "TimesTen" and
			// "Unknown".
			Properties props = TTInstanceInformation.getInstance()
					.getInstanceProperties();
			String prod = props.getProperty("product", "TimesTen");
			String version = props.getProperty("version", "Unknown");

			StringBuffer buf = new StringBuffer(prod);
			buf.append(Messages.getString("TTVersion.Release"));
			buf.append(version);
			buf.append("\n");

			ctx.getOutputStream().write(ctx.stringToByteArrayForScriptRunnerNonStatic(buf
					.toString()));
			return true;
		} catch (Exception e) {
			isError = true;
			errMsg = TTSQLExceptionScrubber.getMessage(e
					.getLocalizedMessage(), sql);
		} finally {
			// The finally block runs after the catch, and its return makes an error count as
			// handled. If the failure came before sql was assigned, building the message throws,
			// that exception is swallowed, and nothing is written.
			if (isError) {
				try {
					StringBuffer buffer = new StringBuffer();
					buffer.append("\n").
						append(sql.trim()).append(" ").append(
							Messages.getString("TimesTenCommand.failed")).append("\n").
							append( errMsg).append("\n");
					// Unlike the success path, which converts through the context, the error text
					// is encoded directly as UTF-8.
					ctx.getOutputStream().write(buffer.toString().getBytes("UTF-8"));
				} catch (Exception e) {
				}
				return true;
			}
		}

		return false;

	}
}

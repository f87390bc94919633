/*
 * Handles a three-word SET command whose second word is escchar and stores the third word in
 * ctx.escChar. The value is stored only when validate accepts it: "off" or one of $, %, ? or @.
 * Any other word count writes NO_ESCAPE_VAL, and a three-word command with a different second word
 * changes nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetEscChar extends CommandListener
{
		private static final String ESCCHAR = "escchar";

		@Override
		public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		@Override
		public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		@Override
		public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
				// The whole command is lower-cased before splitting, so "OFF" is stored as "off".
				String sql = cmd.getSql().trim().toLowerCase();
				String[] tokens = sql.split("\\s+");
				if (tokens.length != 3) {
						ctx.write(Messages.getString("NO_ESCAPE_VAL"));
				} else if (tokens[1].equalsIgnoreCase(ESCCHAR)) {

						String checkValue = tokens[2];

						if (validate(checkValue, ctx)) {
								ctx.escChar = checkValue;
						}
				}
				// It always reports the command as handled, even when nothing was stored.
				return true;
		}

		boolean validate(String input, ScriptRunnerContext ctx)
		{
				if ("off".equalsIgnoreCase(input)) {
						return true;
				}
				if ("$".equals(input)) {
						return true;
				}
				if ("%".equals(input)) {
						return true;
				}
				if ("?".equals(input)) {
						return true;
				}
				if ("@".equals(input)) {
						return true;
				}
				ctx.write(Messages.getString("INVALID_ESCAPE"));
				return false;
		}
}

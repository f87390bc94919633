/*
 * Manages the print theme held in the context property "script.runner.set_printtheme". SET
 * PRINTTHEME with no name, or with a third word containing ULTRA_LIGHT, clears the property;
 * otherwise the name is stored only if isValid accepts it. handleShow and getStoreCommand both
 * report the stored name, or PrintTheme's default when the property is absent or null. The command
 * is also reachable through the SHOW alias "printtheme", needs no database and is left out of SHOW
 * ALL.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.util.print.PrintTheme;

@Restricted(level = Restricted.Level.R4)
public class SetPrintTheme extends CommandListener implements IShowCommand, IStoreCommand
{
		@Override
		public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
				if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setprinttheme")) {
						// The original text is split on single spaces, so the theme is the third
						// part. Extra words beyond it are ignored.
						String[] parts = cmd.getSQLOrig().split(" ");
						if (parts.length < 3 || ((parts.length == 3 && parts[2].toUpperCase().contains("ultra_light".toUpperCase())))) {
								// A feedback value of -2 suppresses the cleared-theme message, but
								// the property is still cleared.
								if (ctx.getFeedback() != -2)
										ctx.write(Messages.getString("CLEAREDTHEME"));
								ctx.putProperty("script.runner.set_printtheme", null);
						} else {
								String theme = parts[2].trim();
								// An invalid name keeps the previous theme, and the command still
								// counts as handled.
								if (!isValid(ctx, theme)) {
										ctx.write(Messages.getString("INCORRECTTHEME"));
										return true;
								}
								ctx.putProperty("script.runner.set_printtheme", theme);
						}
						return true;
				}
				return false;
		}

		private boolean isValid(ScriptRunnerContext ctx, String format)
		{
				// Without a console or on Windows, only names containing "ascii" are accepted.
				// Otherwise the name must equal an entry of PrintTheme.getAllThemes, ignoring
				// case.
				if ((System.console() == null || System.getProperty("os.name").toLowerCase().contains("win")) && !format.toLowerCase().contains("ascii")) {
						// only ascii themes without a console or on Windows
						ctx.write(Messages.getString("THEMENOTAVAILABLE"));
						return false;
				}
				boolean valid = false;
				List<String> list = PrintTheme.getAllThemes();
				for (String s : list) {
						if (s.equalsIgnoreCase(format)) {
								return true;
						}
				}
				return valid;
		}

		@Override
		public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		@Override
		public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		@Override
		public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
				String theme = null;
				if (ctx.getProperties().containsKey("script.runner.set_printtheme")
								&& ctx.getProperties().get("script.runner.set_printtheme") != null) {
						theme = (String) ctx.getProperties().get("script.runner.set_printtheme");
				} else {
						theme = PrintTheme.getDefault().toString();
				}
				ctx.write("");
				ctx.write(MessageFormat.format(Messages.getString("PRINTTHEME"), theme) + "\n");
				return true;
		}

		@Override
		public String[] getShowAliases()
		{
				return new String[] {"printtheme"};
		}

		@Override
		public boolean needsDatabase()
		{
				return false;
		}

		@Override
		public boolean inShowAll()
		{
				return false;
		}

		@Override
		public String getStoreCommand(ScriptRunnerContext ctx)
		{
				String theme = null;
				if (ctx.getProperties().containsKey("script.runner.set_printtheme")
								&& ctx.getProperties().get("script.runner.set_printtheme") != null) {
						theme = (String) ctx.getProperties().get("script.runner.set_printtheme");
				} else {
						theme = PrintTheme.getDefault().toString();
				}
				// Emits the stored command with the same fallback to the default theme that
				// handleShow uses.
				return StoreRegistry.getCommand("printtheme", MessageFormat.format("{0}", theme));
		}
}

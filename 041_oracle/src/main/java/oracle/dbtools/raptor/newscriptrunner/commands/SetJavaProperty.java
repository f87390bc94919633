/*
 * Sets a JVM system property from a four-word command such as "set property a.b c". It reports the
 * change in the log and in the script output.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetJavaProperty extends CommandListener {

	private Logger logger = Logger.getLogger(getClass().getName());
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
		// Splits on runs of whitespace, so "set  property a.b c" still gives four tokens. A value
		// containing spaces gives more than four tokens and is rejected.
		String[] split = stmt.getSQLOrig().split("\\s+");
		if (split.length == 4 && split[1].equalsIgnoreCase("property")) {
			// The property is read before setProperty below so the message shows the old value.
			// For example, it shows "c(null)" when a.b was unset.
			String property = System.getProperty(split[2]);
			String s = MessageFormat.format(Messages.getString("ChangeLoggerLevel.1"),split[2],split[3]+"("+property+")");
			logger.info(s);
			ctx.write(s);
			System.setProperty(split[2],split[3]);
			return true;
		} else {
			// Any other word count, or a second word other than property, returns false without
			// changing anything.
			return false;
		}
	}

}

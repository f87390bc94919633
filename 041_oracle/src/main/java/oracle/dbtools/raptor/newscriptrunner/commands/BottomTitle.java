/*
 * Handles the SQL*Plus BTITLE command, which sets, shows, or switches on and off the bottom page
 * title kept in the ScriptRunnerContext. The command alone shows the current title. OFF or ON only
 * flips the flag. Any other text becomes the title command, with a trailing ON removed when the
 * text contains a quoted string. Each path that sets a title also records the line width and
 * clears the parsed list.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class BottomTitle extends Title {
	protected String CMD = "bti";

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// The prefix check on "bti" only gates entry; the regex below decides which form was
		// given.
		if (cmd.getSql().trim().toLowerCase().startsWith(CMD)) {

			// Continuation lines ending in a dash are joined before any parsing.
			cmd.setSql(SQLPLUS.removeDashNewline(cmd,cmd.getSql()));

			this.m_connection = conn;
			String sql = cmd.getSql().trim();
		
			// Matches bti, btit, btitl or btitle as a whole word, case-insensitively.
			String regex = "(?i:\\bbt(?:i|it|itl|itle)\\b\\s*)";
			if (sql.matches(regex)) {
				String test = sql.replaceAll(regex, "").trim();
				ctx.write(buildShowTitle(this,ctx));
				return true;
			}

			String trimmedcmd = sql.replaceFirst(regex, "").trim();

			// Anything ending in whitespace followed by OFF also turns the title off, for example
			// "'x' OFF".
			if (trimmedcmd.equalsIgnoreCase("OFF")
					|| trimmedcmd.matches("(?is).*\\sOFF")) {

				ctx.setBTitleFlag(false);
				return true;
			} else if (trimmedcmd.equalsIgnoreCase("ON")) {
				ctx.setBTitleFlag(true);
				return true;
			}

			// Matches text with a quoted string followed by whitespace and ON. For "'Page end'
			// ON", the last "ON" is cut off, leaving "'Page end'".
			Pattern myPatTest = Pattern
					.compile("(((.)*\\s+['|\"](.)*['|\"])+\\s+(?i:on)\\s*)");

			Matcher myTest = myPatTest.matcher(trimmedcmd);
			if (myTest.find()) {
				ctx.setBTitleFlag(true);
				int i = trimmedcmd.toUpperCase().trim().lastIndexOf("ON");
				String ttlCmd = trimmedcmd.trim().substring(0, i).trim();
				ctx.setBTitle(this);

				// allow users to not set title
				if (ttlCmd.length() > 0) {
					m_titleCmd = ttlCmd;
					ctx.setBTitleCmd(m_titleCmd);
				}
			} else {
				m_titleCmd = trimmedcmd;
				ctx.setBTitleFlag(true);
				ctx.setBTitleCmd(m_titleCmd);
			}

			// The stored width is the line size plus the separator length. For example, a linesize
			// of 80 with a one-character separator gives 81.
			m_linesize = ((Integer) ctx
					.getProperty("script.runner.setlinesize"))
					.intValue() + m_lineSeparator.length();
			ctx.setBTitle(this);

			m_parsedList = new ArrayList<>();

			return true;
		}
		return false;
	}
}

/*
 * Handles TTITLE commands, which start with "tti", as a Title subclass. A bare keyword prints the
 * current title. OFF and ON switch the top-title flag in the context, and any other text becomes
 * the title. Text ending in ON both sets the title and enables it. When a title is set, the line
 * size is recomputed, this object is registered as the context's top title, and a fresh parsed
 * list is created.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class TopTitle extends Title {
	/**
	 * Lower-case prefix that routes a command to this handler.
	 */
	protected String CMD = "tti";
	
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if( cmd.getSql().trim().toLowerCase().startsWith(CMD)) {
			cmd.setSql(SQLPLUS.removeDashNewline(cmd,cmd.getSql()));
			
			m_connection = conn;

			// Matches tti, ttit, ttitl or ttitle as a whole word, in any case, plus trailing
			// whitespace.
			String tmp  ="(?i:\\btt(?:i|it|itl|itle)\\b\\s*)";
			String cmdSql = cmd.getSql().trim();
			// Only the keyword was given, so the current title is printed and nothing is changed.
			if( cmdSql.matches(tmp) ) {
				cmdSql.replaceAll(tmp, "").trim();
				ctx.write(buildShowTitle(this, ctx));

				return true;
			}
			
			cmdSql = cmdSql.replaceFirst(tmp, "").trim();
			
			// "OFF" by itself or as the last word turns the title off; a title text that merely
			// contains OFF, as in "payoff", is set as the title.
			if( cmdSql.equalsIgnoreCase("OFF") || cmdSql.matches("(?is).*\\sOFF") ) {
				ctx.setTTitleFlag(false);
				return true;
			} else if( cmdSql.equalsIgnoreCase("ON") ) {
				ctx.setTTitleFlag(true);
			} else {
				// Matches text with a quoted part followed by a final ON. For example, "left
				// 'Report' on" stores "left 'Report'" as the title and enables it.
				Pattern p = Pattern.compile("(((.)*\\s+['|\"](.)*['|\"])+\\s+(?i:on)\\s*)");
				Matcher m = p.matcher(cmdSql);

				if(m.find()) {
					ctx.setTTitleFlag(true);
					int lastIndexOn = cmdSql.toUpperCase().trim().lastIndexOf("ON");
					String opt = cmdSql.trim().substring(0,lastIndexOn).trim();
					ctx.setTTitle(this);
					if( opt.length()>0 ) {
						m_titleCmd = opt;
						ctx.setTTitleCmd(m_titleCmd);
					}	
				} else {
					ctx.setTTitleFlag(true);
					m_titleCmd = cmdSql;
					ctx.setTTitleCmd(m_titleCmd);
				}
			}
			
			// The line size property must hold an Integer. For example, a line size of 80 with a
			// one-character separator gives 81.
			m_linesize = ((Integer)ctx.getProperty("script.runner.setlinesize")).intValue() + m_lineSeparator.length();
			ctx.setTTitle(this);
			m_parsedList = new  ArrayList<>();
			
			return true;
		} 
		
		return false;
	}
}

/*
 * Writes parts of the SQL*Plus buffer for LIST and its abbreviations. handleEvent maps no
 * argument, "*", "last", a number, "* n", "n *" and two numbers to one list call each on the
 * buffer, and writes the returned text. Help text comes from HelpMessages under "LIST".
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class ListCommand extends CommandListener implements IHelp {
	private static final String LIST = "LIST";
	/**
	 * Matched against the whole first word with String.matches, so "l", "li", "lis" and "list"
	 * qualify only in lower case as written, while "lst" does not.
	 */
	private static final String CMD = "list|lis|li|l";
	private static final String STAR = "*";
	private static final String LAST = "last";

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {

		String sql = cmd.getSql().trim();
		String[] param = sql.split("\\s+");
		if (param.length < 1 || !param[0].matches(CMD) || ctx.getSQLPlusBuffer()==null)
			return false;
		IBuffer b = ctx.getSQLPlusBuffer().getBufferSafe();
		if (param.length == 1) {
			ctx.write(b.list());
		} else if (param.length == 2) {
			String s = param[1];
			int n = 0;
			if (s.equals(STAR)) {
				ctx.write(b.listStar());
			} else if (s.equals(LAST) == true) {
				ctx.write(b.listLast());
			} else {
				try {
					n = Integer.parseInt(s);
					ctx.write(b.list(n));
				} catch (NumberFormatException e) {
					// A single argument that is neither a keyword nor a number prints the LIST
					// help.
					ctx.write(getHelp());
				}
			}
		} else if (param.length == 3) {
			String s1 = param[1];
			String s2 = param[2];
			if (s1.equals(STAR) || s2.equals(STAR)) {
				// star n
				if (s1.equals(STAR)) {
					if (isAnInteger(s2)) {
						ctx.write(b.listStarN(Integer.parseInt(s2)));
					}
				} else if (s2.equals(STAR)) {
					if (isAnInteger(s1)) {
						ctx.write(b.listNStar(Integer.parseInt(s1)));
					}
				}
			} else if ((isAnInteger(s1))==true & isAnInteger(s2) == true) {
				int n1 = Integer.parseInt(s1);
				int n2 = Integer.parseInt(s2);
				ctx.write(b.list(n1, n2));
			}
		} else {
			return false;
		}
		return true;
	}

    /**
     * Uses the same parse rule as DelCommand, so signed values such as "-1" are accepted.
     */
    private boolean isAnInteger(String s){
    	try {
	    	Integer.parseInt(s);
	    	return true;
	    } catch (NumberFormatException f){}
	return false;
    
    };
	@Override
	public String getCommand() {
		return LIST;
	}

	@Override
	public String getHelp() {
		return HelpMessages.getString(LIST);
	}

	@Override
	public boolean isSqlPlus() {
		return true;
	}

}

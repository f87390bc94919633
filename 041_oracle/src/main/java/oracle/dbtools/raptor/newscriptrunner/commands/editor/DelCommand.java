/*
 * Deletes lines from the SQL*Plus buffer according to the arguments of DEL and writes the buffer's
 * reply. The accepted forms are no argument, a number, "*", "* n", "n *" or two numbers, and each
 * maps to one delete call on the buffer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class DelCommand extends CommandListener {
	private static final String CMD = "del";
	private static final String STAR = "*";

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
		// The first word must equal "del" as written, because matches needs the whole word; the
		// method also returns false when there is no buffer.
		if (param.length < 1 || !param[0].matches(CMD) || ctx.getSQLPlusBuffer()==null)
			return false;
		IBuffer b = ctx.getSQLPlusBuffer();
		if (param.length == 1) {
			ctx.write(b.getBufferSafe().delete());
		} else if (param.length == 2) {
			String s = param[1];
			int n = 0;
			if (s.equals(STAR)) {
				ctx.write(b.getBufferSafe().deleteStar());
			} else {
				try {
					n = Integer.parseInt(s);
					ctx.write(b.getBufferSafe().delete(n));
				} catch (NumberFormatException e) {}
			}
		} else if (param.length == 3) {
			String s1 = param[1];
			String s2 = param[2];
			if (s1.equals(STAR) || s2.equals(STAR)) {
				// star n
				if (s1.equals(STAR)) {
					if (isAnInteger(s2) == true) {
						ctx.write(b.getBufferSafe().deleteStarN(Integer.parseInt(s2)));
					}
				} else if (s2.equals(STAR)) {
					if (isAnInteger(s1) == true) {
						ctx.write(b.getBufferSafe().deleteNStar(Integer.parseInt(s1)));
					}
				}
			} else if ((isAnInteger(s1))==true & isAnInteger(s2) == true) {
				int n1 = Integer.parseInt(s1);
				int n2 = Integer.parseInt(s2);
				ctx.write(b.getBufferSafe().delete(n1, n2));
			}
		} else {
			return false;
		}
		return true;
	}
	
    /**
     * Accepts whatever Integer.parseInt accepts, so "-2" and "+3" pass, while "3.0" or values
     * beyond the int range fail.
     */
    private boolean isAnInteger(String s){
    	try {
	    	Integer.parseInt(s);
	    	return true;
	    } catch (NumberFormatException f){}
	return false;
    
    };
}

/*
 * Stores the text after the word "command" from SET PRECOMMAND or SET POSTCOMMAND in the context
 * property pre.command or post.command. Matching ignores case and spaces, so "set pre command"
 * also matches, while the stored text is cut from the original SQL and keeps its case.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Support for SET PRE_COMMAND and POST_COMMAND
 * 
 */

public class SetPreAndPostCommands extends CommandListener {

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if ((cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setprecommand")
			|| cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setpostcommand"))) {
			
			// Adding 7 (the length of "command") to the index of its first occurrence gives the
			// start of the value; "set precommand echo hi" stores " echo hi", leading space
			// included.
			int start = (cmd.getSQLOrig().toLowerCase().indexOf("command"))+7;
			String myCmd = cmd.getSQLOrig().substring(start);
			
			if (cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setprecommand")) {
				ctx.putProperty("pre.command", myCmd);
			} else {
				ctx.putProperty("post.command", myCmd);				
			}

			return true;
		}
			// Returning false leaves any other command to other listeners.
			return false;
		
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {  

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {  
		
	}

}

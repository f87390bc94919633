/*
 * Handles SET NET with a value of ON, OFF or READONLY in any letter case, optionally quoted, and
 * stores the value in upper case in the context property script.runner.setnet. handleShow reads
 * the same property for SHOW NET and reports ON when nothing has been stored. The value is parsed
 * only when the command carries the prop_file_string property; otherwise the command is accepted
 * with no effect.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.scriptrunner.Restricted;

/**
 * Support for SET NET ON|OFF|READONLY
 *
 */
@Restricted(level=Restricted.Level.REST)
public class SetNet extends AForAllStmtsCommand implements IShowCommand {

	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_NET;

	public SetNet() {
		super(m_cmdStmtSubType);
	}

	@Override
	protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String in = null;
		
		if(cmd.getProperty("prop_file_string")!=null)
		{
		
			in = cmd.getSql();
			in = in.trim().replaceAll("^[sS][eE][tT]\\s+[nN][eE][tT]\\s+", "").trim();
			// At most one matching pair of outer quotes is removed, so 'ReadOnly' becomes ReadOnly
			// and is then normalized to READONLY below.
			if(in.startsWith("\"") && in.endsWith("\"") && in.length()>1) in = in.substring(1, in.length()-1);
			else if(in.startsWith("'") && in.endsWith("'") && in.length()>1) in = in.substring(1,in.length()-1);
			if(in.equalsIgnoreCase("ON")) in = "ON";
			else if(in.equalsIgnoreCase("OFF")) in = "OFF";
			else if(in.equalsIgnoreCase("READONLY")) in = "READONLY";
			else
			{
				// Returning true marks the command as handled even when the value is bad, and the
				// stored setting is left as it was.
				ctx.write("ERROR:set net on|off|readonly\n");
				return true;
			}
			
			ctx.putProperty("script.runner.setnet", in);
		}
		return true;
	}
	
	@Override
	public String[] getShowAliases() {
		return new String[] {"net"};
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String val = (String)ctx.getProperty("script.runner.setnet");
		// An unset property is reported as ON.
		if(val==null) val = "ON";
		ctx.write("net: "+val+"\n");
		return true;
	}
	@Override
    public boolean needsDatabase()
    {
    	return false; 
    }

	@Override
	public boolean inShowAll() {
		return false;
	}


}

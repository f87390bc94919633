/*
 * Handles "set autosuggestions ON|OFF" and "show autosuggestions" against the console's
 * autosuggestion flag. getStoreCommand writes the current state back as a set command, which
 * handleEvent accepts when it is replayed. Each method that reads or sets the flag returns without
 * action when no console service is stored under "script.runner.jline".
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

public class SetAutosuggestion extends CommandListener implements IShowCommand, IStoreCommand {
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
	    
	    // The console may be absent; each branch that touches consoleService checks for it
	    // first.
	    ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
	    
	    //check if this is set command
	    if (cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setautosuggestions")) {
	        String[] parts = cmd.getSQLOrig().split("\\s+");
	        
	        // The value is the third whitespace-separated token; "set autosuggestions" alone
	        // writes the missing-parameter message.
	        if (parts.length < 3) {
	            ctx.write("Autosuggestion: missing ON/OFF parameter\n");
	            return true;
	        }
	        String value = parts[2].toLowerCase();
	        // The parameter check runs before this console check. So a missing value is always
	        // reported, but a valid value with no console is silently ignored.
	        if (consoleService == null) {
	            return true;
	        }
	                
	        switch (value) {
	            case "on":
	            case "true":
	                consoleService.setAutosuggestion(true);
	                ctx.writeln("Autosuggestion enabled");
	                break;

	            case "off":
	            case "false":
	                consoleService.setAutosuggestion(false);
	                ctx.writeln("Autosuggestion disabled");
                    break;
	            default:
	                // Any other value, such as "yes", is rejected and the flag is left unchanged.
	                ctx.write("Autosuggestion: invalid value \'"+value+"\'. Use ON or OFF.\n");
	                return true;
	        }
	    }
	    	        
	    return true;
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
	public String getStoreCommand(ScriptRunnerContext ctx)
	{		
	    ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");		
		if (consoleService == null) {
			// With no console there is nothing to store, so an empty string is returned.
			return "";
		}
		boolean enabled = consoleService.getAutoSuggestions();
		return enabled?"set Autosuggestions on\n":"set Autosuggestions off\n";
	}

	@Override
	public String[] getShowAliases()
	{
		return new String[] { "autosuggestions" }; 
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
	    ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");		
        if (consoleService == null) {
            return true;
        }
        boolean enabled = consoleService.getAutoSuggestions();
		// The message key is chosen from the current flag.
		ctx.write(Messages.getString(enabled?"AUTOSUGGESTION_CURRENT_ON":"AUTOSUGGESTION_CURRENT_OFF")+"\n");
		return true;
	}

	@Override
	public boolean needsDatabase()
	{
		return false;
	}

	@Override
	public boolean inShowAll()
	{
		return true;
	}

}

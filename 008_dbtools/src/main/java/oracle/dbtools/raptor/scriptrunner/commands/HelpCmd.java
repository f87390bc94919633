/*
 * Overrides the help command's bold highlighting and output so help text is styled with ANSI bold
 * plus underline. When the context holds a ConsoleService, output is paged through it; otherwise
 * it is written to the context as plain text.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Help;

import org.jline.jansi.Ansi;

public class HelpCmd extends Help
{
	public HelpCmd()
	{
		
	}
	
	protected String highlightBold(String str)
	{
		// Bold and underline are both applied, then reset, so the styling stops at the end of the
		// given text.
		String r=Ansi.ansi().bold().a(Ansi.Attribute.UNDERLINE).a(str).reset().toString();
		return r;
	}
	
	protected void write(ScriptRunnerContext ctx, String toWrite)
	{
		// Passes a line count of 0 to the paging overload.
		write(ctx,toWrite,0);
	}
	
	protected void write( ScriptRunnerContext ctx, String toWrite,int lineCount)
	{	
	    Object consoleService = ctx.getConsoleService();
	    // Console paging needs a ConsoleService; any other or absent console service falls back to
	    // writing the text directly.
	    if(consoleService instanceof ConsoleService){
        	ConsoleService cs = (ConsoleService)consoleService;
            String title = "Help page (press h for help or q to quit)";
            
            cs.writePaginated(toWrite, title, lineCount);
            
        }else {
            ctx.write(toWrite);            
        }
	}
}

/*
 * Prints and stores the block terminator kept in the BLOCKTERMINATOR context property.
 * getWriteString maps the property to text. Unset means the default ".", "off" and "on" give fixed
 * messages, a single character is formatted with its hex code, and longer text uses a separate
 * message. handleShow passes the display pattern ShowBlockTerminator.0, while getStoreCommand
 * passes a quoting pattern.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;

public class ShowBlockTerminator implements IShowCommand,IStoreCommand {
	private final static String[] SHOWBLOCKTERMINATOR = { "blo", "blockterminator" };

	@Override
	public String[] getShowAliases() {
		return SHOWBLOCKTERMINATOR;
	}
	private String getWriteString( ScriptRunnerContext ctx,  String message){
		String report = message;
		
		if ( ctx.getProperty( "BLOCKTERMINATOR") == null )
		{
			// {0} is the character and {1} is its hex code. For "." that is 0x2e, so {1} is "2e".
			return MessageFormat.format( report, ".", String.format("%x", (int)'.'));
		} else if ( ctx.getProperty( "BLOCKTERMINATOR").equals("off")){
			return Messages.getString("ShowBlockTerminator.2");
		} else if ( ctx.getProperty( "BLOCKTERMINATOR").equals("on")){
			return Messages.getString("ShowBlockTerminator.3");
		} else {
			String s = ctx.getProperty( "BLOCKTERMINATOR").toString();
			if ( s.length() == 1)
			{
				// For example, "/" is formatted as "/" with hex "2f".
				return MessageFormat.format(report, s, String.format("%x", (int)s.charAt(0)));
			} else {
				// Text longer than one character ignores the caller's pattern, so the stored
				// command also uses this message.
				return MessageFormat.format(Messages.getString("ShowBlockTerminator.5"), s);
			}
		}
	}
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
		ctx.write( getWriteString( ctx, Messages.getString( "ShowBlockTerminator.0")));
		
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return false;
	}
	
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		// The "\"{0}\"" pattern wraps the terminator in quotes for the stored command; on and
		// off are stored as the plain keywords ON and OFF.
		String bt = String.valueOf( ctx.getProperty( "BLOCKTERMINATOR"));
		// If the property is unset, String.valueOf gives "null", which matches neither keyword, so
		// getWriteString stores the quoted default "\".\"".
		if ( bt.equalsIgnoreCase("off") || bt.equalsIgnoreCase("on")) {
			return StoreRegistry.getCommand( "blockterminator", bt.toUpperCase());
		}
		return StoreRegistry.getCommand( "blockterminator", getWriteString( ctx, "\"{0}\""));
	}
}

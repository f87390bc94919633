/*
 * Prints the bottom title setting. handleShow declines when the current connection is not an
 * Oracle connection. With no title object it prints "BTitle OFF". Otherwise the btitle flag picks
 * the BTITLE_ON or BTITLE_OFF message, which is formatted with the length of the btitle command
 * text and followed by the title's command on its own line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowBtitle implements IShowCommand {

	/**
	 * Lines end with the platform separator here, whereas the other show commands write "\n".
	 */
	protected final static String m_lineSeparator = System.getProperty("line.separator");

	
	private final static String[] SHOWBTITLE = { "bti", "btit", "btitl", "btitle" };
	
	@Override
	public String[] getShowAliases() {
		return SHOWBTITLE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			return false;
		}
		return doShowBtitle(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return true;
	}
	private boolean doShowBtitle(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// A null title object is reported as OFF without reading the flag.
		if (ctx.getBTitle() == null) {
			ctx.write("BTitle OFF\n");
		} 
		else {
			// The flag only selects the message key; both branches then write the same command
			// line.
			boolean flag = ctx.getBTitleFlag();
			if ( flag == true )
			{
				String btitleString = ctx.getBTitleCmd();
				// The message gets the command text's length as {0}, so a 12-character btitle
				// command gives 12.
				ctx.write(MessageFormat.format(Messages.getString("BTITLE_ON"), btitleString.length()) +  m_lineSeparator);
				ctx.write(ctx.getBTitle().getCommand() + m_lineSeparator);
			}	
			else 
			{
				String btitleString = ctx.getBTitleCmd( );
				ctx.write(MessageFormat.format(Messages.getString("BTITLE_OFF"), btitleString.length()) +  m_lineSeparator);
				ctx.write(ctx.getBTitle().getCommand() + m_lineSeparator);
			} 
		}


		return true;
	}

	
	
}

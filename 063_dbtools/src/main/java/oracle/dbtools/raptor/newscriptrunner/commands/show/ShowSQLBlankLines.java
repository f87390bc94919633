/*
 * Reports and stores the SQLBLANKLINES setting, kept as the string "on" or "off" in context
 * property "SQLBLANKLINES". It answers to "sqlbl" and "sqlblanklines". It needs no database, is
 * kept out of show all and does not check the connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;

public class ShowSQLBlankLines implements IShowCommand,  IShowAllNeither, IStoreCommand {
	private static final String[] SHOWSQLBLANKLINES = new String[] {"sqlbl","sqlblanklines"};
	@Override
	public String[] getShowAliases() {
		return SHOWSQLBLANKLINES;
	}
	
	
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// An unset property is treated as the default off state and gets its own message. Values
		// are matched case-sensitively, so any other text, such as "ON", prints nothing and still
		// returns true.
		if(ctx.getProperty("SQLBLANKLINES")==null){//default is off
			ctx.write(Messages.getString("ShowSQLBlankLines.3"));
		}else if(ctx.getProperty("SQLBLANKLINES").equals("off")){
			ctx.write(Messages.getString("ShowSQLBlankLines.6"));
		}else if(ctx.getProperty("SQLBLANKLINES").equals("on")){
			ctx.write(Messages.getString("ShowSQLBlankLines.9"));
		}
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
		// Only the exact value "on" is stored as ON; null and every other value are stored as OFF.
		if (ctx.getProperty("SQLBLANKLINES")!= null && ctx.getProperty("SQLBLANKLINES").equals("on")){
			return StoreRegistry.getCommand("sqlblanklines","ON");
		}else {
			return StoreRegistry.getCommand("sqlblanklines","OFF");
		}
	}

}

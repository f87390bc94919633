/*
 * Answers SHOW AUTORECOVERY with a fixed one-line message and touches no context property or
 * database. The class also implements IShowAllNeither, and inShowAll returns false, unlike most of
 * its siblings. handleShow returns false only for a connected non-Oracle session.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowAutorecovery implements IShowCommand,IShowAllNeither {
	
    /**
     * Every prefix from "autor" through "autorecovery" maps to this command.
     */
    private static final String[] SHOWAUTORECOVERY =
    {
"autor",
"autore",
"autorec",
"autoreco",
"autorecov",
"autorecove",
"autorecover",
"autorecovery"    };
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	public String[] getShowAliases() {
		return SHOWAUTORECOVERY;
	}
	

	/* 
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The same connection gate as the sibling commands: a null connection passes and a
        // non-Oracle one is declined.
        if (ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            return false;
        }
        ctx.write("Autorecovery not yet implemented\n");
		return true;
	}
	
    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
     */
    public boolean needsDatabase() {
        return false; 
    }
    

    /* 
     * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#inShowAll()
     */
    public boolean inShowAll() {
        // Returns false, where most of the sibling show commands return true.
        return false; 
    }

	
}

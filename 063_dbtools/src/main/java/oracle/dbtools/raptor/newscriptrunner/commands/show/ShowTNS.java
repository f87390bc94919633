/*
 * Implements the SHOW TNS and SHOW TNSPING commands. handleShow passes the command to
 * handleShowTNS, which writes the TNS lookup locations, then the names of the entries TNSHelper
 * reports, and for TNSPING also the result of test for each entry. test resolves an entry to a
 * JDBC URL, tries to connect with OracleDataSource, and turns success or the SQL error code into
 * status text with a connect time. needsDatabase returns false, and the handler takes part in SHOW
 * ALL.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.jdbc.pool.OracleDataSource;

public class ShowTNS extends CommandListener implements IShowCommand  {
    /**
     * The two command words this handler is registered under; handleShowTNS checks the second word
     * of the command to decide whether to ping.
     */
    private static final String[] SHOWTNS = {"tns", "tnsping"};
    /**
     * Set on every call, so only SHOW TNSPING pings and a later SHOW TNS on this instance does not.
     */
    private boolean pingDB = false;
    private static Object LOCK = new Object();

	public ShowTNS(){		
	}

	public String[] getShowAliases() {
		return SHOWTNS;
	}

	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	    return handleShowTNS(conn,ctx,cmd);
	}

	public boolean needsDatabase() {
		return false;
	}

    public boolean inShowAll() {
        return true;
    }


    private boolean handleShowTNS(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	    // Splitting on single whitespace characters means "show tnsping" gives exactly two words
	    // and turns pinging on, while a doubled space adds an empty word and leaves pingDB false.
	    String[] cmds = cmd.getSql().trim().split("\\s");
	    
        ArrayList<TCPTNSEntry> entries = null;
	    
	    this.pingDB = cmds.length == 2 && cmds[1].equalsIgnoreCase("tnsping");

	    //Listing entries
	    entries = TNSHelper.getTNSEntries();
        Iterator<String> entryIterator = TNSHelper.getTNSLookupLocations().keySet().iterator();
        int count = 1;
        ctx.write("TNS Lookup locations\n--------------------\n");
        String key;
        // Every key but the last is printed as a numbered lookup location; the last key is printed
        // as the location used. With three keys, two are numbered 1 and 2 and the third goes under
        // "Location used".
        while(entryIterator.hasNext()){
            key = entryIterator.next();
            if(entryIterator.hasNext()){
                ctx.write(MessageFormat.format("{0}.  {1}\n    {2}\n", count++, key, TNSHelper.getTNSLookupLocations().get(key)));
            }else{
                ctx.write(MessageFormat.format("\nLocation used:\n-------------\n\t{0}\n", TNSHelper.getTNSLookupLocations().get(key)));
            }
        }
        String name = "";
        
        ctx.write("\nAvailable TNS Entries\n---------------------\n");
        ArrayList<String> availableEntries = new ArrayList<String>();

        for (TCPTNSEntry entry : entries) {
            availableEntries.add(entry.getName());
        }

        // Each name is looked up again through TNSHelper.getEntry and that entry's name is
        // printed, followed by its status when pinging.
        for(String entryName:availableEntries){
            name = TNSHelper.getEntry(entryName).getName();
            ctx.write(name + "\n");
            if(this.pingDB){
                ctx.write(test(name) + "\n");
            }
        }
		return true;
	}

    @Override
    public boolean handleEvent( Connection conn,  ScriptRunnerContext ctx,  ISQLCommand cmd){
        return  false;
    }
    @Override
    public void beginEvent( Connection conn,  ScriptRunnerContext ctx,  ISQLCommand cmd){ }
    @Override
    public void endEvent( Connection conn,  ScriptRunnerContext ctx,  ISQLCommand cmd){}


    /**
     * Returns an empty string on any error code other than 12514, 17002 and 1017.
     */
    public static String test(String tnsEntry){
        long duration = 0;
        long startTime  = 0;
        StringBuilder statusString = new StringBuilder();
        Connection conn = null;
        try {
            // The alias is replaced by its JDBC URL before startTime is set, so the lookup is not
            // counted in the ping time.
            tnsEntry = TNSHelper.getEntry(tnsEntry).getJDBCUrl();

            startTime = System.currentTimeMillis();
            OracleDataSource ods = new OracleDataSource();
            ods.setURL(tnsEntry);
            conn = ods.getConnection();
            // Reached only when getConnection returns, so this time covers creating the data
            // source and connecting.
            duration = System.currentTimeMillis() - startTime;
            statusString.append("\tListener is UP and database is UP\n");
            statusString.append(MessageFormat.format("\tping {0}ms", duration));
        } catch (SQLException sqle) {
            int ec = sqle.getErrorCode();
            if(ec == 12514){
                statusString.append("\tListener is UP but database is DOWN");
            }
            if(ec == 17002){
                statusString.append("\tListener is DOWN");
            }
            // A login rejection means both the listener and the database answered
            if(ec == 1017){
                // Timing is also taken here, as the connect attempt ended in a login rejection.
                duration = System.currentTimeMillis() - startTime;
                statusString.append("\tListener is UP and database is UP\n");
                statusString.append(MessageFormat.format("\tping {0}ms", duration));
            }
        }
        finally{
            try{
                // conn is non-null only after a successful connect, and closing it ends the test
                // session opened only for timing.
                if(conn != null){
                    conn.close();
                }
            }catch(Exception tc){
                //Swallow the exception
            }
        }
        return statusString.toString();
    }
}

/*
 * Runs the APEX script command against an Oracle connection. It either prints a list of
 * applications or log rows as a coloured table, or exports one application's definition as text.
 * handleEvent parses the command words and picks a subcommand. Listings run SQL loaded once from
 * describe.xml through getXMLQueries. An export goes through getDDL, which prepares the OWA web
 * environment, runs the APEX export, and then reads the generated page back with getOWA on the
 * same connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.AnsiColorListPrinter;
import oracle.jdbc.OracleConnection;

public class ApexCmd extends CommandListener implements IHelp {
    private static final String PADDING = "                                                                                                                    ";
    static QueryXMLSupport s_xml = null;
    
    /**
     * Loads the query definitions from describe.xml on first use and caches them in s_xml. The
     * method is synchronized so that concurrent first calls build only one instance.
     */
    protected static synchronized QueryXMLSupport getXMLQueries() {
    	if(s_xml==null) {
    		s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(ApexCmd.class.getClassLoader(), "oracle/dbtools/raptor/newscriptrunner/commands/describe.xml"));
    	}
    	return s_xml;
	}
    
    @Override
    public String getCommand() {
        return "APEX";
    }

    @Override
    public String getHelp() {
       return CommandsHelp.getString(getCommand());
    }

    @Override
    public boolean isSqlPlus() {
       return false;
    }

    @Override
    public void beginEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
    
    }

    @Override
    public boolean handleEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The command is split on single spaces, so "apex export 100" gives a subcommand of
        // "export" and a key of "100". A missing second word means "list".
        String sql = cmd.getSql();
        if(sql.toLowerCase().startsWith("apex")) {
            String[] split = sql.split(" ");
            String s = split[0]; // should be apex
            String list = split.length > 1 && split[1] != null ? split[1] :"list";
            String list2 = split.length > 2 && split[2] != null ? split[2] :null;
            // A double space, as in "apex  list", makes split[1] an empty string, which is turned
            // back into the default "list" here.
            if(list.trim().equalsIgnoreCase("")) {
                list = "list";
            }
            Connection conn = connection;
            // Returns true even when not connected, so the command counts as handled after the
            // SP2-0640 message.
            if(conn == null) {
                ctx.write("SP2-0640: Not connected\n");
                return true;
            }
            Object printedResultSet = null;
            // An unknown subcommand, or "export" with no application id, writes nothing but still
            // returns true.
            if(list.equalsIgnoreCase("list")) {
            	printList(connection, ctx, "apex.list");
            } else if(list.equalsIgnoreCase("log")) {
            	printList(connection, ctx, "apex.log");
            } else if(list.equalsIgnoreCase("export") && list2 != null) {
            	ctx.write(getDDL(connection,list2));
            }
            return true;
            
        }
        // Returning false lets other listeners try the command.
        return false; // didn't handle so carry on.
    }


	private void printList(Connection connection, ScriptRunnerContext ctx, String module) {
		((OracleConnection)connection).getProperties();
		
		// Looks up the named query for this connection and runs it with an empty bind map. The
		// rows go to AnsiColorListPrinter for output.
		Query qry = getXMLQueries().getQuery(module, connection);
		DBUtil dbutil = DBUtil.getInstance(connection);
		Map<String, Object> binds = new HashMap<String, Object>();
		new AnsiColorListPrinter().printListofList(ctx, dbutil.executeReturnListofList(qry.getSql(), binds));
	}

	/**
	 * Looks up the application's workspace, then runs apex_util.export_application and returns the
	 * captured page text. The CGI environment must be set before the export, and the export must
	 * run before getOWA reads the buffer. All three steps use the same connection, so they share
	 * one database session and its htp buffer.
	 */
	public String getDDL(Connection connection, String key) {
		DBUtil dbutil = DBUtil.getInstance(connection);
		Map<String, Object> binds = new HashMap<String, Object>();
		binds.put("APPLICATION_ID",key);
		Object workspace = dbutil.executeReturnOneCol("select workspace_id from apex_applications where application_id = :APPLICATION_ID",binds);
		binds.put("WORKSPACE_ID",workspace);
		 // set up the OWA CGI environment before exporting
		dbutil.execute("declare "+  
                " nm     owa.vc_arr;  "+  
                "  vl     owa.vc_arr;  "+  
                "  begin "+  
                "  nm(1) := 'WEB_AUTHENT_PREFIX';"+  
                "  vl(1) := 'WEB$';"+  
                "  owa.init_cgi_env( 1, nm, vl );"+  
                "  sys.htp.htbuf_len := 84;"+  
                "  end;");
		// The export writes into the session's htp page buffer rather than returning a value;
		// getOWA collects that output.
		dbutil.execute("begin apex_util.export_application(p_application_id=>:APPLICATION_ID,p_workspace_id=>:WORKSPACE_ID); end; ",binds);
		 String temp = getOWA(connection);
		 // Export output starts with HTTP header lines; the text from the first blank line on is
		 // returned, so the headers are dropped. If no blank line is found, the whole output is
		 // returned.
		 if (temp == null) {
			 return "";
		 }
		 int idx = temp.indexOf("\n\n");
		 return idx >= 0 ? temp.substring(idx) : temp;
	}
	
	/**
	 * Copies every line of the current OWA page buffer into a temporary CLOB and returns it
	 * through the out parameter. l_num goes in as the line limit, and the loop runs up to the
	 * count the call leaves in it.
	 */
	public String getOWA(Connection conn) {
	    CallableStatement str = null;
	    String Description = null;
	    try {
	      str = conn.prepareCall("declare " +
	      "   l_buf  varchar2(32767); " + 
	      "   l_clob CLOB; " + 
	      "   l_lines htp.htbuf_arr; " + 
	      "   l_num   number := 999999; " + 
	      " begin " + 
	      "   dbms_lob.createtemporary(l_clob, TRUE); " + 
	      "   OWA.GET_PAGE(l_lines, l_num); " + 
	      "   for i in 1..l_num loop " + 
	      "     dbms_lob.append(l_clob,l_lines(i)); " + 
	      "   end loop; " + 
	      "   ? := l_clob; " + 
	      "end;");
	      str.registerOutParameter(1,Types.CLOB);
	      str.execute();
	      Clob res = str.getClob(1);
	      // The whole CLOB is read into one String; its length is cast to int for getSubString.
	      Description = res.getSubString(1, (int)res.length());
	      res.free();
	    } catch(SQLException e) {
	        // On failure this logs and returns null.
	        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString() ,e);
	    } finally {
	      // The statement is closed in finally on both success and failure; close errors are
	      // ignored.
	      if (str != null)
	        try {
	          str.close();
	        } catch(Exception e) {}
	    }
	    return Description;
	  }
}

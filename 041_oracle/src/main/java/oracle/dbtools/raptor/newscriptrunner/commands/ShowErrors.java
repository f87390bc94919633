/*
 * Implements SHOW ERRORS and the SET ERRORSWITHLINES switch that adds source context to its
 * output. beginEvent keeps the last command that is not SHOW ERRORS, so its text can serve as
 * source when errors for the last compiled object are shown. handleEvent parses an optional object
 * type and name, or falls back to the last error name and type stored in the context. It then
 * resolves the name through DBUtil and reads ALL_ERRORS under the connection lock. The rows are
 * printed as a padded two-column table, optionally followed by source lines around each error with
 * a caret under the error column.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

public class ShowErrors extends CommandListener
{
  private static final String CMD = "show err";
  private static final String SHOCMD = "sho err";
  private static final String VERBOSE_CMD = "set errorswithlines";
  private static final String VERBOSE_CMD_NUM_LINES = "set errorswithlines num lines";

  /**
   * Source for the no-argument form: the last command seen by beginEvent that was not a SHOW
   * ERRORS command.
   */
  private ISQLCommand _lastCmd;

  /**
   * Remembers the last command that is not a show errors command, so its text can be used as source.
   * 
   * @param connection
   * @param ctx
   * @param cmd
   */
  public void beginEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
  {
    // Both prefixes are compared in lower case after trimming, so "SHO ERR" and "show errors" are
    // both excluded.
    if (!cmd.getSql().trim().toLowerCase().startsWith(CMD) &&
        !cmd.getSql().trim().toLowerCase().startsWith(SHOCMD))
    {
      _lastCmd = cmd;
    }
  }

  public void endEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
  {
  }

  
  public boolean handleEvent(final Connection connection, final ScriptRunnerContext ctx, final ISQLCommand cmd)
  {
	// The on/off flag and the line count are stored as context properties that are read later when
	// SHOW ERRORS prints its rows.
	if (cmd.getSql().trim().toLowerCase().startsWith(VERBOSE_CMD)) {	
		// Splitting on runs of whitespace after trimming keeps the positions checked below stable.
		String[] verbose_cmd_split = cmd.getSQLOrig().trim().split("\\s+");
		// Only an exact third token "on" enables the setting; any other value, or a missing one,
		// stores FALSE.
		if (verbose_cmd_split.length >= 3 && verbose_cmd_split[2].toLowerCase().trim().equals("on")) {
			ctx.putProperty(VERBOSE_CMD, Boolean.TRUE);
		}
		else {
			ctx.putProperty(VERBOSE_CMD, Boolean.FALSE);
		}
		// With exactly five tokens, e.g. "set errorswithlines on 3 lines", the fourth token is
		// read as the context line count; a non-numeric token is reported and ignored.
		if (verbose_cmd_split.length == 5) {
			try {
				ctx.putProperty(VERBOSE_CMD_NUM_LINES, Integer.parseInt(verbose_cmd_split[3]));
			} catch (NumberFormatException nfe) {
				ctx.write(nfe.getMessage() + "\n");
			}
		}
	}
    // Every command that is not SHOW ERRORS reports not handled, including the SET ERRORSWITHLINES
    // form handled just above.
    if(!cmd.getSql().trim().toLowerCase().startsWith(CMD) &&
       !cmd.getSql().trim().toLowerCase().startsWith(SHOCMD))
    {
      return false;
    }
    
    if (ctx.getProperty("script.runner.sqlplus.nolog") !=null && Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE))){
        ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED")+"\n");
  	  
    }else {

    int isLastCmd = 0;
    int isSourceFetched = 0;
    
    String text = cmd.getSql().trim();
    // Strips the command word and any ERR suffix. For example, "show errors package body hr.pkg"
    // leaves "package body hr.pkg".
    text = text.replaceAll("^[sS][hH][oO][wW]?\\s+[eE][rR][rR][^\\s]*", "").trim();

    String[] args = text.toUpperCase().split("\\s+");
    String objectName = null;
    String objectType = null;
    // A type and a name need at least two tokens, which also keeps args[1] in range below.
    if (args.length > 1)
    {
      // Two-word types are tried first, so "PACKAGE BODY X" is not taken as type PACKAGE with the
      // name "BODY X".
      final String []bodyTypes = {"PACKAGE BODY", "TYPE BODY", "JAVA CLASS", "JAVA SOURCE"};
      final String []plainTypes = {"FUNCTION", "PROCEDURE", "PACKAGE", "TRIGGER", "VIEW", "TYPE", "DIMENSION"};
      final String [][]objectTypes = {bodyTypes, plainTypes};
      boolean parsed = false;
      boolean hasWhitespace = false;
      for (String[] otArray: objectTypes)
      {
        for (String ot : otArray)
        {
          String ta = args[0];
          hasWhitespace = false;
          if (ot.contains(" "))
          {
            // type has a whitespace, so it might be one or two args long
            ta = args[0] + " " + args[1];
            hasWhitespace = true;
          }
          if (ta.equals(ot))
          {
            parsed = true;

            objectType = ot;
            break;
          }
        }
        if (parsed)
          break;
      }
      // Removes one leading token, or two for a two-word type, and the rest becomes the name. For
      // example, "package body hr.pkg" becomes "hr.pkg".
      if (objectType != null)
      {
        if (hasWhitespace)
          text = text.replaceAll("^[^\\s]*", "").trim();
        text = text.replaceAll("^[^\\s]*", "").trim();
        objectName = text;
      }
    }
    // Shows usage when leftover text names no known type, as in "show errors foo", or when a type
    // has no name, as in "show errors package body".
    if ((objectType == null && text.length() > 0) | (objectType != null && (objectName == null || objectName.equals(""))))
    {
      ctx.write( "Usage: SHOW ERRORS [{ FUNCTION | PROCEDURE | PACKAGE |\n" + 
        "    PACKAGE BODY | TRIGGER | VIEW\n" + 
        "    | TYPE | TYPE BODY | DIMENSION\n" + 
        "    | JAVA SOURCE | JAVA CLASS } [schema.]name]\n");
      return true;

    }
    // With no arguments, the last error object stored in the context is used, and isLastCmd makes
    // the source come from _lastCmd.
    if(objectName == null || objectType == null)
    {
      objectName = (String)ctx.getProperty("sqldev.last.err.name");
      objectType = (String)ctx.getProperty("sqldev.last.err.type");
      if(objectName == null || objectType == null){
    	  ctx.write("No Errors.\n");
        return true;
      }
      isLastCmd=1;
    }
    // A name with an empty part after the dot, such as "hr.", is reported as unresolvable before
    // any lookup.
    if(objectName.endsWith("."))
    {
      ctx.write(MessageFormat.format(Messages.getString("RESOLVE_FAILED"), objectName) + "\n");
      return true;
    }
    final DBUtil dbUtil = DBUtil.getInstance(connection);
    // The map supplies OBJECT_TYPE, OBJECT_NAME and OWNER; a null map, meaning the name did not
    // resolve, is reported as no errors.
    Map m = dbUtil.resolveName(objectName, true);
    if(m == null){
    	ctx.write("No Errors.\n");
       return true;
    }
    // When the requested type is a body but the resolved type is not, " BODY" is appended so the
    // ALL_ERRORS filter finds body errors, e.g. PACKAGE becomes PACKAGE BODY.
    if (objectType.toUpperCase().indexOf("BODY") > 0 && ((String)m.get("OBJECT_TYPE")).toUpperCase().indexOf("BODY") == -1)
      m.put("OBJECT_TYPE", (String)m.get("OBJECT_TYPE") + " BODY");
    else
      m.put("OBJECT_TYPE", ((String)m.get("OBJECT_TYPE")).toUpperCase());
    // The list order matches the :TYPE, :OBJECT_NAME and :OWNER binds in the query.
    final List<String>bindIn = new ArrayList<String>();
    bindIn.add((String)m.get("OBJECT_TYPE"));
    bindIn.add((String)m.get("OBJECT_NAME"));
    bindIn.add((String)m.get("OWNER"));
    // linenum is "line/position", for example "10/5", which the source display later splits on the
    // slash; rows with attribute WARNING are left out.
    final String query = "select substr(line||'/'||position,0,10) linenum ,text from all_errors "+
    " where  type = :TYPE "+
    " and    name = :OBJECT_NAME "+
    " and    owner = :OWNER"+
    " and    attribute != 'WARNING'" +
    " order by line, position, sequence";
    ResultSet rs = null;
    final List<String> codeline = new ArrayList<String>();
    final List<String> errorline = new ArrayList<String>();
    final ConnectionResolver connResolv = DBUtil.getConnectionResolver();
    try{
    	DBUtil db = DBUtil.getInstance(connection);
        // The query runs only if the lock is obtained; the finally block closes the result set and
        // unlocks either way.
        if (connResolv.lock(connection)) {	
	    rs = db.executeQuery(query, bindIn );
	    while(rs.next()){
	    	codeline.add(rs.getString(1));
	    	errorline.add(rs.getString(2));
	    } 
        }	  	
    } catch(SQLException exp) {
    	// After a SQL error, any rows already read are still printed.
    	ctx.write(exp.getMessage());				
   } finally {
    	DBUtil.closeResultSet(rs);		
        connResolv.unlock(connection);		
    }    
    String[] srccode = null;
    if(codeline.size() > 0){
      // add headings.
      codeline.add(0, Messages.getString("LINE_COL"));
      errorline.add(0, Messages.getString("ERROR"));
      // lets pad the columns a little
      int linecol =5;
      int txtcol = 10;
      int errcol = 10;
      for(String s: codeline){
        linecol=s.length()>linecol?s.length():linecol;
      }
      for(String s: errorline){
        errcol = s.length()>errcol?s.length():errcol;
        // multi lines, pick the largest
        String []mlstr = s.split("\\r?\\n");
        for (String z:mlstr){
          if (z != null){
            txtcol = z.length()>txtcol?z.length():txtcol;
          }
        }        
      }
      // The extra column leaves a gap between the line/col column and the error text.
      linecol++;
      // Every pad below is cut from this run of spaces.
      final String hline = "                                       ";

      ctx.write(MessageFormat.format(Messages.getString("ERRORS_FOR_TYPE_NAME")+"\n\n", objectType, objectName));
      StringBuffer sb = new StringBuffer("");      
      // The loop builds linecol+3 dashes, of which linecol-1 are kept plus a space. For example,
      // linecol 9 gives 8 dashes and a space.
      for (int i=1;i<linecol+5;i++)
          sb.append("-");
      codeline.add(1, sb.substring(0,linecol-1)+" ");
      
      
      sb = new StringBuffer("");      
      for (int i=1;i<txtcol+5;i++)
          sb.append("-");
      errorline.add(1, sb.substring(0,txtcol));
      
      for(int i=0; i< codeline.size();i++) {
        ctx.write(codeline.get(i)+hline.substring(0,linecol-codeline.get(i).length()));
        boolean leadspace=true;
        // The first line of a multi-line error sits beside its line/col value, and each further
        // line is indented by linecol spaces.
        final String []mlstr = errorline.get(i).split("\\r?\\n", -1);
        
        for (String s:mlstr){
        	if (s!= null) {
	          String txt = s.trim();
	          if (leadspace == false)
	            ctx.write(hline.substring(0,linecol));
	          else 
	            leadspace=false;
	          ctx.write(txt+"\n");
        	} else if (leadspace)
        	{
        		ctx.write("\n");
	            leadspace=false;        		
        	}
        }
        Boolean b = (Boolean)ctx.getProperty("set errorswithlines");
        if ( b != null && b) {
          // For the last-command case, the source is the remembered command's text split on
          // newlines; otherwise ALL_SOURCE is queried once and the result is kept for later rows.
          if (isLastCmd == 1)
          {
            srccode = _lastCmd.getSQLOrig().split("\n");
          }
          else if (isSourceFetched == 0)
          {
            // lets get the source for the operation if they have set errorswithlines on.
            isSourceFetched=1;
            final List<String>sql_args = new ArrayList<String>();
            sql_args.add((String)m.get("OBJECT_TYPE"));
            sql_args.add((String)m.get("OBJECT_NAME"));
            sql_args.add((String)m.get("OWNER"));
            final String sql_query = "select text from all_source "+
            " where  type = :TYPE "+
            " and    name = :OBJECT_NAME "+
            " and    owner = :OWNER"+
            " order by line";
            final List<String> sql_codeline = new ArrayList<String>();
            
		    try {
	        	DBUtil db = DBUtil.getInstance(connection);
	    	    if (connResolv.lock(connection)) {			    	    	
			    	rs = db.executeQuery(sql_query, sql_args);
			    	while(rs.next()){
			    		sql_codeline.add(rs.getString(1));
			    	}
		    	    srccode = sql_codeline.toArray(new String[sql_codeline.size()]);
			    	// check we actually have something.
		    		
			    	if (sql_codeline.size()==0) srccode = null; 
	    	    }
		    } catch (SQLException e) {
			    // missing source is reported below
		    } finally {
		        if(rs != null)			        
		        {
		    	    DBUtil.closeResultSet(rs);
		        }	
		        connResolv.unlock(connection);
		    }
    		if( srccode == null)
    			ctx.write(MessageFormat.format(Messages.getString("TYPE_NAME_SOURCE_NOT_FOUND"), (String)m.get("OBJECT_TYPE"), (String)m.get("OWNER") + "." + (String)m.get("OBJECT_NAME")));
          }
        }
        // Context is printed only for data rows (i > 1) and only when source lines are available.
        if ( b != null && b && srccode != null && i > 1 ){
        	Integer num_line = 1;
        	if (ctx.getProperty(VERBOSE_CMD_NUM_LINES) != null) {
        		num_line = (Integer) ctx.getProperty(VERBOSE_CMD_NUM_LINES) - 1;
        	}
    	    // From "10/5", errcur becomes 9 (a zero-based index into srccode) and errchar becomes
    	    // 5.
    	    int errcur = Integer.parseInt(codeline.get(i).substring(0,codeline.get(i).indexOf("/"))) - 1;
    	    int errchar = Integer.parseInt(codeline.get(i).substring(codeline.get(i).indexOf("/")+1));
    	    for (int k=num_line;k>=0;k--) {
        		if (errcur-1-k >= 0 && errcur-1-k < srccode.length) {
	    	        ctx.write((errcur-k)+"  "+srccode[errcur-1-k]+"\n");
        		}
    	    }
    	    if (errcur >= 0 && errcur < srccode.length) {
    	      ctx.write(errcur+1+"* "+srccode[errcur]+"\n");
    	      String add = "                                                                                                    ";
    	      // The caret is indented in blocks of 100 spaces and then errchar%100 more. For
    	      // example, errchar 205 writes two full blocks and then 5 spaces.
    	      int left = (int) Math.round(Math.floor( errchar / 100 ));
    	      String leftstr = new String(); 
    	      ctx.write(add.substring(0,(leftstr+""+(errcur+1)+"  ").length()));
	          for(int k=0;k<left;k++) {
    	        ctx.write(add);
    	      }
    	      ctx.write(add.substring(0,errchar%100)+"^\n");
    	    }
    	    for (int k=1;k<num_line+2;k++) {
            	if (errcur+k < srccode.length) {
    	          ctx.write((errcur+1+k)+"  "+srccode[errcur+k]+"\n");
            	}
    	    }
    	    ctx.write("\n\n");
        }
      }
    } else {
    	// Shown when ALL_ERRORS returned no rows for the object.
    	ctx.write(Messages.getString("ShowErrors.34"));
    }
    }
    return true;
  }

/**
 * The script start and end hooks do nothing here.
 */
public void beginScript(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
	
}

public void endScript(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
	
}
}

/*
 * Runs one parsed command per call to run(), which reclassifies it for the connection type and the
 * nolog and restrict properties, applies substitution, and fires begin listeners. Registered
 * listeners get the first chance to handle it; if none does, it goes to a new PLSQL, SQL or
 * SQLPLUS runner that writes to the shared output stream. Those runners can hand back a different
 * context, and SQLPLUS a different connection, which later calls then use. cancel() interrupts the
 * runner created most recently. A run that gets past substitution writes the FORCE_PRINT marker
 * (unless writing to system out) and flushes.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.logging.Timer;
import oracle.jdbc.OracleConnection;

/**
 * Parses and executes SQL statements and script lines/commands.
 */
public class ScriptRunner {
  private static final Logger LOGGER = Logger.getLogger(ScriptRunner.class.getName());
  /**
   * Charset used by report and unknown to turn messages into bytes.
   */
  private final String ENCODING = "UTF-8";
  private Connection m_conn = null;
  private ScriptRunnerContext m_scriptRunnerContext = null;
  private BufferedOutputStream m_out = null;
  private boolean m_printComments = false;
  private ScriptStatusDisplay m_status = null;
  private String m_directory=null;
  public final static String FORCE_PRINT = "force_print";
  /**
   * Written after each fully processed command unless the context reports that output goes to
   * system out.
   */
  public final static byte[] FORCE_PRINT_BYTES = ScriptRunnerContext.stringToByteArrayForScriptRunner(" "+FORCE_PRINT+"\n");
  /**
   * Runner created by the latest runSQL, runSQLPLUS or runPLSQL call; cancel() interrupts it, and
   * it stays set after the command ends.
   */
  SQLCommandRunner m_commandRunner=null;
  /**
   * <p>nextToChar.</p>
   *
   * @param list a {@link java.lang.String} object
   * @param i a char
   * @return an array of {@link java.lang.String} objects
   */
  public static String[] nextToChar(String list, char i) {
    // Splits at the first occurrence of the character; when the character is absent, usage() ends
    // the process instead of returning.
    int x = list.indexOf(i);
    if (x == -1)
      usage();
    // For "scott/tiger@db" and '/', x is 5, giving {"scott", "tiger@db"}; when the character is
    // the last one, the second element is "".
    return new String[] { list.substring(0, x), x == list.length() - 1 ? "" : list.substring(x + 1) };
  }

  /**
   * <p>usage.</p>
   */
  public static void usage() {
    LOGGER
        .info("Usage: java ooracle.dbtools.raptor.scriptrunner.ScriptRunner username/password@host:port:sid @file1 @file2 @file3 ...");
    // Exits the JVM with status 1, so callers never continue after this call.
    System.exit(1);
  }

  /**
   * Status display and directory stay null until their setters are called.
   */
  public ScriptRunner(Connection conn, BufferedOutputStream out, ScriptRunnerContext scriptRunnerContext) {
    setConn(conn);
    m_out = out;
    m_scriptRunnerContext = scriptRunnerContext;
  }

  /**
   * <p>Getter for the field <code>conn</code>.</p>
   *
   * @return a {@link java.sql.Connection} object
   */
  public Connection getConn() {
    return m_conn;
  }

  /**
   * <p>Getter for the field <code>out</code>.</p>
   *
   * @return a {@link BufferedOutputStream} object
   */
  public BufferedOutputStream getOut() {
    return m_out;
  }

  /**
   * <p>Getter for the field <code>scriptRunnerContext</code>.</p>
   *
   * @return a {@link oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext} object
   */
  public ScriptRunnerContext getScriptRunnerContext() {
    return m_scriptRunnerContext;
  }

  /**
   * <p>Getter for the field <code>status</code>.</p>
   *
   * @return a {@link oracle.dbtools.raptor.newscriptrunner.ScriptStatusDisplay} object
   */
  public ScriptStatusDisplay getStatusDisplay() {
    return m_status;
  }

  /**
   * <p>getStatusLine.</p>
   *
   * @return a {@link java.lang.String} object
   */
  public String getStatusLine() {
    // Null when no status display has been set.
    return m_status != null ? m_status.getText() : null;
  }

  /**
   * <p>isPrintComments.</p>
   *
   * @return a boolean
   */
  public boolean isPrintComments() {
    return m_printComments;
  }

  /**
   * Writes the message and a newline in UTF-8 without flushing; does nothing when there is no
   * stream, and an IOException is logged as a warning rather than thrown.
   */
  protected void report(String message) {
    if (m_out != null) {
      try {
        m_out.write(message.getBytes(ENCODING));
        m_out.write('\n');
      } catch (IOException ioe) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(),ioe);
      }
    }
  }

  /**
   * Runs a single {@link ISQLCommand} and writes its output.
   *
   * @param command
   * @throws IOException 
   */
  public void run(ISQLCommand command) throws IOException { 
    Timer timer = new Timer();
    ScriptRunnerContext src = getScriptRunnerContext();
    // False for a null connection or any driver connection that is not an OracleConnection.
    boolean oracle = (getConn() != null && getConn() instanceof OracleConnection);
    boolean timesten = false;
    try {
    // Any failure while reading metadata leaves timesten false, so the connection is treated as
    // another JDBC database.
    timesten = getConn() != null && getConn().getMetaData().getDatabaseProductName().indexOf("TimesTen") != -1;
    } catch (Exception e){}
    // Reset to true first so that only the nolog and hint steps below can clear it for this run.
    command.setExecutable(true);
    if (getConn() != null) {
      // On other JDBC databases, SQL*Plus commands outside the non-Oracle executable set are
      // reclassified as plain SQL with no result, so they are sent to the database as statements.
      if (!oracle && !timesten) {
        if (command.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS) {
          if (!SQLCommand.isNonOracleExecutable(command)) {
            command.setStmtClass(SQLCommand.StmtType.G_C_SQL);
            command.setStmtId(SQLCommand.StmtSubType.G_S_CREATE_UNKNOWN);
            command.setResultsType(SQLCommand.StmtResultType.G_R_NONE);
            command.setExecutable(true);
          }
        }
      }
    }

    // True only when the property value equals Boolean.TRUE; then any command that cannot run
    // without a login ends up not executable, whatever its class.
    if (getScriptRunnerContext().getProperty("script.runner.sqlplus.nolog")!=null &&
    		Boolean.valueOf(getScriptRunnerContext().getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE))) {
        if (!SQLCommand.isNoLogExecutable(command)) {
            if (!command.getStmtClass().equals(SQLCommand.StmtType.G_C_UNKNOWN)) {
                if (command.getStmtClass().equals(SQLCommand.StmtType.G_C_SQLPLUS)) {
                    switch (command.getStmtSubType()) {
                        case G_S_UNKNOWN:
                            break;
                        case G_S_SET_UNKNOWN:
                            // SET unrecognized
                            break;
                        default: {
                        }                                
                    }
                }
            }
            // not logged in, so nothing is executed
            command.setExecutable(false);
        }
    }
    
    // Wraps the stream through the context only once; afterwards m_out is the context's wrapper
    // and later writes go through it.
    if (!(this.m_out instanceof WrapListenBufferOutputStream)) {
    	getScriptRunnerContext().setOutputStreamWrapper(this.m_out);
    	this.m_out = getScriptRunnerContext().getOutputStream();
    }
    // After an exit only the begin listeners fire; no end listeners, marker or flush follow.
    if (src.getExited()) {
      CommandRegistry.fireBeginListeners(m_conn, getScriptRunnerContext(), command);
      return;
    }
    Substitution substitution=new Substitution(getScriptRunnerContext());
    // Begin listeners fire in the finally block so they see the command even when substitution
    // throws.
    try {
      try {
      	substitution.replaceSubstitution(command); 
      } finally {
          CommandRegistry.fireBeginListeners(m_conn, getScriptRunnerContext(), command);
      }
    } catch (Substitution.SubstitutionException cle) {
		// A substitution error is reported and the run ends without end listeners, marker or
		// flush.
		report(cle.getMessage());
    	return;
    }
    // Substitution or a begin listener may have requested an exit.
    if (getScriptRunnerContext().getExited()) {    // don't process further exit call has been made.
        return;
    }
    
    if (getConn() != null && !oracle && (command.getStmtId()==SQLCommand.StmtSubType.G_S_UNKNOWN)) {
    	SQLCommand subcmd = SQLStatementTypes.hintTokens.get("/*sqldev:stmt*/");
    	command.setStmtClass(subcmd.getStmtClass());
    	command.setStmtId(subcmd.getStmtId());
    	command.setResultsType(subcmd.getResultsType());
    	command.setExecutable(subcmd.getExecutable());  	
    }
    boolean implied_execute=true;
    Integer restrictLevel = null;
    // A non-numeric value makes Integer.valueOf throw NumberFormatException; a missing value or 0
    // skips the restriction check.
    String text = (String) getScriptRunnerContext().getProperty("script.runner.restrict_level");
    if (text != null) {
      restrictLevel = Integer.valueOf(text);
    }
    if (restrictLevel != null && !restrictLevel.equals(new Integer(0))) {
        if (skipRestricted(command, restrictLevel)) {
          implied_execute=false;
        }
    }

    if (implied_execute) {
      // A true result means a listener handled the command, so the built-in runners are bypassed.
      if (!CommandRegistry.fireListeners(m_conn, getScriptRunnerContext(), command)){
        switch (command.getStmtType()) {
        case G_C_SQLPLUS:
          // Only a non-executable EXECUTE is refused; other SQL*Plus commands run even when not
          // executable.
          if (!command.getExecutable()
              && command.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_EXECUTE)) {
            // execute is not possible without a connection
            report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
          } else {
            runSQLPLUS(command);
          }
          break;
        case G_C_SQL:
          if (command.getExecutable()) {
            runSQL(command);
          } else {
            report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
          }
          break;
        case G_C_PLSQL:
          if (command.getExecutable()) {
            runPLSQL(command);
          } else {
            report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
          }
          break;
        case G_C_NOT_CONNECTED:
          report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
          break;
        case G_C_COMMENT:
        case G_C_EMPTYLINE:
        case G_C_MULTILINECOMMENT:
          // do not execute.
          break;
        case G_C_OLDCOMMENT:
            // Handled like a SQL*Plus command: a non-executable EXECUTE is refused, anything else
            // goes to runSQLPLUS.
            if (!command.getExecutable() && command.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_EXECUTE)) {
              report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
            } else {
              runSQLPLUS(command);
            }
            break;
        case G_C_UNKNOWN:
          // Writes the line-numbered error, then an extra newline.
          unknown(ScriptRunnerDbArb.getString("UNKNOWN_COMMAND"), command);
          report("\n");
          break;
        default:
          // report an unexpected command class
          unknown("class", command);
        }
      } else {
          // When a listener handled STARTUP or SHUTDOWN, this runner adopts the context's current
          // connection if it differs from m_conn.
          switch (command.getStmtSubType()) {
          case G_S_SHUTDOWN:
          case G_S_STARTUP:
          {
              // startup/shutdown can reset the database explicitly so we need to follow this back to here.
              Connection curr = getScriptRunnerContext().getCurrentConnection();
              if (curr != null) {
                  Connection newconn = getScriptRunnerContext().getCurrentConnection();
                  if (this.m_conn == null || !this.m_conn.equals(newconn)) {
                      this.m_conn=getScriptRunnerContext().getCurrentConnection();
                  }
              }
          }
          break;
          }
      }
    }
    // End listeners fire only for commands marked runnable.
    if (command.getRunnable()) {
      CommandRegistry.fireEndListeners(m_conn, getScriptRunnerContext(), command);
    }
    // put something on the end so that there can be no mixed encodings
    if (m_scriptRunnerContext.getProperty("script.runner.using.systemout")==null || 
    			!(Boolean)m_scriptRunnerContext.getProperty("script.runner.using.systemout")) {
    	// Casts the property to Boolean, so a non-Boolean value there throws ClassCastException
    	// before the marker is written.
    	m_out.write(FORCE_PRINT_BYTES);
    }
    m_out.flush();
  }

  private  void runPLSQL(ISQLCommand command) {
    // The runner writes straight to m_out; afterwards the context is taken back because the runner
    // may return a different one.
    PLSQL plsql = new PLSQL(command, m_out);
    m_commandRunner=plsql;
    plsql.setScriptRunnerContext(getScriptRunnerContext());
    plsql.setConn(m_conn);
    plsql.run();
    setScriptRunnerContext(plsql.getScriptRunnerContext());
    // With the jline property set, both SQL*Plus buffers are reset to the original text, the safe
    // buffer split into lines.
    if (getScriptRunnerContext().getProperty("script.runner.jline")!=null) {
    	getScriptRunnerContext().getSQLPlusBuffer().resetBuffer(command.getSQLOrig());    	
    	getScriptRunnerContext().getSQLPlusBuffer().getBufferSafe().resetBuffer(Arrays.asList(command.getSQLOrig().split("\n")));    	
    }
    plsql=null;
  }

  private void runSQL(ISQLCommand command) {
    SQL sql = new SQL(command, m_out);
    m_commandRunner=sql;
    sql.setScriptRunnerContext(getScriptRunnerContext());
    sql.setConn(m_conn);
    // Feedback is saved so DESCRIBE can run with feedback -2 and be restored afterwards;
    // exceptions while checking the id are ignored.
    int f = sql.getScriptRunnerContext().getFeedback();
    try {
       if (command.getStmtId().equals(SQLCommand.StmtSubType.G_S_DESCRIBE)){
     					sql.getScriptRunnerContext().setFeedback(-2);
     			}
    }catch(Exception e){};
    sql.run();
    setScriptRunnerContext(sql.getScriptRunnerContext());
    // DESCRIBE leaves the jline buffer untouched, so the previously buffered statement survives
    // it.
    if (getScriptRunnerContext().getProperty("script.runner.jline")!=null
        && !command.getStmtId().equals(SQLCommand.StmtSubType.G_S_DESCRIBE)) {
    	getScriptRunnerContext().getSQLPlusBuffer().getBufferSafe().resetBuffer(command.getSQLOrig());
    }
    // Restores feedback on the context returned by the runner, not the one it was given.
    sql.getScriptRunnerContext().setFeedback(f);

    sql=null;
  }

  private void runSQLPLUS(ISQLCommand command) {
    SQLPLUS sqlPlus = new SQLPLUS(command, m_out);
    m_commandRunner=sqlPlus;
    sqlPlus.setScriptRunnerContext(getScriptRunnerContext());
    sqlPlus.setConn(m_conn);
    // The directory is used for @@ paths relative to the running script.
    sqlPlus.setDirectory(m_directory);
    sqlPlus.run();
    // SQL*Plus commands can change the connection, so it is read back and then pushed into the
    // context as the current one.
    m_conn = sqlPlus.getConn();
    setScriptRunnerContext(sqlPlus.getScriptRunnerContext());

    sqlPlus = null;
    // since run does an end on result may have changed during the run for more than one result.
    getScriptRunnerContext().setCurrentConnection(m_conn);

  }
  /**
   * Sets the {@link java.sql.Connection}
   *
   * @param conn
   *          a {@link java.sql.Connection} object
   */
  public void setConn(Connection conn) {
    m_conn = conn;
  }

  /**
   * <p>Setter for the field <code>out</code>.</p>
   *
   * @param os
   *          a {@link BufferedOutputStream} object
   */
  public void setOut(BufferedOutputStream os) {
    m_out = os;
  }

  /**
   * <p>Setter for the field <code>printComments</code>.</p>
   *
   * @param printComments
   *          a boolean
   */
  public void setPrintComments(boolean printComments) {
    m_printComments = printComments;
  }

  /**
   * <p>Setter for the field <code>scriptRunnerContext</code>.</p>
   *
   * @param contxt
   *          a {@link oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext} object
   */
  public void setScriptRunnerContext(ScriptRunnerContext contxt) {
    m_scriptRunnerContext = contxt;
  }

  /**
   * <p>Setter for the field <code>status</code>.</p>
   *
   * @param display
   *          a {@link oracle.dbtools.raptor.newscriptrunner.ScriptStatusDisplay} object
   */
  public void setStatusDisplay(ScriptStatusDisplay display) {
    m_status = display;
  }

  /**
   * <p>setStatusLine.</p>
   *
   * @param text a {@link java.lang.String} object
   */
  public void setStatusLine(String text) {
    // Does nothing when no status display is set.
    if (m_status != null) {
      m_status.setText(text);
    }
  }

  private void unknown(String x, ISQLCommand command) {
    try {
      setStatusLine(ScriptRunnerDbArb.getString("UNKNOWN_COMMAND"));
      String message = ScriptRunnerContext.lineErr(ScriptRunnerDbArb
          .getString("LINE_COMMAND_ERR"), ScriptRunnerDbArb
          .getString("LINE_FILE_COMMAND_ERR"), new Integer(command.getStartLine() + 1), command.getSQLOrig(), 
          ScriptRunnerDbArb.format("UNKNOWN_COMMAND_ARG", x),getScriptRunnerContext());

      
      // Not flushed here; run() flushes after the marker.
      m_out.write(message.getBytes(ENCODING));
    } catch (IOException ioe) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(),ioe);
    }
  }

/**
 * Sets the directory for execution if @@ relative path used. 
 * @param string
 */
  public void setDirectory(String string) {
    m_directory=string;
	  
  }
  
  public void cancel() {
      // Does nothing before the first command has been dispatched.
      if (this.m_commandRunner!=null) {
          this.m_commandRunner.interrupt();
      }
  }
  
  
  private boolean skipRestricted(ISQLCommand command, Integer restrict){
      // alter session/system are restricted unless the level is 4
      boolean skip=false;
      if (restrict.equals(new Integer(4))) {
          return false;
      }
      // this is not a definitive check.
      // just for "alter session" and "alter system" where there is  lot of variety in syntax
      switch (command.getStmtSubType()) {
       case G_S_ALTER:
           // Lowercasing, trimming and turning CR/LF into spaces lets the regexes match statements
           // split over lines, since "." does not match line breaks: "ALTER\nSESSION set x"
           // becomes "alter session set x".
           String trim = command.getSql().toLowerCase().trim().replace('\r', ' ').replace('\n', ' ');
           if (trim.matches("alter\\s+session.*$")) {
               skip = true;
           } else if (trim.matches("alter\\s+system.*$")) {
               skip = true;
           }
           break;
       }
       
       if (!skip) {
           boolean handled = false;
           switch (command.getStmtType()) {
               case G_C_SQLPLUS: {
                   handled = true;
               }
               break;
           }
           // Non-SQL*Plus commands that are not ALTER SESSION or SYSTEM are never blocked.
           if (!handled){
               // return not skipped - only sqlplus 
               return false;
           }
           switch (command.getStmtSubType()) {
           case G_S_START:
           case G_S_AT:
               {
               // START and @ are allowed at levels 0 to 2.
               if (restrict.equals(new Integer(0)) || restrict.equals(new Integer(1)) || restrict.equals(new Integer(2))) {
                 skip = false;
              } else {
               	skip = true;
              }
              }
              break;
           case G_S_ATNESTED:
           case G_S_STORE:
           case G_S_SAVE:
	           {
	           // @@, STORE and SAVE are allowed only at levels 0 and 1.
	           if (restrict.equals(new Integer(0)) || restrict.equals(new Integer(1))) {
	             skip = false;
	          } else {
	           	skip = true;
	          }
	          }
	          break;
           case G_S_SPOOL:
               {
               if (restrict.equals(new Integer(0)) || restrict.equals(new Integer(1))) {
                 skip = false;
              } else {
               	skip = true;
              }
              }
              break;
           case G_S_HOST:
               	{
               		// HOST is allowed only at level 0, unlike its alias form, which is allowed
               		// through level 1.
               		if (restrict.equals(new Integer(0))) {
               			skip = false;
               		} else {
               			skip = true;
               		}
              	}
              	break;
           case G_S_HOSTALIAS:
               {
               if (restrict.equals(new Integer(0)) || restrict.equals(new Integer(1))) {
                 skip = false;
              } else {
               	skip = true;
              }
              }
              break;
           case G_S_EDIT:
               {
               // EDIT is allowed only at level 0.
               if (restrict.equals(new Integer(0))) {
                 skip = false;
              } else {
               	skip = true;
              }
              }
              break;
           case G_S_GET:
               {
               if (restrict.equals(new Integer(0)) || restrict.equals(new Integer(1)) || restrict.equals(new Integer(2))) {
                   skip = false;
                } else {
                   skip = true;
                }
                }
                break;
           // CONNECT is blocked at every level that reaches this switch, that is, any level except
           // 0 and 4.
           case G_S_CONNECT:
               	skip = true;
              	break;
           }
       }
       if (skip) {
           // The refusal message quotes the original, unsubstituted command text.
           report(ScriptRunnerDbArb.format("RESTRICTED_COMMAND",command.getSQLOrig()));
       }
       return skip;
}
}

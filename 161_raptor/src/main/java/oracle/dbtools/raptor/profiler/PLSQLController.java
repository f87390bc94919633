/*
 * Adds an IDE command that runs a PL/SQL object under the hierarchical profiler and then opens the
 * profile viewer. One shared controller instance is registered on the profile command: update
 * decides when the command is enabled, and handleEvent does the run. handleEvent takes the call
 * text from a dialog and then, on a background worker, starts profiling into a trace file in a
 * database directory, runs the call, stops profiling and analyzes the trace. When the directory,
 * grants or profiler tables are missing, the worker offers to create them and runs itself again,
 * for at most three passes in all. When the worker is done, the profiles editor is opened for the
 * same context, whatever the outcome.
 */
package oracle.dbtools.raptor.profiler;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.TuningResources;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.plsql.CompileArb;
import oracle.dbtools.raptor.plsql.PLSQLProfiles;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.runner.PlSqlRunnerPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.NamedSwingWorker;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.raptor.utils.RunPrivilegedScript;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;

public class PLSQLController implements Controller {
  /**
   * Guards creation of the single controller in getInstance.
   */
  private static final Object LOCK = new Object();
  private static PLSQLController _controller = null;

  /**
   * Command id found or created by name once, when the class loads; update and handleEvent both
   * compare the action's id against it.
   */
  private static final int PROFILE_COMMAND = Ide.findOrCreateCmdID("ProfileSelectionCommand");

  private static IdeAction s_actionProfile = null;
  public IdeAction actionProfile;
  public JMenuItem profileMenu;

  /**
   * Builds the shared action on first use. The resource label is split into display text without
   * its mnemonic marker and a separate mnemonic key code, and the singleton controller is attached
   * so the IDE asks it for enabled state and events.
   */
  public static IdeAction getProfileAction() {
    if (s_actionProfile == null) {
      String profileLabel = CompileArb.getString("PROFILE_MENU_LABEL");

      s_actionProfile = IdeAction.get(PROFILE_COMMAND, StringUtils.stripMnemonic(profileLabel),
                                      Integer.valueOf(StringUtils.getMnemonicKeyCode(profileLabel)));
      s_actionProfile.addController(PLSQLController.getInstance());
    }
    return s_actionProfile;
  }

  /**
   * Private, so instances only come from getInstance; building one hooks it to the profile
   * command.
   */
  private PLSQLController() {
    createActions();
  }

  private void createActions() {
    hookAction(PROFILE_COMMAND);
  }

  private void hookAction(int cmdId) {
    IdeAction.get(cmdId).addController(this);
  }

  /**
   * Creates the controller on the first call while holding LOCK, so concurrent first callers end
   * up with the same instance.
   */
  public static PLSQLController getInstance() {
    synchronized (LOCK) {
      if (_controller == null) {
        _controller = new PLSQLController();
      }
     
    }
    return _controller;
  }

  /**
   * Returns true only for the profile command, which tells the IDE this controller owns that
   * command's state; for other commands it returns false. A node whose INVALID property is the
   * string "true" is disabled, while a missing property gives Boolean.valueOf(null) == false and
   * leaves the action enabled.
   */
  public boolean update(IdeAction action, Context context) {
    if (action.getCommandId() == PROFILE_COMMAND) {
      Object node = context.getNode();
      if (node instanceof PlSqlNode) {
        PlSqlNode plnode = (PlSqlNode)node;
        boolean valid = !Boolean.valueOf((String)plnode.getProperty("INVALID")).booleanValue();
        // Nodes of object type BLOCK can never be profiled this way.
        if ("BLOCK".equals(plnode.getObjectType()))
          valid = false;
        action.setEnabled(valid);
        
        // For nodes opened from a database URL, the INVALID check can only switch the action off,
        // never back on.
        if (DBURLFormatHelper.isDBURL(plnode.getURL())) {
          if (Boolean.valueOf((String)plnode.getProperty("INVALID")).booleanValue()) { 
            action.setEnabled(false);
          }
        }

        // A type or package without a body has nothing to run, so the action stays disabled; a
        // spec-only PACKAGE node gives a disabled action.
        if (("TYPE".equals(plnode.getObjectType())) || 
            ("PACKAGE".equals(plnode.getObjectType()))) {
          if (!plnode.hasBody()) {
            action.setEnabled(false);
          }
        }
      }
      return true;
    }
     return false;
  }

  public boolean handleEvent(final IdeAction action, final Context context) {
    DBConfig config = DBConfig.getInstance();
    boolean isHandled = false;
    if (action.getCommandId() == PROFILE_COMMAND) {
      // The cast relies on update having enabled the command only for PlSqlNode contexts.
      final PlSqlNode node = (PlSqlNode) context.getNode();

      PlSqlRunnerPanel pnl = new PlSqlRunnerPanel.PlSqlProfilerPanel(node);
      // A null buffer means the dialog was cancelled; the event still counts as handled, so
      // nothing else runs.
      TextBuffer buff = pnl.runDialog();
      if (buff == null)
        return true;

      String plsql = buff.getString(0, buff.getLength());

      // Directory name comes from the PLSQLPROFILERDIR preference; a null, empty or blank value
      // such as "  " falls back to PLSHPROF_DIR.
      String dir = config.getString("PLSQLPROFILERDIR");
      if ((dir == null) || ("".equals(dir.trim())))
          dir = "PLSHPROF_DIR";
      final String dir_final = dir;
      // Profiling writes test1.trc in that directory and the analyze call reads the same file
      // name, so the two names must stay equal.
      final String startProf = "begin dbms_hprof.start_profiling('" + dir_final + "', 'test1.trc');end;";
      // quotes in the run comment are doubled to keep the PL/SQL literal intact
      final String analyze =
        "begin :1 := dbms_hprof.analyze('" + dir_final + "','test1.trc',run_comment=>'" + 
        String.valueOf(node.getProperty("commentReturn")).replace("'", "''") + "'); end; ";
      // Captured as a final local so the anonymous worker below can read it.
      final boolean gatherSQLStat = (boolean) node.getProperty("gatherSQLStats");
      (new NamedSwingWorker("PL/SQL Profiler Starter Thread") {
          // Counts passes through construct, including the recursive re-runs that follow a setup
          // step.
          private int attempt = 0;
        
          public Object construct() {
            // limit the number of attemps to 3
            if (attempt++ > 2) {
                // The check sees attempt values 0, 1 and 2 on the three allowed passes; a fourth
                // call sees 3 and returns at once.
                return new Object();
            }
            String conn = node.getConnectionName();
            CallableStatement callStmt = null;
            Statement stmt = null;
            if (conn == null) {
              // With no connection name on the node, it is parsed from the node's URL.
              conn = DBURLFormatHelper.getConnectionName(node.getURL());
            }
            Database db;
            try {
              db = Connections.getInstance().getDatabase(conn, true);
            } catch (DBException e) {
              // Without a database there is nothing to profile, so the error is shown and the pass
              // ends.
              MessageDialog.error(Ide.getMainWindow(), e.getMessage(), null, null);
              return new Object();
            }
            Connection con = db.getConnection();
            String user = null;
            try {
              // The user name is kept for the grant statements and messages built in the error
              // path below.
              user = con.getMetaData().getUserName();
              stmt = con.createStatement();                 

                // do this only for RDBMS 18 and above.  
                Version ver = RaptorVersionTracker.getDbVersion(con);
                // True for a major version above 17: a 19.x database gives true, a 12.2 database
                // gives false.
                boolean gt122 = ((ver != null) &&(17 < ver.toIntArray()[0]));
                if (gt122) {
                    // Probes all three profiler tables in one query; a missing table or broken
                    // synonym leads to a forced CREATE_TABLES before profiling starts.
                    Statement stmt2 = con.createStatement();
                    try {
                        // do this to see if ORA-942 or ORA-1775 means
                        // we need to call DBMS_HPROF.CREATE_TABLES
                        stmt2.executeQuery("select 1 from DBMSHP_FUNCTION_INFO where rownum = 1 union all "
                                + "select 1 from DBMSHP_PARENT_CHILD_INFO where rownum = 1 union all "
                                + "select 1 from DBMSHP_RUNS where rownum = 1 ");
                    }
                    catch (SQLException e) {
                       // if DBMSHP_* tables not found, need to call DBMS_HPROF.CREATE_TABLES
                       if ((e.getErrorCode() == 942) ||  // ORA-942: table or view does not exist
                           (e.getErrorCode() == 1775)) { // ORA-1775: synonym translation is no longer valid
                          try {
                          callStmt = con.prepareCall("begin DBMS_HPROF.CREATE_TABLES(force_it =>TRUE); end;");
                          callStmt.execute();
                          } finally {
                            if (callStmt != null)
                                callStmt.close();
                          }
                       }       
                    }
                    finally {
                        if (stmt2 != null) 
                            stmt2.close();
                    }
                }
              
              // Profiling must start before the user's call runs so that the call is captured in
              // the trace.
              callStmt = con.prepareCall(startProf);
              callStmt.execute();
              callStmt.close();
                
              // Statistics are raised only around the user's call and reset to TYPICAL after it.
              if (gatherSQLStat) {
                stmt.execute("alter session set statistics_level=ALL");
                stmt.execute("alter session set TIMED_STATISTICS = TRUE");
              }
              // A failure in the user's own call is shown but does not skip the steps below, so
              // profiling is still stopped and the trace analyzed.
              try {
                callStmt = con.prepareCall(plsql);
                DBStarterFactory.bindParameters(plsql, callStmt, DBStarterFactory.PlSqlStarter.paramTableModel);
                callStmt.execute();
              } catch (SQLException ex) {
                MessageDialog.error(Ide.getMainWindow(), TuningResources.getString("PLSQLController.31") + ex.getMessage(), null, null);
              }

                if (gatherSQLStat) {
                  stmt.execute("alter session set statistics_level=TYPICAL");
                }
                callStmt.close();
                callStmt = con.prepareCall("begin dbms_hprof.stop_profiling;end;");
                callStmt.execute();
                callStmt.close();
                // Analyze takes the run comment built earlier; its integer result in out parameter
                // 1 is read and then dropped.
                callStmt = con.prepareCall(analyze);
                callStmt.registerOutParameter(1, 1);
                callStmt.execute();
                callStmt.getInt(1);
            } catch (SQLException e) {
              // Grant texts are built from the directory and session user, for the privileged
              // script and for the manual instructions shown on failure.
              String grantCommand =  "grant READ, WRITE on directory " + dir_final + " to " + user;
              String grantCommand2 =  "grant execute on DBMS_HPROF to " + user;
              String grantCommand3 =  "grant create table to " + user;
              String grantCommand4 =  "grant create sequence to " + user;
              String grantCommand5 =  "grant unlimited tablespace to " + user ;
	      ResultSet dirRS = null;
              // These three errors point at a missing or unreachable directory or a missing
              // profiler grant, so the directory is first looked up in all_directories.
              if ((e.getErrorCode() == 29280) || // ORA-29280: invalid directory path
                    (e.getErrorCode() == 29289) || // ORA-29289: access to directory not permitted
                    (e.getErrorCode() == 6550)) { // ORA-06550: line 1, column 7: PLS-00201: identifier 'DBMS_HPROF' must be declared
                try {
                  dirRS = stmt.executeQuery("select directory_path from all_directories where directory_name = '"+ dir_final +"'");
                  boolean dirInfo = dirRS.next();
                  // If the directory is known but its path is invalid, the stored path is reported
                  // and the pass stops without creating anything.
                  if ((dirInfo) && (e.getErrorCode() == 29280)) { // ORA-29280: invalid directory path
                      MessageDialog.error(Ide.getMainWindow(), MessageFormat.format(TuningResources.getString("PLSQLController.24"), dirRS.getString(1)), null, null);
                      return new Object();			  
                  } else {
                      String dir_path = null;
                      
                      // For an unknown directory the user supplies a server path, defaulting to
                      // /tmp; cancelling or a blank entry throws to the outer handler, which shows
                      // an error and stops.
                      if (!dirInfo) {
                        Object[] params = { TuningResources.getString("PLSQLController.27"),  
                                            TuningResources.getString("PLSQLController.28"),
                                            TuningResources.getString("PLSQLController.29") };
                        String dir_path_default = "/tmp";
                        dir_path = JOptionPane.showInputDialog((String)params[0] + params[1] + params[2], dir_path_default);
                        if ((dir_path == null) || (dir_path.trim().length() == 0)) {
                          throw new Exception();
                        }
                      } else {
                          dir_path = dirRS.getString(1);
                      }
                      try {                      
                        // Creates or replaces the directory and issues all five grants as sys with
                        // sysdba, after a preview.
                        String[] statements = new String[] {"CREATE OR REPLACE directory " + dir_final + " as '" + dir_path + "'",
                                                            grantCommand, grantCommand2, grantCommand3, grantCommand4, grantCommand5 };  
                        
                        // If the user declines, the pass stops; on success construct runs again,
                        // and the attempt counter caps these re-runs.
                        boolean ok = RunPrivilegedScript.runWithPreview(statements, conn,"sys","sysdba");
                        if (!ok)
                            return new Object();
                        construct(); 
                      } catch (Exception e1) {
                          // A NullPointerException ends the pass silently; any other failure is
                          // shown along with manual commands chosen by the original error code.
                          if (e1 instanceof java.lang.NullPointerException)
                              return new Object();
                          String error_msg = e1.getMessage();
                            
                          if( e.getErrorCode() == 29289 ) { // ORA-29289: access to directory not permitted
                              error_msg += TuningResources.getString("PLSQLController.37")
                                        +  TuningResources.getString("PLSQLController.38")
                                        + "connect / as sysdba;\nGRANT READ, WRITE on directory " + dir_final + " to " + user + ";";
                          } else if( e.getErrorCode() == 6550 ) { // ORA-06550: line 1, column 7: PLS-00201: identifier 'DBMS_HPROF' must be declared
                              error_msg += TuningResources.getString("PLSQLController.43")
                                        +  TuningResources.getString("PLSQLController.44")
                                        + "connect / as sysdba;\n" + grantCommand2 + ";\n";
                          } else if( e.getErrorCode() == 29280 ) { // ORA-29280: invalid directory path
                              error_msg += TuningResources.getString("PLSQLController.48")
                                        +  TuningResources.getString("PLSQLController.49") 
                                        + "connect / as sysdba;\nCREATE directory " + dir_final
                                        + " as '/private/plshprof/results';";
                          }
                          MessageDialog.error(Ide.getMainWindow(), error_msg, null, null);
                          return new Object();
                      }
                      
                  }
                } catch (Exception e1) {
                  MessageDialog.error(Ide.getMainWindow(), 
                                      TuningResources.getString("PLSQLController.31") + e1.getMessage(),
                                      null, null);
                  return new Object();
                } finally {
                    if (dirRS != null) {
                        try {
                            dirRS.close();
                        } catch (SQLException e1) {
                        }
                    }
                }
                
              } else if (e.getErrorCode() == 942) {  // ORA-942: table or view does not exist
                // ORA-942 here means the profiler tables are missing; only confirmOrCancel
                // returning 1 goes on to create them.
                String s2 = MessageFormat.format(TuningResources.getString("PLSQLController.53"), new Object[]{user});
                
                try {
                  int doit = MessageDialog.confirmOrCancel(Ide.getMainWindow(), s2, null, null);
                  if (doit != 1) {
                    return new Object();
                  }
                  // Script is chosen by version: below 12.2 (for example 11.2 or 12.1) uses
                  // dbmshprof11.sql, otherwise dbmshptab.sql, and above 17 (for example 19) the
                  // script text is replaced by a CREATE_TABLES call.
                  String script = "dbmshptab.sql";
                  Version ver = RaptorVersionTracker.getDbVersion(Connections.getInstance().getConnection(conn));
                  if (ver != null) {
                    int maj = ver.toIntArray()[0];
                    int min = ver.toIntArray()[1];
                    if (maj < 12 || (12 == maj && min < 2)) {
                      script = "dbmshprof11.sql";
                    }
                    InputStream is;
                    is = this.getClass().getResource("/oracle/dbtools/raptor/profiler/" + script).openStream();
                    String contents = Service.readFile(is);
                    // newer databases create the profiler tables through DBMS_HPROF.CREATE_TABLES
                    if (17 < maj) {
                      contents = "begin DBMS_HPROF.CREATE_TABLES(force_it =>TRUE); end;";
                    }
                    is.close();
                    // The setup runs on the same connection, and the next construct call then
                    // starts the profiling run over.
                    new ScriptExecutor (contents,con).run();
                    construct();// start over
                  } else {
                    // With no version known, the pass ends with no dialog; finished still opens
                    // the profiles editor.
                    return "Failed to get dbversion";
                  }
                } catch (Exception e1) {
                  // On setup failure the message points to running dbmshptab.sql manually,
                  // followed by the exception text when there is one.
                  MessageDialog.error(Ide.getMainWindow(), TuningResources.getString("PLSQLController.59") +
                                      TuningResources.getString("PLSQLController.60") + 
                                      TuningResources.getString("PLSQLController.0") + "@?/rdbms/admin/dbmshptab.sql\n\n" +
                                      ((e1.getMessage() != null) ? e1.getMessage() : ""),
                                      null, null);

                  return new Object();
                }
              }
              else {
                // Any other database error is shown as is and the pass ends.
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(),null, null);
              }
            } finally {
                try {
                    // Only the last CallableStatement assigned is closed here; the ones replaced
                    // earlier in the run are closed before being replaced.
                    if (stmt != null)
                        stmt.close();
                    if (callStmt != null)
                        callStmt.close();
                } catch (SQLException e1) { }
            }
            // The returned value is not used; finished runs afterwards in either case.
            return new Object();
          }

          public void finished() {
            // Opens the profiles editor whether or not the run succeeded.
            PLSQLController.this.setSelection(context);
          }
        }).start();
      
      isHandled = true;
    }
    return isHandled;
  }
    
    /**
     * Asks the editor manager to open a PLSQLProfiles editor for the context where the command was
     * invoked.
     */
    private void setSelection(Context context) {
    PLSQLProfiles plsqlProfiles =
      (PLSQLProfiles)EditorManager.getEditorManager().openEditor(new OpenEditorOptions(context, PLSQLProfiles.class));
    
  }
}

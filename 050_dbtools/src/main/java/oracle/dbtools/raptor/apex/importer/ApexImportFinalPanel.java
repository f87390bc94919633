/*
 * Runs the last page of a wizard that imports an APEX application export into a database. Entering
 * the page queues a modal background task. That task resolves the source and target connections,
 * settles the application id, offset, workspace id and parsing user, and checks the alias and id.
 * The task's listener then shows a cancel message or a back-or-cancel message, or rebuilds the
 * page as a summary after writing a substituted copy of the export to a temporary script. Leaving
 * the page with direction 1 runs that script on the target connection in a progress dialog, and
 * when SCRIPT.RUN is true it also runs the application's supporting object scripts. The wizard
 * closes when the run succeeds.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.progress.DelayedProgressRunnable;
import oracle.dbtools.raptor.controls.progress.IDelayedProgressRunnable;
import oracle.dbtools.raptor.newscriptrunner.OutputRedirector;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdbc.OraclePreparedStatement;

public class ApexImportFinalPanel extends DefaultTraversablePanel {

	/**
	 * Messages from this panel are logged under the ApexImporter class's logger name.
	 */
	private final static Logger LOGGER = Logger.getLogger(ApexImporter.class.getName());
	
	/**
	 * Wizard context saved on entry; init and validateAlias read the import settings from it after
	 * the background task ends.
	 */
	private TraversableContext _dataCtx;
    private String _filename;
    private GridBagConstraints _gbc;
    /**
     * Temporary script that init produces from the export file; onExit runs it, and finish marks
     * it for deletion when the JVM exits.
     */
    private File _fileTo;
    /**
     * Target connection taken from the task results; every script run and the final commit or
     * rollback use it.
     */
    private Connection _toConn;
    /**
     * Set only after a successful run, so a later onExit with direction 1 does not install again;
     * onEntry clears it.
     */
    private boolean _finished = false;
    /**
     * Executor of the script now running. run replaces it on each call, so cancel interrupts
     * whichever script is active and doWork reads the exit and error state of the last one.
     */
    private ScriptExecutor _sr;
    private int _availId;
    /**
     * Database user of the target connection, filled in when the task finishes and written into
     * the script as p_owner.
     */
    private String _username;
    
	public ApexImportFinalPanel()
	{
		setLayout(new GridBagLayout());
		setDefaultTitle(ApexImportArb.getString("FINISH_TITLE"));
	}
	
	 /**
	  * Appends one label row to the summary grid. gridy is raised before adding, so the first pair
	  * lands in row 1, with the key in column 0 and the value in column 1. A String value is
	  * wrapped in a JLabel, and any other value must be a Component. Resetting gridx to 0 prepares
	  * the next row. onEntry must have created _gbc before this is called.
	  */
	 public void addPair(String key, Object value)
	 {
	   _gbc.gridy += 1;
	   add(new JLabel(key), _gbc);
	   _gbc.gridx += 1;
	   if ((value instanceof String)) {
		   add(new JLabel(value.toString()), _gbc);
	   } else {
	      add((Component)value, _gbc);
	   }
	   
	   _gbc.gridwidth = 1;
	   _gbc.gridx = 0;
	 }
	 
	@Override
	public void onEntry(final TraversableContext dataContext) {
		_finished = false;
		// New constraints on every entry: anchor 18 is NORTHWEST and fill 2 is HORIZONTAL, with
		// small insets around each cell.
		_gbc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 2, new Insets(2, 1, 2, 0), 0, 0);

        Context apexContext = (Context)dataContext.get("CONTEXT");
        DBObject apexDbo = (DBObject)apexContext.getProperty("DB_OBJECT");
        _dataCtx = dataContext;
        _filename = ((String)dataContext.get("FILENAME"));
		
        // Buttons stay disabled while the task runs; only the listener's cleanup turns them back
        // on.
        dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
		
		final TraversableContext localDataContext = dataContext;
		
		// This map carries data between the background task and the listener. doWork writes the
		// resolved id, offset, workspace id, user name and connections into it, and cleanup copies
		// them into fields and the wizard context on the event thread.
		Map<String, Object> varsForTask = new HashMap<String, Object>();
		final DBObject apexDboF = (DBObject)((Context)localDataContext.get("CONTEXT")).getProperty("DB_OBJECT");
		varsForTask.put("APEX_DBO", apexDboF);
		varsForTask.put("connection", dataContext.get("connection"));
		varsForTask.put("SEL", dataContext.get("SEL"));
		varsForTask.put("p_id", (String) dataContext.get("p_id"));
		varsForTask.put("p_alias",  dataContext.get("p_alias"));
		varsForTask.put("sgid", (String) dataContext.get("sgid"));
		varsForTask.put("ISOVERWRITE", dataContext.get("ISOVERWRITE"));
		varsForTask.put("p_id", dataContext.get("p_id"));
		varsForTask.put("offset", dataContext.get("offset"));
		// _username is null on a first entry; doWork overwrites this entry from the target
		// connection.
		varsForTask.put("APEX_USERNAME", this._username);
		varsForTask.put("APEX_LOCKCONNNAME", apexDboF.getConnectionName());
		
		DatabaseQueryTask<String> task = new DatabaseQueryTask<String>(ApexImportArb.getString("ID_TITLE"),
				IRaptorTaskRunMode.MODAL, false, true) {
			// Captured once when the task is built, so getConnectionName reports the APEX object's
			// connection.
			private String connName = (String) varsForTask.get("APEX_LOCKCONNNAME");
			
			// Runs off the event thread. The source connection is fetched only while its named
			// connection is locked, so fromConn stays null if the lock is refused. Each failed
			// check throws a TraversalException, which the outer catch wraps in a TaskException
			// for taskFailed. The method returns null; its results travel through varsForTask.
			@Override
			protected String doWork() throws TaskException {
				String result = null;
				try {
					Connection fromConn = null;
					Connection toConn = null;
					DBObject as = (DBObject)varsForTask.get("APEX_DBO");// from connection
					Connection lockConn = Connections.getInstance().getConnection(as.getConnectionName());
					if (Connections.getInstance().lock(lockConn)) {
						try {
							fromConn = as.getConnection();
						} finally {
							Connections.getInstance().unlock(lockConn);	
						}
					}
					
					// Without a named target connection, the import goes into the source
					// connection.
					if (varsForTask.get("connection") == null) {
						toConn = fromConn;
					} else {
						try {
							toConn = Connections.getInstance()
									.getConnection((String) varsForTask.get("connection"));
						} catch (DBException e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
									e);
						}
					}
					String sel = (String) dataContext.get("SEL");
					// automatic id selected: generate a new id and a random offset
					if (sel.equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
						varsForTask.put("p_id", ApexImporter.getNewID(toConn));
						// A Math.random() value of 0.25 gives an offset of 2500000000. The range
						// is 0 to 10^10, so the offset is kept as a Long.
						varsForTask.put("offset", Math.round(Math.random() * Math.pow(10, 10)));
					}

					// Looks up the workspace id for the chosen workspace name on the target
					// connection. It becomes sgid in both the context and the task map, and the id
					// check below parses it as a long.
					@SuppressWarnings("rawtypes")
					List r = new ArrayList();
					r.add((String) dataContext.get("workspace_name"));
					String wid = DBUtil.getInstance(toConn).executeReturnOneCol(
							"select workspace_id from  apex_workspace_schemas ws where workspace_name = :WORKSPACE_NAME",
							r);
					dataContext.put("sgid", wid);
					varsForTask.put("sgid", wid);

					if (localDataContext.get("connection") != null) {
						try {
							toConn = Connections.getInstance()
									.getConnection((String) localDataContext.get("connection"));
						} catch (DBException e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
									e);
						}
					}
					try {
						// Reset first, so the user name stays null when the lock is refused or the
						// metadata call throws.
						varsForTask.put("APEX_USERNAME", (String)null);
						Connection toConnLock = toConn;
						if (Connections.getInstance().lock(toConnLock)) {
							try {
								varsForTask.put("APEX_USERNAME", toConn.getMetaData().getUserName());
							} finally {
								Connections.getInstance().unlock(toConnLock);	
							}
						}
					} catch (SQLException e) {

					}
					// Fails when validateAlias reports the alias as taken by another application
					// in the same workspace.
					if (!validateAlias(toConn, (String) varsForTask.get("p_id"), (String) varsForTask.get("p_alias"))) {
						throw new TraversalException(ApexImportArb.getString("ALIAS_IN_USE"));
					}
					
			        // A user-chosen id must parse as a number: "100" passes, while "abc" makes new
			        // Long throw and gives INVALID_ID. checkAvail then decides: -1 means invalid,
			        // and 1 means the id is in use, which is allowed only when overwrite was
			        // ticked.
			        if (!sel.equals(ApexImportArb.getString("AUTO_NEW_ID"))){
			          String proposedId =(String) varsForTask.get("p_id");
			          try {
			            new Long(proposedId);
			          } catch (Exception localException2) {
							throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
			          }

			          int collide = validateIdNoUI(toConn, Long.parseLong((String)varsForTask.get("sgid")), Long.parseLong(proposedId));
			          if (collide == -1)
							throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
			          if ((collide == 1) && (!(Boolean)varsForTask.get("ISOVERWRITE"))) {
							throw new TraversalException(ApexImportArb.getString("OVERWRITE_MUST_BE_CHECKED"));
			          }
			        }
					
					// Stored last, so the connections reach the map only when every check passed.
					varsForTask.put("APEX_TOCONN", toConn);
					varsForTask.put("APEX_FROMCONN", fromConn);
					
				} catch (Exception e) {
					throw new TaskException(e);
				}
				return result;
			}

			// The task reports the title text where a query would be shown.
			@Override
			public String getQuery() {
				return ApexImportArb.getString("ID_TITLE");
			}

			@Override
			public String getConnectionName() {
				return connName;
			}
		};
		
		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			// A cancelled task replaces the page content with a cancel message.
			public void taskCancelled(RaptorTaskEvent e) {
				cleanup(true, false, null);
			}

			// After unwrapping, a TraversalException shows its own dialog on the event thread,
			// while anything else goes to the general exception handler. Either way the page then
			// offers Back or Cancel.
			public void taskFailed(RaptorTaskEvent e) {
				// unwrap DBExceptions as long as their cause is an Exception
				Throwable failure = e.getThrowable();
				while (failure instanceof DBException) {
					Throwable cause = failure.getCause();
					if (!(cause instanceof Exception)) {
						break;
					}
					failure = cause;
				}
				final Throwable failureF = failure;
				if (failureF instanceof TraversalException) {
					
					Runnable r = new Runnable() {
						@Override
						public void run() {
							((TraversalException) failureF).showMessageDialog(ApexImportFinalPanel.this);
						}
					};
					if (!SwingUtilities.isEventDispatchThread()) {
						SwingUtilities.invokeLater(r);
					} else {
						r.run();
					}
				} else {
					ExceptionHandler.handleException((Exception) failureF);
				}
				cleanup(false, true, null);
			}

			// cleanup receives the task result, which doWork leaves null; the values that matter
			// are already in varsForTask.
			@Override
			public void taskFinished(RaptorTaskEvent e) {
				try {
					cleanup(false, false, (String) task.getResult());
				} catch (InterruptedException e1) {
					ExceptionHandler.handleException(e1);
				} catch (ExecutionException e1) {
					ExceptionHandler.handleException(e1);
				}
			}

			// Rebuilds the page on the event thread. Cancel shows a message, and a failure enables
			// only the first wizard button and asks the user to go back or cancel. Success copies
			// the results into fields and the context and then rebuilds the summary. If rebuilding
			// throws, the same one-button state is set and the error is reported.
			private void cleanup(final boolean cancelled, final boolean anException, final String result) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							if (cancelled || anException) {
								if (cancelled) {
									ApexImportFinalPanel.this.removeAll();
									ApexImportFinalPanel.this.setLayout(new GridBagLayout());
									ApexImportFinalPanel.this.add(new JLabel(ApexImportArb.getString("CANCEL_LABEL")));
								} else if (anException) {
									ApexImportFinalPanel.this.removeAll();
									ApexImportFinalPanel.this.setLayout(new GridBagLayout());
									localDataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
									ApexImportFinalPanel.this.add(new JLabel(ApexImportArb.getString("BACK_OR_CANCEL_LABEL")));
								}
							} else {
								// These fields must be set before onEntryAfterTask: init writes
								// _username into the script as p_owner, and onExit later runs the
								// script on _toConn.
								_toConn = (Connection) varsForTask.get("APEX_TOCONN");
								_username = (String) varsForTask.get("APEX_USERNAME");
								// init reads p_id and offset from the wizard context, so without
								// these puts a generated id or offset would reach neither the
								// script nor the summary.
								localDataContext.put("p_id", varsForTask.get("p_id"));
								localDataContext.put("offset", varsForTask.get("offset"));
								localDataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
								onEntryAfterTask(localDataContext);
							}
							ApexImportFinalPanel.this.revalidate();
							ApexImportFinalPanel.this.repaint();
						} catch (Exception e) {
							localDataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
							ExceptionHandler.handleException(e);
							
						}
					}
				});
			}
		});
		RaptorTaskManager.getInstance().addTask(task);
		dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
	}
	
	/**
	 * Clears the page and rebuilds it through init. The parameter is not used, because init reads
	 * the context saved in _dataCtx.
	 */
	public void onEntryAfterTask(TraversableContext localDataContext) {
		this.removeAll();
		this.setLayout(new GridBagLayout());
		init();
		this.revalidate();
		this.repaint();
	}
	
	 /**
	  * Builds the substitution map, writes a processed copy of the export file to a new temporary
	  * apex*.sql file, and then lists the import settings as label rows. The connection and
	  * workspace rows appear only when a separate target connection was chosen. The last row shows
	  * the absolute path of the generated script.
	  */
	 public void init()
	 {
	   Map data = new HashMap();
	   data.put("p_alias", (String)_dataCtx.get("p_alias"));
	   data.put("p_build_status", (String)_dataCtx.get("p_build_status"));
	   data.put("p_id", (String)_dataCtx.get("p_id"));
	   data.put("p_name", (String)_dataCtx.get("p_name"));
	   // offset goes through toString because the task may have stored it as a Long rather than a
	   // String.
	   data.put("offset", _dataCtx.get("offset").toString());
	   data.put("sgid", (String)_dataCtx.get("sgid"));
	   data.put("p_owner", _username);
	   
	   File fileTx = null;
	   try {
	     fileTx = new File(_filename);
	     _fileTo = File.createTempFile("apex", ".sql");
	   } catch (IOException e) {
	     ExceptionHandler.handleException(e);
	   }
	
	   ApexImporter.processFile(fileTx, _fileTo, data, (String)_dataCtx.get("SCRIPT.ENCODING"));
	
	   if (_dataCtx.get("connection") != null) {
	     addPair(ApexImportArb.getString("CONN_PROMPT"), 
	       Connections.getConnectionName((String)_dataCtx.get("connection")));
	   }
	 
	   addPair(ApexImportArb.getString("PARSE_AS"), _username);
	
	   if (_dataCtx.get("connection") != null) {
	     addPair(ApexImportArb.getString("WORKSPACE_PROMPT"), _dataCtx.get("workspace_name"));
	   }
	
	   addPair(ApexImportArb.getString("NEW_ID"), _dataCtx.get("p_id"));
	   addPair(ApexImportArb.getString("APP_NAME"), _dataCtx.get("p_name"));
	   addPair(ApexImportArb.getString("ALIAS_NAME"), _dataCtx.get("p_alias"));
	   addPair(ApexImportArb.getString("RUN_OPTIONS"), _dataCtx.get("p_build_status"));
	   addPair(ApexImportArb.getString("REVIEW_FILE"), _fileTo.getAbsolutePath());
	 }


	 /**
	  * Acts only for direction 1 and before a successful run. It starts the script run in a
	  * progress dialog and then throws a TraversalException with no message, so the wizard stays
	  * on this page while the run proceeds. A successful run hides and disposes the wizard itself.
	  * Once _finished is set, exits pass through.
	  */
	 @Override
	 public void onExit(final TraversableContext dataContext) throws TraversalException
	 {
	   if ((!_finished) && dataContext.getDirection() == 1) {
	     runFileInDialog(dataContext, _fileTo, _toConn, ApexImportArb.getString("COMPLETE_TITLE"), ApexImportArb.getString("COMPLETE"));

	     throw new TraversalException(null);
	   }
	 }
	 /**
	  * Runs runMe on runConn inside a delayed progress runnable whose output pane is codeArea. If
	  * the file's script did not exit and SCRIPT.RUN is true, the runner also runs the
	  * application's supporting object scripts and commits. A script exit, an error flag or a
	  * failed commit shows the output as an error. Otherwise, when both completion strings are
	  * given, the wizard is closed and an information dialog is shown.
	  */
	 public void runFileInDialog(final TraversableContext ctx, final File runMe, final Connection runConn, final String completedTitle, final String completedMsg) {
	   final BasicEditorPane codeArea = EditorFactory.createIdeEditorPane();

	   final DelayedProgressRunnable dpr = new DelayedProgressRunnable("Installing", null, 500, null, codeArea);

	   codeArea.setText("");

	   IDelayedProgressRunnable runner = new IDelayedProgressRunnable() {
	     private boolean _isCanceled = false;
	     private boolean _commitFailed = false;

	     // Interrupts the running executor and records the cancel, so finish rolls back the
	     // connection.
	     public void cancel()
	     {
	       _sr.interrupt();
	       this._isCanceled = true;
	     }

	     public Object doWork()
	     {
	       Object response = null;

	       // The file is passed to the executor as an @ command followed by its absolute path.
	       String scriptToCall = "@" + runMe.getAbsolutePath();
	       ApexImportFinalPanel.this.run(codeArea, scriptToCall, runConn, dpr);
	       if (!_sr.getScriptRunnerContext().getExited()) {
	         Object t = ctx.get("SCRIPT.RUN");
	         if (t.equals(true)) {
	           boolean isLocked = false;
	           StringBuilder builder = new StringBuilder();

	           try {
	             Connection conn = runConn;
	             isLocked = DBUtil.getConnectionResolver().lock(conn);
	             if (isLocked) {
	               // Defaults to Install and becomes Upgrade only when the application's stored
	               // upgrade query returns at least one row. Any SQLException during this check is
	               // ignored, which leaves Install.
	               String installType = "Install";

					// use the upgrade scripts when the application's upgrade query returns a row
					OraclePreparedStatement stmtTemp = null;
					ResultSet rsTemp = null;
					try {
						String query = "";
						String theQuery = "select upgrade_when_query from  APEX_APPLICATION_SUPP_OBJECTS where application_id = :APPLICATION_ID and upgrade_when_query is not null";

						stmtTemp = (OraclePreparedStatement) conn.prepareStatement(theQuery);
						stmtTemp.setStringAtName("APPLICATION_ID", (String) ctx.get("p_id"));
						rsTemp = stmtTemp.executeQuery();
						// Only the first row's query is used.
						while (rsTemp.next()) {
							query =  rsTemp.getString(1);
							break;
	                    }
						if (rsTemp != null)
							rsTemp.close();
						if (stmtTemp != null) {
							stmtTemp.close();
						}
	
						if ((query != null) && (!query.trim().equals(""))) {
							stmtTemp = (OraclePreparedStatement) conn.prepareStatement(query);
							rsTemp = stmtTemp.executeQuery();
              
							if (rsTemp.next()) {
								installType = "Upgrade";
	                        }
	                    }
					} catch (SQLException e) {
					} finally {
						if (rsTemp != null) {
							try {
								rsTemp.close();
							} catch (SQLException e) {
							}
						}
						if (stmtTemp != null) {
							try {
								stmtTemp.close();
							} catch (SQLException e) {
							}
						}
					}

	               OraclePreparedStatement stmt = null;
	               ResultSet rs = null;
	               try {
	                 // Collects the scripts of the chosen type in EXECUTION_SEQUENCE order, with a
	                 // null script_type counting as Install, and joins them with newlines: rows
	                 // "A" and "B" give "A\nB\n".
	                 stmt = (OraclePreparedStatement)conn.prepareStatement("select sql_script from APEX_APPLICATION_SUPP_OBJ_SCR where application_id = :APPLICATION_ID and nvl(script_type,'Install') = '" + 
	                   installType + "' " + 
	                   "order by EXECUTION_SEQUENCE");
	                 stmt.setStringAtName("APPLICATION_ID", (String)ctx.get("p_id"));
	                 rs = stmt.executeQuery();

	                 while (rs.next()) {
	                   builder.append(rs.getString(1));
	                   builder.append("\n");
	                 }
	               } catch (SQLException sqle) {
	                 ExceptionHandler.handleException(sqle);
	               } finally {
	                 if (rs != null) {
	                   try {
	                     rs.close();
	                   } catch (SQLException e) {
	                   }
	                 }
	                 if (stmt != null) {
	                   try {
	                     stmt.close();
	                   } catch (SQLException e) {
	                   }
	                 }
	               }

	             }

	           }
	           finally
	           {
	             if (isLocked) {
	               DBUtil.getConnectionResolver().unlock(runConn);
	             }
	           }
	           isLocked = false;
	           dpr.getProgressPanel().setMessage(ApexImportArb.getString("RUNNING_INSTALL"));
	           String script_string = builder.toString();
	           // With no supporting scripts, nothing more runs and nothing is committed here.
	           if (!script_string.equals("")) {
	             ApexImportFinalPanel.this.run(codeArea, script_string, runConn, dpr);
	             try
	             {
	                Connection conn = runConn;
	                 // The commit happens only if the lock is granted. A failing commit sets
	                 // _commitFailed, which forces the error display below.
	                 isLocked = DBUtil.getConnectionResolver().lock(conn);
	       	         if (isLocked) {
	                     runConn.commit(); 
	                 }
	             } catch (SQLException sqle) {
	                 _commitFailed = true;
	                 ExceptionHandler.handleException(sqle);
	             }
	             finally {
	                 if (isLocked)
	                     DBUtil.getConnectionResolver().unlock(runConn);
	                 isLocked = false;
	             }
	           }
	         }

	       }

	       // A missing sqldev.error property counts as no error. The flag reflects the last
	       // executor started by run.
	       boolean errorFlag = _sr.getScriptRunnerContext().getProperty("sqldev.error") == null ? false : ((Boolean)_sr.getScriptRunnerContext().getProperty("sqldev.error")).booleanValue();

	       if ((_sr.getScriptRunnerContext().getExited()) || (errorFlag) || _commitFailed) {
	         ScriptUtils.showError(codeArea);
	       } else if ((completedTitle != null) && (completedMsg != null))
	       {
	         // Set before the wizard closes, so onExit does not start another install.
	         ApexImportFinalPanel.this._finished = true;
	         SwingUtilities.invokeLater(new Runnable() {
	           public void run() {
	             WizardDialog win = (WizardDialog)ctx.get("WIZ");
	             if (win != null) {
	               win.setVisible(false);
	               win.dispose();
	             }
	           }
	         });
	         MessageDialog.information(Ide.getMainWindow(), 
	           completedMsg, completedTitle, null);
	       }
	       return response;
	     }

	     public void preWork()
	     {
	     }

	     // Marks the temporary script for deletion when the JVM exits, and rolls back runConn
	     // after a cancel; a failed rollback is only logged.
	     public void finish(Object result) {
	       runMe.deleteOnExit();
	       if (this._isCanceled)
	         try {
	           runConn.rollback();
	         } catch (SQLException localSQLException) {
				LOGGER.severe(Messages.getString("ApexImportFinalPanel.13"));
	         }
	     }
	   };
	   // The runner is attached and started on the event thread, after onExit has already
	   // returned.
	   SwingUtilities.invokeLater(new Runnable() {
	     public void run() {
	       dpr.setRunnable(runner);
	       dpr.setCancellable(true);
	       dpr.start();
	     }
	   });
	 }

	 /**
	  * Delegates to ApexImporter.checkAvail; doWork reads -1 as an invalid id and 1 as an id
	  * already in use.
	  */
	 public int validateIdNoUI(Connection toConn, Long sgid, Long proposedId) {
	     return ApexImporter.checkAvail(toConn, sgid, proposedId);
	 }
	  
	 /**
	  * Executes one script synchronously. A new executor and context are created, and an
	  * OutputRedirector thread pipes the executor's output into codeArea while also updating the
	  * progress panel. The caller's thread polls every 500 ms until the executor finishes. doWork
	  * relies on this blocking, so the file has run before the supporting scripts are read and
	  * run.
	  */
	 private void run(BasicEditorPane codeArea, String script, Connection runConn, DelayedProgressRunnable dpr)  {
		  _sr = new ScriptExecutor(script, runConn);

		  codeArea.setEditable(true);

	      ScriptRunnerContext ctx = new ScriptRunnerContext();
	      _sr.setScriptRunnerContext(ctx);

	      // Substitution and scanning are turned off and the encoding is forced to UTF-8 for this
	      // run; the encoding override is cleared again after the executor finishes.
	      ctx.setSubstitutionChar('^');

	      ctx.setSubstitutionOn(false);

	      ctx.setScanOn(false);

	      ctx.setEncodingOverride("UTF-8");

	      PipedInputStream inPipe = new PipedInputStream();
	      BufferedOutputStream outPipe = null;
	      
	      try {
	        // The piped output stream is connected to inPipe before the executor starts, because
	        // the redirector reads from that pipe; a connection error is only logged.
	        outPipe = new BufferedOutputStream(new PipedOutputStream(inPipe));
	      }
	      catch (IOException e) {
	        LOGGER.throwing(ScriptUtils.class.getName(), Messages.getString("ApexImportFinalPanel.14"), e);
	      }
	      _sr.setOut(outPipe);
	      _sr.start();

	      OutputRedirector redirector = new OutputRedirector(inPipe, codeArea.getDocument(), codeArea);

	      redirector.setName("Script output reader");
	      redirector.setProgressPanel(dpr.getProgressPanel());
	      redirector.start();
	      
	      codeArea.setEditable(false);
	      // Interrupts during the sleep are ignored, so the loop ends only when the executor
	      // thread is no longer alive.
	      while (_sr.isAlive()) {
	        try {
	          Thread.sleep(500L);
	        }
	        catch (InterruptedException e) {
	        }
	      }
		_sr.getScriptRunnerContext().setEncodingOverride(null);
	 }
	
	/**
	 * Counts applications in the same workspace that use the alias under a different id. It
	 * returns false only when that count is exactly "1", so an unused alias, or an alias held only
	 * by this same application id, passes.
	 */
	private boolean validateAlias(Connection toConn, String appId, String alias) {
		@SuppressWarnings("rawtypes")
		ArrayList r = new ArrayList();
		r.add(alias);
		r.add((String) _dataCtx.get("workspace_name"));
		r.add(appId);
		String cnt = oracle.dbtools.db.DBUtil.getInstance(toConn).executeReturnOneCol(
				"select count(1) from  apex_Applications where alias = :ALIAS and workspace = :WORKSPACE_NAME and application_id <> :APPID",
				r);
		return !cnt.equals("1");
	}
}

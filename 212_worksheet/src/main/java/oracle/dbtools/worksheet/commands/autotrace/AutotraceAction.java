/*
 * Runs the worksheet statement with session statistics collection forced on, then fills the
 * autotrace panel with plan statistics and with how much each session statistic changed during the
 * run. doWork takes the connection lock and records the original statistics_level and
 * cursor_sharing before switching them to ALL and EXACT. It then snapshots V$MYSTAT, executes and
 * fetches the query, resolves its SQL ID and calls gatherStatistics, which reads V$SQL and
 * V$SESSTAT and restores the session settings. While the query runs, a worker started by
 * runStatsThread polls the volatile quit flag; cancel sets it to FINISHING so the worker cancels
 * the statement, while doWork sets QUITTING once execution ends. showAutotraceStats reuses
 * gatherStatistics for an already known SQL ID without executing anything.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.BindDialog;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.NamedSwingWorker;
import oracle.dbtools.util.SqlId;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class AutotraceAction extends AnalyzeAction {

	public AutotraceAction(String id, WorksheetContext worksheetContext) {
		super(Messages.getString("WorksheetTaskUI.8"), id, worksheetContext);
	}

	private static final String UNSUFFICIENT_PRIVILEGES = Messages.getString("AutotraceAction.0");
	private Logger logger = Logger.getLogger(AutotracePanel.class.getName());
	/**
	 * Text for the insufficient-privileges dialog shown on ORA-00942; it is built in doWork with
	 * the connected user name so it lists the exact grants to run.
	 */
	private String GRANT_CATALOG_ROLE = null;
	/**
	 * Each V$MYSTAT row is numbered in STATISTIC# order; num minus one is the key into
	 * snapshotBefore and matches the numbering of the V$SESSTAT query in gatherStatistics.
	 */
	private String mystat = null;
	/**
	 * Preset by showAutotraceStats; otherwise computed from the statement text in doWork and, if
	 * still null after execution, looked up in V$SQL.
	 */
	private String sqlId = null;
	final Map<Integer, Long> snapshotBefore = new HashMap<Integer, Long>();
	/**
	 * Session id read from V$MYSTAT, so V$SESSTAT of the traced session can be read later even
	 * through the auxiliary connection.
	 */
	Integer sid = null;
	/**
	 * Kept as a field so the background worker can cancel the running statement.
	 */
	private PreparedStatement mainStmt = null;
	private Connection auxConn = null;
	/**
	 * Original session values, null until read; restore logic only alters a setting when its value
	 * is non-null and differs from the forced value.
	 */
	private String cursorSharing = null;
	private String statisticsLevel=null;
	/**
	 * Set to "gather_plan_statistics" only when the session settings could not be read or altered,
	 * and passed on to extractSql.
	 */
	private String hint=null;

	@Override
	protected Void doWork() throws TaskException {
		// Tracked so the outer finally releases the connection lock only when this call obtained
		// it.
		boolean hasLock = false;
		try {
			if (init()) {
				String _userName=Messages.getString("AutotraceAction.1");;
				
				showResultPanel();
				// If the lock is not obtained within the tryLock timeout, the action ends silently
				// without running anything.
				hasLock = Connections.getInstance().tryLock(conn, 500);
				if (!hasLock) {
					return null;
				} 

				try {
					// On a metadata failure the user name keeps the message default set above.
					_userName=conn.getMetaData().getUserName();
				} catch (SQLException e) {
					
				}
				GRANT_CATALOG_ROLE = Messages.getString("AutotraceAction.2") + Messages.getString("AutotraceAction.3") + Messages.getString("AutotraceAction.4")
							+ "grant SELECT_CATALOG_ROLE to " + _userName
							+ "\n"
							+ "grant SELECT ANY DICTIONARY to "
							+_userName+"\n"
							+ Messages.getString("AutotraceAction.9") ;
				
				mystat = //Stat before & after 
      
"  select sid,name,value, ROW_NUMBER() OVER (ORDER BY pt.STATISTIC#) num \n" +
"  from V$STATNAME sn, V$mystat pt \n" +
"  where sn.STATISTIC# = pt.STATISTIC#\n" +
"  order by lower(name)\n";
				
				Statement stmt = null;
				try {

					stmt = conn.createStatement();
					// Read first so restoreSessionSettings and gatherStatistics can put the
					// original value back afterwards.
					statisticsLevel = DBUtil.getInstance(conn).executeReturnOneCol("select value from v$parameter where name ='statistics_level'");

					if(!"ALL".equalsIgnoreCase(statisticsLevel)){
						stmt.execute("alter session set statistics_level=ALL");
					}

					cursorSharing = DBUtil.getInstance(conn).executeReturnOneCol("select value from v$parameter where name ='cursor_sharing'");
					if(!"EXACT".equalsIgnoreCase(cursorSharing)){
						stmt.execute("alter session set CURSOR_SHARING = EXACT");
					}

				} catch (SQLException e) {
					// Error 17008 is treated as a closed connection and ends the action; any other
					// failure falls back to the plan-statistics hint.
					if (e.getErrorCode() == 17008) {
						
						MessageDialog.error(Ide.getMainWindow(),
								"Closed Connection. Please reconnect.", "Closed Connection", null);
						return null;
					} else {
						final Logger logger = Logger.getLogger(this.getClass().getName());
						logger.log(Level.SEVERE, Messages.getString("AutotraceAction.6"));
						logger.log(Level.SEVERE,e.getMessage() );
						hint = "gather_plan_statistics";
					}
				} finally {
					if (stmt != null) {
						try {
							stmt.close();
						} catch (Exception e) {
						}
					}
				}

				// Must run before execution so the later difference covers only this statement; it
				// also sets sid.
				myStatsInitialSnapshot();
				
				final long timeInitalised = System.currentTimeMillis();

				final String sqlToAutoTrace = extractSql(hint);
                if (sqlToAutoTrace == null || "".equals(sqlToAutoTrace.trim())) {
                    return null;
                }

				ResultSet myrs = null;
				try {
                    if(sqlId==null){
       			 // The SQL ID is computed from the statement text and the database character set.
       			 sqlId = SqlId.stmt2sqlid(sqlToAutoTrace, ((OracleNLSProvider)NLSProvider.getProvider(conn)).getDBCharset());
                    }

                    final Map<String, Object> bindVariables = BindDialog.getBindValues(sqlToAutoTrace);
                    if (bindVariables == null) { // means cancel dialog.
                        // No statistics will be gathered, so the forced session settings are
                        // reverted here.
                        restoreSessionSettings();
                        return null;
                    }

                    mainStmt = DBUtil.getInstance(conn).prepareExecute(sqlToAutoTrace, bindVariables);

						// Started before executeQuery so that a cancel during a long execution can
						// be acted on by the worker.
						runStatsThread();
						// With escape processing off, the driver sends the text without rewriting
						// JDBC escape syntax.
						mainStmt.setEscapeProcessing(false);
                    myrs = mainStmt.executeQuery();
						// Rows are fetched only when fetchAll is set, and fetching stops early
						// once cancel has set FINISHING; the FetchCol0 parameter makes each row's
						// first column be read as well.
						if(myrs!=null&& oracle.dbtools.raptor.SerializedData.getInstance().fetchAll){
	                    final ResultSetMetaData rsmd = myrs.getMetaData();
	                    final int cols =rsmd.getColumnCount();
							while (myrs.next()&& quit!=StatsThreadState.FINISHING) {
								if("true".equals(HiddenParameters.parameters.get("FetchCol0")) && 0<cols ){
	                          myrs.getObject(1);
                       }
	                        
	                    }			
						} 
						// Fallback when no SQL ID was computed: the statement is closed first,
						// then V$SQL is searched with a LIKE pattern built from at most 5000
						// characters, and the row with the lowest child_number wins. For example,
						// "select 1\nfrom dual" becomes the pattern "select 1%from dual%".
						if(sqlId==null){
							if(myrs!=null){
								try{
									myrs.close();
									myrs = null;
								}catch(Exception e){};
							}
							if(mainStmt !=null){
								try{
									mainStmt.close();
									mainStmt = null;
								}catch(Exception e){}
							}
							// Look up the SQL ID by matching the statement text in V$SQL.
							PreparedStatement myVsql = conn.prepareStatement("select sql_id from v$sql \n" +
									" where sql_text like ?  \n" +
									" order by child_number");
							try {
							StringBuilder sb= new StringBuilder();
							// Control characters and characters above U+07D0 are replaced by the LIKE wildcard.
							for(int i=0; i<sqlToAutoTrace.length()&& i<5000;i++){
								char c = sqlToAutoTrace.charAt(i);
								if(2000<c){c='%';};
								if(c<0x20){c='%';};
								sb.append(c);
							}
							myVsql.setString(1, (sb.toString())+"%");
							myrs=myVsql.executeQuery();
							if(myrs.next()){
								sqlId=myrs.getString("sql_id");
							}	
							} finally {
								try {
									myVsql.close();
								} catch (Exception ce) {}
							}
						}
					} catch (Exception e) {
						// Any failure in execution or lookup is shown to the user, the settings
						// are restored and no statistics are gathered.
						MessageDialog.error(Ide.getMainWindow(),
								e.getMessage(), Messages.getString("Error"), null);
						restoreSessionSettings();
						return null;
					} finally {
						// QUITTING makes the worker return at its next 100 ms check without
						// gathering statistics.
						quit = StatsThreadState.QUITTING;
                    		
						if(myrs!=null){
							try{
								myrs.close();
							}catch(Exception e){};
						}
						if(mainStmt !=null){
							try{
								mainStmt.close();
							}catch(Exception e){}
						}
					}

					autoTracePanel.tbl.revalidate();
					autoTracePanel.getATMdl().originalSQL = sqlToAutoTrace;

					autoTracePanel.mystatsData.reset();
					autoTracePanel.mystats.revalidate();
                    
					// Statement errors are reported through ExceptionHandler rather than thrown
					// here, so they are inspected after execution.
					final Throwable ex = ExceptionHandler.wasException();
					if (ex != null) {
						ExceptionHandler.reset(); // caught now so reset to avoid
													// it affecting other
													// commands.
						// Only ORA-1013 (user requested cancel) still gathers statistics.
						if (!(ex instanceof SQLException)) {
							return null;
						}
						if (((SQLException) ex).getErrorCode() != 1013) {
							return null;
						}
					} else {
						ExceptionHandler.reset();
					}

					// Loads plan statistics for sqlId, restores the session settings and fills the
					// session-statistics table.
					gatherStatistics(conn);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted?" + e.getMessage());
            } finally {
            	// Runs on every exit path, including the early returns above.
            	resetCursor();
				try {
					if (hasLock) {
						Connections.getInstance().unlock(conn);
					}
				} catch (Exception e) {
					
				}
            }
            return null;
    }

	 
	 /**
	  * Stores each statistic value under num minus one; for example, the third row in STATISTIC#
	  * order goes under key 2. On ORA-00942 the grant dialog is shown and the snapshot stays
	  * empty, while other SQL errors are rethrown as a RuntimeException.
	  */
	 private void myStatsInitialSnapshot(){
		 PreparedStatement pst = null;
		 ResultSet rs = null;
		 try {
			 pst = conn.prepareStatement(mystat);
		     rs = pst.executeQuery();
		     while (rs.next()) {
		         int num= rs.getInt("num")-1;
		         long value=rs.getLong("value");
		         snapshotBefore.put(num,value );
		         sid=rs.getInt("sid");
		     }
		     rs.close();
		     pst.close();
		 } catch (SQLException e) {
			 if (e.getErrorCode() == 942) {//ORA-00942: table or view does not exist
				 MessageDialog.error(Ide.getMainWindow(),
						 GRANT_CATALOG_ROLE, UNSUFFICIENT_PRIVILEGES, null);
			 
			 } else {
				 logger.fine("sql="+mystat);
				 final Logger logger = Logger.getLogger(this.getClass().getName());
				 logger.log(Level.WARNING, e.getStackTrace()[0].toString(),e );
				throw new RuntimeException(Messages.getString("AutotraceAction.25"));
			 }
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (Exception e) {}
			}
		}
	 }
	 /**
	  * Reverts only the settings doWork changed; for example, an original statistics_level of
	  * TYPICAL is set back to TYPICAL, while ALL is left alone.
	  */
	 private void restoreSessionSettings() {
		 Statement rstmt = null;
		 try {
			 rstmt = conn.createStatement();
			 if(statisticsLevel!=null&& ! "ALL".equalsIgnoreCase(statisticsLevel)){
				 rstmt.execute("alter session set statistics_level="+statisticsLevel);
			 }
			 if(cursorSharing!=null && !"EXACT".equalsIgnoreCase(cursorSharing)){
				 rstmt.execute("alter session set CURSOR_SHARING="+cursorSharing);
			 }
		 } catch (SQLException e) {
			 logger.log(Level.SEVERE, Messages.getString("AutotraceAction.45"));//$NON-NLS-1$
		 } finally {
			 if (rstmt != null) {
				 try {
					 rstmt.close();
				 } catch (Exception e) {}
			 }
		 }
	 }
	 /**
	  * Works on either the main connection or the worker's auxiliary one, taking that connection's
	  * lock first and returning if the lock is not obtained. It uses the most recently active
	  * V$SQL row for sqlId; when there is no row, reading its columns raises SQLException and the
	  * method returns through the catch below.
	  */
	 private void gatherStatistics(Connection conn) throws InterruptedException {
		if (conn == null) {return;}
		 
		ResultSet vSqlrs = null;
		PreparedStatement hash_valuePst = null;
			if (!Connections.getInstance().tryLock(conn, 500)) {
				return;
			}
        try {
			final Integer child_number = null;
            
            String hash_value = null;
            String child_number_s = null;
            try {
				hash_valuePst = conn.prepareStatement("select hash_value, child_number from v$sql \n" +
						" where sql_id = ?  \n" +
						" order by last_active_time desc");
				hash_valuePst.setString(1,sqlId);
				vSqlrs = hash_valuePst.executeQuery();
				// TODO Perhaps more than one row should be considered by autotrace
				// not really sure about this so just using first return from v$sql.
				vSqlrs.next();
				hash_value = vSqlrs.getString("hash_value");
                  child_number_s = vSqlrs.getString("child_number");
                vSqlrs.close();
                hash_valuePst.close();
                System.out.println("gathered stats childNo="+child_number_s);
            } catch (SQLException e) {
				 if (e.getErrorCode() == 942) {
					MessageDialog.error(Ide.getMainWindow(),
							GRANT_CATALOG_ROLE, UNSUFFICIENT_PRIVILEGES, null);
					return;
				 }
				logger.log(Level.WARNING, "select hash_value from v$sql", e);
				return;
			} finally {
                if(vSqlrs!=null){
                    try{
                        vSqlrs.close();
                    }catch(Exception e){}
                }
                if(hash_valuePst!=null){
                    try{
                        hash_valuePst.close();
                    }catch(Exception e){}
                }
            }
			logger.info("hash_value="+hash_value);
			// Loads the plan statistics for the chosen hash value and child number into the panel
			// model.
			autoTracePanel.mdlReload(hash_value, child_number_s ,conn); //get final statistics from "real" tables
			autoTracePanel.tbl.revalidate();
			 Statement pstmt = null;
			 try {
				 pstmt = conn.createStatement();

				 // The session settings are restored here as well, because doWork's normal path
				 // does not call restoreSessionSettings.
				 if(statisticsLevel!=null&& ! "ALL".equalsIgnoreCase(statisticsLevel)){
				 pstmt.execute("alter session set statistics_level="+statisticsLevel);
				 }
				 if(cursorSharing!=null && !"EXACT".equalsIgnoreCase(cursorSharing)){
					 pstmt.execute("alter session set CURSOR_SHARING="+cursorSharing);
					}
				} catch (SQLException e) {
				    final Logger logger = Logger.getLogger(this.getClass().getName());
				    logger.log(Level.SEVERE, Messages.getString("AutotraceAction.45"));//$NON-NLS-1$
				} finally {
					if (pstmt != null) {
						try {
							pstmt.close();
						} catch (Exception e) {
						}
					}
				}


			SerializedData.initColumnWidths(autoTracePanel.tbl);
			
				 // cursorSharing is non-null only when doWork read the session settings, so calls
				 // from showAutotraceStats always take the placeholder branch below.
				 if(AutotracePanel.showMyStat() && cursorSharing!=null){

						 PreparedStatement pst = null;
						 ResultSet rs = null;

						 try {

							 pst = conn.prepareStatement(
									 "  select name,value, ROW_NUMBER() OVER (ORDER BY pt.STATISTIC#) num \n" +
											 "  from V$STATNAME sn, V$SESSTAT pt \n" +
											 "  where sn.STATISTIC# = pt.STATISTIC#\n" +
											 "  and pt.SID = ?\n" +
											 "  order by lower(name)\n");
							 // The value of sid comes from the snapshot, so the statistics of the
							 // traced session are read even over a different connection.
							 pst.setInt(1,sid);
							 {
								 rs = pst.executeQuery();
								 int i=0;
								 while (rs.next()) {
									 final int num=rs.getInt("num")-1;
									 final String nameRow = rs.getString("name");
									 final long originalValue=rs.getLong("value");
									 // The difference is matched by the same row number as the
									 // snapshot; for example, a value of 120 before and 150 now
									 // gives 30. The counter i gives the dense display row.
									 final long diff=originalValue-snapshotBefore.get(num);
                                     autoTracePanel.mystatsData.names.put(i,nameRow);
                                     autoTracePanel.mystatsData.values.put(i,diff);
                                     i++;
								 }
							 }
							 
							rs.close();
							pst.close();
                            autoTracePanel.mystatsData.calculateNonZeroValuedRow2ActualRow();
                            // Table refresh runs directly when already on the Swing event thread,
                            // and is queued with invokeLater otherwise.
                            Runnable r = new Runnable()   {
						            public void run(){
						                 autoTracePanel.mystatsData.fireTableDataChanged();
						                 autoTracePanel.mystats.invalidate();
						            }
						        };
						        if (SwingUtilities.isEventDispatchThread()) {
						            r.run();
						        }
						        else {
						            SwingUtilities.invokeLater(r);
						        }
							 
						 }catch (SQLException e) {
							 final Logger logger = Logger.getLogger(this.getClass().getName());
							 logger.log(Level.WARNING, e.getStackTrace()[0].toString(),e );
							throw new RuntimeException(Messages.getString("AutotraceAction.32"));
						} 
						finally {
							if(rs!=null){
								try{
									rs.close();
								}catch(Exception e){}
							}
							if (pst != null) {
								try {
									pst.close();
								} catch (Exception e) {}
							}
						}
					}else{
						// A single placeholder row with value -1 stands in when session statistics
						// are not shown.
						autoTracePanel.mystatsData.names.put(0, Messages.getString("AutotraceAction.33"));
                        autoTracePanel.mystatsData.values.put(0,-1l);
					}
		} finally {
			Connections.getInstance().unlock(conn);
		}
	}
	 
	 /**
	  * Only raises the flag; the background worker cancels the statement, and the fetch loop in
	  * doWork stops on it.
	  */
	 public boolean cancel ()
	 {
		quit = StatsThreadState.FINISHING;
		return true;
	 }
	 
	 /**
	  * RUNNING keeps the worker polling, FINISHING asks it to cancel the statement and gather
	  * statistics, and QUITTING tells it to exit because execution has ended.
	  */
	 private enum StatsThreadState {
		 RUNNING,
		 FINISHING,
		 QUITTING
	 }
	 private volatile StatsThreadState quit = StatsThreadState.RUNNING;
	 
	 /**
	  * The worker checks the flag every 100 ms for up to 600 checks (about 60 seconds). It then
	  * opens the auxiliary connection if needed, cancels the statement when FINISHING, gathers
	  * statistics over that connection and repeats while the state is RUNNING. The method returns
	  * null when the worker thread cannot be started.
	  */
	 private NamedSwingWorker runStatsThread()
	 {
	        try 
	        {
	        	quit = StatsThreadState.RUNNING;
	        	NamedSwingWorker asw = new NamedSwingWorker("Background Autiotrace Statistics")
	            {
	                public Object construct()
	                {
	                    while(quit == StatsThreadState.RUNNING)
	                    {
	                        try
	                        {
	                        // check every 100 msecs
	                           for (int i = 0; i < 600; ++i) {
	                             Thread.sleep(100);
                                  if(quit == StatsThreadState.QUITTING){
                                      auxConn = null;
                                     return null;
                                  }
	                              if (quit  == StatsThreadState.FINISHING){
	                                     break;
	                              }
	                           }
                                    // if auxiliary conn for stats checker not there then init.
                                    initAuxiliaryConnection();
				// The statement is cancelled only on a user cancel; after a plain 60-second
				// interval, statistics are gathered while the statement keeps running.
				if (quit == StatsThreadState.FINISHING)
	                                mainStmt.cancel();

                             if(quit != StatsThreadState.QUITTING){
                                gatherStatistics(auxConn);
					}

	                        }
	                        catch(InterruptedException e)
	                        {
                                AutotraceAction.this.logger.log(Level.WARNING, "select hash_value from v$sql", e);
	                        }catch(SQLException e){
                                   AutotraceAction.this.logger.log(Level.SEVERE, e.getMessage());

	                        }
	                    }
	                    auxConn = null;
	                    return null;
	                }

	            };

	            asw.start();
	            return asw;
	       }
	        catch (IllegalThreadStateException e)
	        {
	            return null;
	        }

	 }
	 private static final Logger LOGGER=Logger.getLogger(AutotraceAction.class.getName());
     
     /**
      * Synchronized and idempotent: an existing auxiliary connection is reused. The connect string
      * joins the custom URL, user and password with commas; on failure the error is logged and
      * auxConn stays null.
      */
     private synchronized void initAuxiliaryConnection() throws SQLException {
         if (auxConn != null) {
             return;
         }
         
         try {
             Properties props = new Properties();
             props.putAll(Connections.getInstance().getConnectionInfo(ctx.getConnectionName()));
             String connectString = props.getProperty("customUrl") + "," + props.getProperty("user") + "," + props.getProperty("password");
            ChameleonConnection.clearCache();
             auxConn = ChameleonConnection.getConnection(connectString);
         } catch(Exception e) {
             LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(),e );
         }
    }

	/**
	 * Cancellation goes through the quit flag in cancel rather than by thread interruption.
	 */
	public boolean mayInterrupt() {
		 return false;
	}

	/**
	 * Builds a fresh action and panel for the given worksheet and calls gatherStatistics on the
	 * worksheet's connection with the supplied SQL ID.
	 */
	public static void showAutotraceStats(String sqlId, Worksheet ws) {
		WorksheetContext ctx = ws.createWorksheetContext();
		AutotraceAction action = new AutotraceAction(null, ctx);
		action.sqlId = sqlId;
		action.setAutoTracePanel(new AutotracePanel(null, false, ctx));
		action.showResultPanel();
		try {
			Connection conn = Connections.getInstance().getConnection(ctx.getConnectionName());
			action.gatherStatistics(conn);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

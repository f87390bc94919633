/*
 * Runs one test implementation in debug mode as a background task and shows a text report in a
 * popup. debugImpl wraps debugRunImpl in a RaptorTask, and the report it builds is kept in the
 * message field. The task listener closes the Runner's connection on finish or cancel, and on
 * finish it shows message on the Swing event thread. debugRunImpl takes the first runner object
 * from the implementation's iterator, lists its SQL and bind values, runs the implementation
 * through the Runner, and appends the resulting status and debug or message text.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.Ide;

public class Debugger {

	private Runner _runner;
	private String message;//for thread task result
	
	public Debugger(String connectionName) throws ConnectionCanceledException  {
		_runner = new Runner(connectionName) ;
	}
	
	Connection getConn() {
		return _runner.getConn();
	}
	
	String getRunnerDBQual(){
		return _runner.getRunnerDBQual();
	}
	
	public void debugImpl(final UtTestImpl impl) {
		RaptorTask<String> task = new RaptorTask<String>(
				UtRunnerArb.format("UT_TASK_NAME", impl.getName()),
				true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected String doWork() throws TaskException {
				// Stored in the field because taskFinished reads it later, outside this worker
				// method.
				message = debugRunImpl(impl);
				return message;
			}
		};

		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			public void taskFailed(RaptorTaskEvent e) {
				String msg = UtRunnerArb.format("UT_TASK_FAIL", e
						.getTaskDescriptor().getName(), e
						.getTaskDescriptor().getMessage());
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
						msg);
			}

			public void taskCancelled(RaptorTaskEvent e) {
				_runner.closeConn();
			}

			public void taskFinished(RaptorTaskEvent e) {
				_runner.closeConn();
				// Swing components belong on the event dispatch thread, so the popup is queued
				// with invokeLater.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						UtUtils.popupMessage(Ide.getMainWindow(),
								impl.getName(), message);
					}
				});
			}
		});
		RaptorTaskManager.getInstance().addTask(task);
	}
	
	private String debugRunImpl(UtTestImpl impl) {
		if (impl == null) {
			return UtRunnerArb.getString("DEBUG_NO_IMPL");
		}
		Connection conn = _runner.getConn();
		if (conn == null) {
			// Without a connection, the report is just the Runner's connection status message.
			return _runner.getConnectionStatus().getMessage();			
		}
		final StringBuilder sb = new StringBuilder();
		UtRunnerImplIterator rs = null;
		try {
			String nullDisplay = DBConfig.getInstance().getString("NULLDISPLAY");
			rs = impl.getRunnerIterator(UtAddin.getRunnerDataTypeFactory().getDataTypeConnectionProvider(_runner.getConn()));
 			rs.open();
			// Only the first runner object is reported; if there is none, the report is
			// DQV_NO_VALUES and nothing runs.
			UtRunnerObject ro = rs.next();
			if (ro != null) {
				sb.append(UtRunnerArb.getString("DEBUG_HEADER")+ "\n\n");
				sb.append(UtRunnerArb.getString("DEBUG_CODE")+ "\n");
				sb.append(ro.getSql());
				sb.append("\n"+UtRunnerArb.getString("DEBUG_BINDS")+ "\n");
				for (BindingStrategy bs : ro.getBinds()) {
					// Each binding writes its own line into the report, given the configured
					// NULLDISPLAY text and its input value.
					bs.reportBinding(sb, nullDisplay, ((UtRunnerImplArgs)bs.getParameter()).getInputDataValue());
				}
				sb.append("\n"+UtRunnerArb.getString("DEBUG_RESULTS")+ "\n");
				StatusObject so = _runner.executeImpl(impl,null,true,false,true,true);
				sb.append(UtRunnerArb.getString(so.getStatus()) + "\n");
				// Debug output wins; the status message is appended only when there is no debug
				// text.
				if (so.getDebug() != null) {
					sb.append(so.getDebug() + "\n");
				} else if (so.getMessage() !=  null) {
					sb.append(so.getMessage() + "\n");
				}
			} else {
				sb.append(UtRunnerArb.getString("DQV_NO_VALUES"));
			}
		} catch (SQLException e) {
			// Errors are written into the report rather than thrown, so the task still finishes
			// with text to show.
			sb.append(UtRunnerArb.format("DQV_ERROR",e.getLocalizedMessage()));
		} 
		catch (Exception e) {
			sb.append(UtUtils.asString(e));
		}
		finally {
			// The iterator is closed whatever happened, once it was created.
			if (rs != null) {
				rs.close();
			}
		}
		return sb.toString();
	}
	

}

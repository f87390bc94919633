/*
 * Records executed SQL and scripts and reads them back for the worksheet, through one lazily
 * created instance. The first getInstance call checks for the legacy XML file and, if the history
 * database is still empty, queues a background migration; when that task finishes, the shared
 * HistoryDBTableModel is refreshed on the Swing thread. saveSql queues one SqlHistoryTask per
 * statement. getSqlAt reads a row from the panel's sorted and filtered view when the panel exists,
 * otherwise straight from the table model, and replaces text that is a readable URL with that
 * file's content.
 */
package oracle.dbtools.worksheet.sqlhistory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.util.Resource;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.Util;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDBTableModel;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.net.URLFileSystem;

/**
 * Implements Singleton pattern to store and retrieve SQL and SCRIPTS 
 */
public class SqlEditorHistory {
	
	/**
	 * Created on the first getInstance call; that method is synchronized, so only one instance is
	 * made.
	 */
	private static SqlEditorHistory _sqlEditorHistory = null;
	/**
	 * The existence of this legacy file is what triggers migration in migrateOldHistory.
	 */
	public static String OLD_HISTORY_FILE_PATH = Resource.RAPTOR_USER.getAbsolutePath()
            + File.separator + "SqlHistory.xml";

	public static String NEW_HISTORY_DIR_PATH = Resource.RAPTOR_USER
			.getAbsolutePath()
			+ File.separator
			+ "SqlHistory";
	
	public static String TYPE_SQL_HISTORY = "SQL";
	public static String TYPE_SCRIPT_HISTORY = "Script";
	
	/**
	 * -1 until a row is chosen; both getSqlAt and setSelectedRow overwrite it.
	 */
	private int currentSelectedRow = -1;
	
	public synchronized static SqlEditorHistory getInstance() {
		if (_sqlEditorHistory == null){
			_sqlEditorHistory = new SqlEditorHistory();
			// Runs only when the instance is first created, so the migration check happens at most
			// once per process.
			migrateOldHistory();
		}
		return _sqlEditorHistory;
	}
	/**
	 * method to invoke the migrate the sql history from sqlHistory.xml(old file)
	 */
	private static void migrateOldHistory() {
		//If the old history file is still there, migrate 
		//old history to new storage type
		if( new File(OLD_HISTORY_FILE_PATH).exists() ) {
			// Migration is skipped whenever the store already holds entries, so a legacy file that
			// is still present is not imported into a populated store.
			if( HistoryDB.getInstance().historySize() == 0 ) { //If DB is empty then load 
				RaptorTask<Void> loadTask = new RaptorTask<Void>(
						 "Migrating SQL History",true,IRaptorTaskRunMode.MODAL_OPTIONAL){

					@Override
					protected Void doWork() throws TaskException {

						HistoryDB.migrateOldHistory(this);
						return null;
					}
				};
				// Neither cancel nor pause is allowed, so the migration always runs to completion
				// once queued.
				loadTask.setCancellable(false); // cannot cancel a loading
				loadTask.setPausable(false);
				RaptorTaskAdapter taskAdapter = new RaptorTaskAdapter(){

					@Override
					public void taskFinished(RaptorTaskEvent evt) {

						// Swing models must be changed on the event thread, and the task listener
						// is not guaranteed to run there, so the refresh is posted with
						// invokeLater.
						SwingUtilities.invokeLater(new Runnable(){

							@Override
							public void run() {
								HistoryDBTableModel.getInstance().fireTableDataChanged();
							}
						});
					}
				};
				loadTask.getDescriptor().addListener(taskAdapter);  
				RaptorTaskManager.getInstance().addTask(loadTask);
			}
		}
	}
	
	/**
	 * Returns the {@link AbstractTableModel} for SQLHistory display depending on information stored in HistoryDB
	 * @return
	 */
	static AbstractTableModel getHistoryModel(){
		
		AbstractTableModel sqlHistory = HistoryDBTableModel.getInstance();
		return sqlHistory;
	}
	
	public static int getHistorySize() {
		
		return HistoryDBTableModel.getInstance().getRowCount();	
	}
	
	
	/**
	 * A null sql is ignored; otherwise the storing work goes to the task manager, so the caller
	 * does not wait on the database.
	 */
	public synchronized static void saveSql(String sql, String connection, String type,
			float elapsedTime) {
		if (sql != null) {
			SqlHistoryTask sqlHistoryTask = new SqlHistoryTask(sql, type, connection,elapsedTime);
			RaptorTaskManager rtm = RaptorTaskManager.getInstance();
			rtm.addTask(sqlHistoryTask);
		}
	}
	SqlHistoryPanel getHistoryPanel() {
		return SqlHistoryPanel.getInstance();
	}
	

	/**
	 * The row is a view row of the panel when the panel exists (sorted and filtered), else a row
	 * of the model in its own order. If reading the cell throws, null is returned. For plain text
	 * such as "select 1 from dual", the URL parse fails, the text is kept and a newline is
	 * appended.
	 */
	public String getSqlAt(int row) {
		String returnValue=null;
		Object sqlHistoryPanel = null;
		currentSelectedRow = row;
		try {
			if ((SqlHistoryPanel.getInstance(false)) != null) {			
				returnValue = SqlHistoryPanel.getInstance().getSQLAt(row);
				String type = SqlHistoryPanel.getInstance().getSQLTypeAt(row);
			} else {
				returnValue = (String) HistoryDBTableModel.getInstance().getValueAt(
						row, 0);
				String type = (String) HistoryDBTableModel.getInstance().getValueAt(
						row, 3);
				
			}
			WaitCursor wait = null;
			try{
				// an entry may hold a URL of a script file, then its content is used
				URL url = new URL(returnValue);
				if(  URLFileSystem.canRead(url) ){
					wait = Ide.getWaitCursor();
					wait.show();
					InputStream strem = URLFileSystem.openInputStream(url);
					returnValue = Service.readFile(strem);
				}
			}catch (Exception e) {
				
			}finally{
				if( wait != null ){
					wait.hide();
				}
			}
			// The trailing newline keeps entries on separate lines when several are concatenated,
			// as the panel's drag handler does.
			returnValue = returnValue+Util.getIdeNewLineChar();
		} catch (Exception t) {
		}
		
		return returnValue;
	}
	
	public void setSelectedRow(int selectedRow) {
		currentSelectedRow = selectedRow; 
	}

	public int getSelectedRow() {
		return currentSelectedRow; 
	}	
}

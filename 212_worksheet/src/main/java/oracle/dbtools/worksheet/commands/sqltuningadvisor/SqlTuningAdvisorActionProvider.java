/*
 * Supplies the worksheet's single SQL Tuning Advisor action. checkActionEnabled decides whether
 * the action can be offered, and doAction prepares a run. doAction first checks the database
 * version range and that the connection has a driver property. It then queries session_privs for
 * the privileges needed by a single statement or by a SQL set, and shows a dialog and returns null
 * when any privilege is missing. When all checks pass, it creates a SqlTuningAdvisorPanel, hands
 * it to the action, wires the panel's listener to the action's task descriptor and wraps
 * everything in a WorksheetTaskWrapper for the worksheet to run.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;

public class SqlTuningAdvisorActionProvider
implements ActionProvider<Boolean>
{
	/**
	 * ID of the action; the same literal is compared in isOracleConnection and doAction, and when
	 * the panel is created.
	 */
	public static final String SQLTUNINGADVISOR_CMD_ID = "Worksheet.SQLTuningAdvisor";
	/**
	 * The one action this provider exposes; getActionAt returns it for any index.
	 */
	private WorksheetAction sqlTuningAdvisorAction = WorksheetAction.createWorksheetAction("Worksheet.SQLTuningAdvisor", WorksheetAction.ActionType.BOTH, 0, -10.0D);
	public static final Version MAX_VERSION = new Version("99.0");
	/**
	 * Bounds passed to RaptorVersionTracker.checkVersion in canSqlTuningAdvisor to decide whether
	 * the connected database release qualifies.
	 */
	public static final Version MIN_VERSION = new Version("10.0");
  
	/**
	 * Enabled only when the worksheet is idle, the editor holds text and the named connection is
	 * open, and, for this action id, the connection is Oracle. Any exception along the way
	 * disables the action instead of propagating.
	 */
	public boolean checkActionEnabled(String actionId, WorksheetContext context) {
		if (context.isBusy()) {
			return false;
		}
	    
		BasicDocument doc = (BasicDocument) context.getEditor().getDocument(); 
    
		try
		{
			if (doc.getLength() <= 0) {
				return false;
			}
			String connName = context.getConnectionName();
			if ((connName == null) || (!Connections.getInstance().isConnectionOpen(connName))) {
				return false;
			}
      
			return isOracleConnection(actionId, connName);
		}catch (Exception e) {
			return false;
		}
	}
  
	/**
	 * Returns false only for the tuning advisor id on a non-Oracle connection; any other id passes
	 * whatever the database type.
	 */
	public static boolean isOracleConnection(String actionId, String connName) throws DBException, SQLException {
		if (("Worksheet.SQLTuningAdvisor".equals(actionId)) && (!Connections.getInstance().isOracle(connName))) {
			return false;
		}
    
		return true;
	}
  
	public WorksheetTaskWrapper<Boolean> doAction(String actionId, WorksheetContext context) {
	    SqlTuningAnalyzeAction saa = null;
	    
		// Make sure the database ver >= 10g
		try {
			// A failure here is reported through ExceptionHandler, and the action carries on as if
			// the check had passed.
			if (!canSqlTuningAdvisor(actionId, context.getConnectionName())) {
				return null;
			}
		}catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
    
		if ("Worksheet.SQLTuningAdvisor".equals(actionId)) {
			saa = new SqlTuningAdvisorAction(actionId, context);
		}
    
		// Decides which privileges are required below: one statement needs only ADVISOR, while
		// several need three privileges for SQL set creation.
		boolean isMultipleSQLs = saa.checkForSingleOrMultipleSqlStatements();
	    // Get the current user
		String currentUser = null;
		// Privilege names are wrapped in single quotes because checkForSqlTuningPrivileges appends
		// them directly to its query as a SQL literal.
		String ADVISOR_ = "'" + SqlTuningCommon.advisor + "'";
		String ADMINISTER_SQLTUNING_SET_ = "'" + SqlTuningCommon.ADMINISTER_SQLTUNING_SET + "'";
		String SELECT_ANY_DICTIONARY_ = "'SELECT ANY DICTIONARY'";
    
		try
		{
			// The user name only fills the error message; if it cannot be read, it stays null and
			// the message shows 'null'.
			Connection conn = Connections.getInstance().getConnection(context.getConnectionName());
			currentUser = conn.getMetaData().getUserName();
		}
		catch (SQLException e)
		{
		}
		catch (DBException e)
		{
		}
	    
	    if (!isMultipleSQLs) {
	    	if (!checkForSqlTuningPrivileges(context.getConnectionName(), ADVISOR_))	{
	    			MessageDialog.information(Ide.getMainWindow(), MessageFormat.format(SqlTuningAdvisorArb.getString("NO_ADVISOR_PRIVILEGE_ERR"), 
	    	    		new Object[] { "'" + currentUser + "'" }), SqlTuningAdvisorArb.getString("ACTION_REQUIRED_TITLE"), null);
	    			return null;
	    	}
	    }else {
	    	int no_privilege_count = 0;
	    	int no_ADVISOR_PRIVILEGE = 0;
	    	int no_ADMINISTER_SQLTUNING_SET_PRIVILEGE = 0;
	    	int no_SELECT_ANY_DICTIONARY_PRIVILEGE = 0;
	    	boolean exception_thrown = false;
	    	
	    	boolean check_ADVISOR = checkForSqlTuningPrivileges(context.getConnectionName(), ADVISOR_);
	    	boolean check_ADMINISTER_SQLTUNING_SET = checkForSqlTuningPrivileges(context.getConnectionName(), ADMINISTER_SQLTUNING_SET_);
	    	boolean check_SELECT_ANY_DICTIONARY = checkForSqlTuningPrivileges(context.getConnectionName(), SELECT_ANY_DICTIONARY_);
	    	
	    	// Collects every missing privilege into one comma-separated list so the dialog reports
	    	// them all at once; for example, missing ADVISOR and SELECT ANY DICTIONARY gives
	    	// 'ADVISOR', 'SELECT ANY DICTIONARY'.
	    	StringBuffer privileges = new StringBuffer();
	    			    	
	    	if (!check_ADVISOR)
	    	{
	    		privileges.append(ADVISOR_);
	    		no_privilege_count++;
	    		no_ADVISOR_PRIVILEGE++;
	    		exception_thrown = true;
	    	}
	    	if (!check_ADMINISTER_SQLTUNING_SET)
	    	{
	    		if(privileges.length()!=0)
	    			privileges.append(", " + ADMINISTER_SQLTUNING_SET_);
	    		else 	    			
	    			privileges.append(ADMINISTER_SQLTUNING_SET_);
	    		no_privilege_count++;
	    		no_ADMINISTER_SQLTUNING_SET_PRIVILEGE++;
	    		exception_thrown = true;
	    	}
	    	if (!check_SELECT_ANY_DICTIONARY)
	    	{
	    		if(privileges.length()!=0)
	    			privileges.append(", " + SELECT_ANY_DICTIONARY_);
	    		else 	    			
	    			privileges.append(SELECT_ANY_DICTIONARY_);
	    		no_privilege_count++;
	    		no_SELECT_ANY_DICTIONARY_PRIVILEGE++;
	    		exception_thrown = true;
	    	}
	    	
	    	// Any missing privilege stops the run before a panel or task is created.
	    	if (exception_thrown) {
	    		 MessageDialog.information(Ide.getMainWindow(), MessageFormat.format(SqlTuningAdvisorArb.getString("NO_SQLSET_PRIVILEGE_ERR"), 
	    	    			new Object[] { "'" + currentUser + "'", privileges.toString() }), SqlTuningAdvisorArb.getString("ACTION_REQUIRED_TITLE"), 
	    	    	  null);
	    	      return null;
	    	}	    	
	    }
    
		// The second argument is true here because the action id was already matched above.
		SqlTuningAdvisorPanel stap = new SqlTuningAdvisorPanel(actionId, "Worksheet.SQLTuningAdvisor".equals(actionId));	    
	    saa.setSqlTuningAdvisorPanel(stap);
	    
	    // The same listener list is registered on the action's descriptor and also passed to the
	    // wrapper.
	    List listenerList = new ArrayList();
	    // Inner-class listener bound to this panel instance, so task events reach the panel just
	    // attached to the action.
	    listenerList.add(stap.new ResultsPanelTaskListener());
    
		for (Object o : listenerList) {
			saa.getDescriptor().addListener((IRaptorTaskListener)o);
		}
		
		return saa != null ? new WorksheetTaskWrapper(saa, listenerList, Collections.emptyList(), context) : null;
	  
	}
  
	/**
	 * The connection fetched with the false flag must be non-null and must pass the version check
	 * against MAX_VERSION and MIN_VERSION; only then is the registration check consulted.
	 */
	public static boolean canSqlTuningAdvisor(String action, String connName) throws DBException, SQLException
	{
		Connection conn = Connections.getInstance().getConnection(connName, false);
		if ((conn != null) && (RaptorVersionTracker.checkVersion(conn, MAX_VERSION, MIN_VERSION))) {
			return isRegistered(connName);
		}
    
		return false;
	}
  
	/**
	 * A connection counts as registered when its stored properties exist and include a driver
	 * entry.
	 */
	private static boolean isRegistered(String connName) {
		Properties connInfo = Connections.getInstance().getConnectionInfo(connName);
		if (connInfo == null) {
			return false;
		}
		return connInfo.getProperty("driver") != null;
	}
	 
	/**
	 * Counts matching rows in session_privs, and any result other than the string "0" counts as
	 * granted. The argument must already be a quoted SQL string literal.
	 */
	private boolean checkForSqlTuningPrivileges(String connectionName, String privileges) {
		String CHECK_PRIVILEGES = "SELECT count(1) FROM session_privs WHERE privilege = " + privileges;
		boolean canCreateSqlTuningTask = false;
		if (!"0".equals(DBUtil.getInstance(connectionName).executeReturnOneCol(CHECK_PRIVILEGES))) {
			canCreateSqlTuningTask = true;
		}
		return canCreateSqlTuningTask;
	}
  
	public WorksheetAction getActionAt(int i) {
		return this.sqlTuningAdvisorAction;
	}
  
	public int getActionsCount() {
		return 1;
	}
  
	/**
	 * This provider contributes no result panels of its own; doAction creates a panel for each run
	 * instead.
	 */
	public WorksheetResultPanel getPanelAt(int i) {
		return null;
	}
  
	public int getPanelCount() {
		return 0;
	}
}

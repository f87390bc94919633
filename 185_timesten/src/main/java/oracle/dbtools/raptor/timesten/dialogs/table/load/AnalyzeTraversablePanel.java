/*
 * Drives one wizard step that summarizes the chosen type mapping, compression and analysis
 * settings as HTML and, when the wizard's custom button is pressed, analyzes each table flagged
 * for CTMC against an Oracle database. Settings and table rows come from the wizard's
 * TraversableContext under the keys ANALYSISPARAM, TABLES and DBOBJECT. The analysis runs in a
 * SwingWorker that opens a JDBC connection, from stored connection properties or from a host, port
 * and SID dialog. The worker prepares one PL/SQL block read from a resource and calls it once per
 * table, storing results on each LoadTableRow. Progress and completion reach the panel as property
 * change events that update a progress monitor and re-enable the wizard buttons.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleCallableStatement;

public class AnalyzeTraversablePanel extends DefaultTraversablePanel implements
		ActionListener, PropertyChangeListener {
	private JTextPane _editor;
	/**
	 * Guards init() so that entering the step again does not add a second scroll pane to the
	 * layout.
	 */
	private boolean initialized;
	private TraversableContext _dataContext;
	/**
	 * Names of the CTMC tables shown in the summary; filled by getTablesString() and reset in
	 * onEntry().
	 */
	private List<String> tbls;
	private AnalyzeTask _task;
	/**
	 * Read from the context by displayInfo(); later used by the summary builders, by
	 * getParamString() and by setAnalysisDDL() in the worker.
	 */
	private AnalysisParam ap;
	/**
	 * A new monitor is created for each analyze() run; propertyChange() and the worker both use
	 * whichever one is current.
	 */
	private MessageIndeterminateProgressMonitor _progressMonitor;
	private final static String PLSQL_FILE = "tabanalyze.sql"; //$NON-NLS-1$
	private final static String ORCL_NET_TNS_ADMIN_PROP = "oracle.net.tns_admin"; //$NON-NLS-1$
	private final static String ORACLE_URL_PREFIX = "jdbc:oracle:thin:@"; //$NON-NLS-1$
	/**
	 * Property names fired by the worker; propertyChange() compares them by reference, so events
	 * must use these exact constants.
	 */
	private static final String MESSAGE = "message";
	private static final String DONE = "done";

	/**
	 * Called each time the wizard shows this step; sets the custom button to the analyze label and
	 * registers this panel as its listener.
	 */
	public void onEntry(TraversableContext dataContext) {
		_dataContext = dataContext;
		if (!initialized)
			init();

		// always display next button
		// but enable it only when analyze button is finish
		TMCWizMain theWizMain = TMCWizMain.getInstance();
		theWizMain.setCustomButtonText(Messages
				.getString("LoadTablesFromOracle.analyze"));
		theWizMain.setCustomButtonVisible(true);
		theWizMain.addActionListenerCustomButton(this);
		// Only when the direction is 1 is the summary rebuilt and the second wizard flag kept
		// false, so the step can be left only after an analysis reports DONE; otherwise that flag
		// and the custom button are set the other way round.
		int direction = dataContext.getDirection();
		if (direction == 1) {
			// getTablesString() appends to this list, so without a fresh list each entry would
			// duplicate the names.
			tbls = new ArrayList<String>();
			displayInfo();
			dataContext.getWizardCallbacks().wizardEnableButtons(true, false,
					false);
			theWizMain.setCustomButtonEnabled(true);
		} else {
			dataContext.getWizardCallbacks().wizardEnableButtons(true, true,
					false);
			theWizMain.setCustomButtonEnabled(false);
		}
	}

	/**
	 * onEntry() adds this panel as a listener on every entry, so removing it here keeps later
	 * clicks from starting more than one analysis.
	 */
	public void onExit(TraversableContext context) throws TraversalException {
		TMCWizMain theWizMain = TMCWizMain.getInstance();
		theWizMain.setCustomButtonVisible(false);
		theWizMain.setCustomButtonEnabled(false);
		theWizMain.removeActionListenerCustomButton(this);
	}

	/**
	 * The returned key picks the wizard step shown after this one.
	 */
	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition() {
		return "ViewAnalysisResults"; //$NON-NLS-1$
	}

	private void init() {
		setLayout(new GridBagLayout());
		_editor = new JTextPane();
		_editor.setContentType("text/html"); //$NON-NLS-1$
		_editor.setEditable(false);
		// Matching the panel background keeps the read-only HTML pane looking like part of the
		// dialog.
		_editor.setBackground(getBackground());
		JScrollPane scroll = new JScrollPane(_editor,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		add(scroll, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(
						10, 10, 10, 10), 0, 0));

		initialized = true;
	}

	/**
	 * Update the display to show what the user selected.
	 */
	private void displayInfo() {
		StringBuilder sb = new StringBuilder();
		// Must be set before the summary builders below, which all dereference it.
		ap = (AnalysisParam) _dataContext.get("ANALYSISPARAM");

		// table mapping
		String strTableMapping = getTablesString();

		// type mapping
		String strTypeMapping = getTypeMappingString();

		// compression type
		String strCompression = getCompressionString();

		// analysis parameter
		String strAnalysisParam = getAnalysisParamString();

		// Order matters: getTablesString() opens the html and body tags and
		// getAnalysisParamString() closes them, so the parts must stay first and last.
		sb.append(strTableMapping);
		sb.append(strTypeMapping);
		sb.append(strCompression);
		sb.append(strAnalysisParam);
		_editor.setText(sb.toString());
		// Moves the caret to the start so the scroll pane shows the top of the summary rather than
		// its end.
		_editor.setCaretPosition(0);
	}

	/**
	 * Disables the custom button and all three wizard buttons so the user cannot leave or restart
	 * mid-run; propertyChange() turns them back on when DONE arrives.
	 */
	public void actionPerformed(ActionEvent e) {
		TMCWizMain theWizMain = TMCWizMain.getInstance();
		theWizMain.setCustomButtonEnabled(false);
		_dataContext.getWizardCallbacks().wizardEnableButtons(false, false,
				false);
		analyze();
	}

	/*
	 * Create a string text of the list of tables Loop through the table list and
	 * find which is to do CTMC only Use that list for analysis
	 */
	private String getTablesString() {
		StringBuilder sb = new StringBuilder();
		String tableStr;
		sb.append("<html><body style=\"font-size:11pt\">&nbsp;" + "<b>Custom Type Mappping & Compression for tables:</b>" + "<br><br>");

		@SuppressWarnings("unchecked")
		List<LoadTableRow> rows = (List<LoadTableRow>) _dataContext.get("TABLES");
		// Keeps only the rows whose CTMC flag is true; for example, rows A (true), B (false) and C
		// (true) produce two bullet lines, A and C, and tbls becomes [A, C].
		List<LoadTableRow> ctmcTbls = new ArrayList<LoadTableRow>();
		for (LoadTableRow row : rows) {
			if (row.getCTMC() == true)
				ctmcTbls.add(row);
		}

		// The first table and the rest produce the same bullet markup; an empty selection leaves
		// just the heading and the trailing breaks.
		if (ctmcTbls != null && ctmcTbls.size() > 0) {
			tableStr = Common.getTableName(ctmcTbls.get(0));
			tbls.add(tableStr);
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
			sb.append(tableStr);
			sb.append("<br>");

			for (int i = 1; i < ctmcTbls.size(); i++) {
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
				tableStr = Common.getTableName(ctmcTbls.get(i));
				tbls.add(tableStr);
				sb.append(tableStr);
				sb.append("<br>");
			}
		}

		sb.append("<br><br>");

		return sb.toString();
	}

	/**
	 * Ends the document opened by getTablesString(), so it must be appended last.
	 */
	private String getAnalysisParamString() {
		StringBuilder sb = new StringBuilder();

		sb.append("&nbsp;<b>Analysis Parameters</b><br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
		sb.append(ap.getOnBadTypeStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Degree of Parallelism = ");
		sb.append(ap.getDegreeOfParallelismStr());
		sb.append("<br><br></body></html>");

		return sb.toString();
	}

	/**
	 * Each line shows an AnalysisParam display string; the numeric values sent to the PL/SQL block
	 * come from getParamString() instead.
	 */
	private String getTypeMappingString() {
		StringBuilder sb = new StringBuilder();

		sb.append("&nbsp;<b>Type Mappping</b>");
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Number------------------> ");
		sb.append(ap.getNumberMappingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;VARCHAR2---------------> ");
		sb.append(ap.getVarchar2MappingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Timestamp w/ Timezone---> ");
		sb.append(ap.getTimestampMappingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;LOB---------------------> ");
		sb.append(ap.getLOBMappingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Raw---------------------> ");
		sb.append(ap.getRawMappingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Padding Factor = ");
		sb.append(ap.getTypeMappingPaddingStr());
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Inline Columns Size Limit = ");
		sb.append(ap.getInlineLimitStr());
		sb.append("<br><br>");

		return sb.toString();
	}
		
	private String getCompressionString(){
		StringBuilder sb = new StringBuilder();
		String padding = "";
		String perc = "";
		String rowCount = "";
		
		sb.append("&nbsp;<b>Compression</b>");
		sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
		sb.append(ap.getCompressionStr());
				
		// The padding, ratio and row-count lines appear only when compression is above zero; for
		// example, a compression factor of 50 is shown as "50%".
		if (ap.getCompression() > 0){
			padding = ap.getCompressionPaddingStr();
			perc = ap.getCompressionFactorStr() + "%";
			rowCount = ap.getCompressionMinimumRowsStr();
		
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Padding Factor = ");
			sb.append(padding);
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Minimum Compression Ratio = ");
			sb.append(perc);
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Minimum Number of Rows = ");
			sb.append(rowCount);
		}
		
		sb.append("<br><br>");

		return sb.toString();
	}


	/**
	 * Delivered on the event dispatch thread, since SwingWorker fires its property changes there;
	 * MESSAGE events only update the monitor text, while DONE also re-enables the first two wizard
	 * buttons.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == MESSAGE || evt.getPropertyName() == DONE) {
			String message = (String) evt.getNewValue();
			_progressMonitor.updateMessage(message);
			_progressMonitor.updateTextArea(message + "\n");
			if (evt.getPropertyName() == DONE) {
				_dataContext.getWizardCallbacks().wizardEnableButtons(true,
						true, false);
			}
		}
	}

	/**
	 * Runs on the event dispatch thread from actionPerformed(); each call builds a new monitor and
	 * a new worker.
	 */
	private void analyze() {
		_progressMonitor = new MessageIndeterminateProgressMonitor(
				Ide.getMainWindow(),
				Messages.getString("LoadTablesFromOracle.analysis"),
				Messages.getString("LoadTablesFromOracle.analyzingOraTables"),
				null);

		_task = new AnalyzeTask();
		_task.addPropertyChangeListener(this);
		// Cancelling from the monitor interrupts the worker; doInBackground() checks isCancelled()
		// only between tables.
		_progressMonitor.addCancellationListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				_task.cancel(true);
			}
		});

		// Starts doInBackground() on a background thread and returns at once.
		_task.execute();
	}

	/**
	 * Owns the Oracle connection and the prepared call for one run; initOracleConn() or the dialog
	 * sets them, analyzeTable() uses them and freeResources() closes them.
	 */
	private class AnalyzeTask extends SwingWorker<Void, Void> {
		Connection oracleConn = null;
		OracleCallableStatement oCallableStatement = null;

		private boolean initOracleConn() {
			DBObject obj = (DBObject) _dataContext.get("DBOBJECT");
			String ttconnName = obj.getConnectionName();
			// Properties are stored under the display name of the connection, not its raw name.
			ttconnName = Connections.getDisplayName(ttconnName);
			X10ConnectionProperties connProperties = X10ConnectionProperties
					.getTheInstance();
			// Reads the net service name, user and password stored for this connection; each may
			// be null if not stored.
			String hostname = connProperties.getProperty(ttconnName,
					"ORANETSERVICENAME");
			String pwd = connProperties.getProperty(ttconnName, "sys2");
			String user = connProperties.getProperty(ttconnName, "user");
			// Without an ORANETSERVICENAME property, ask for the Oracle details instead.
			if (hostname == null)
				return showOracleInputDialog(user, pwd);
			// The name is lowercased and appended to the thin prefix, so "ORCL" gives
			// "jdbc:oracle:thin:@orcl".
			hostname = hostname.toLowerCase();
			String url;

			try {
				// get TNS_ADMIN and add it to system properties
				// TNS_ADMIN is the directory where Oracle TNS configuration
				// file is located
				String tnsAdmin = System.getProperty(ORCL_NET_TNS_ADMIN_PROP);
				// The system property takes priority; the TNS_ADMIN environment variable is copied
				// into it only when it is missing.
				if (tnsAdmin == null) {
					String envTNSADMIN = System.getenv("TNS_ADMIN");
					if (envTNSADMIN == null) {
						// Thrown as recoverable so the catch below turns it into the manual
						// connection dialog instead of an error.
						throw new SQLRecoverableException(
								Messages.getString("LoadTablesFromOracle.noTNSADMINNotSet"));
					}
					System.setProperty(ORCL_NET_TNS_ADMIN_PROP, envTNSADMIN);
				}

				// url format
				// you have SID or Service Name
				// jdbc:oracle:thin:@hostname:portnum:db sid or service namae
				// you use TNSNAME entry (which must be in tnsnames.ora)
				// jdbc:oracle:thin:@tns_name
				// jdbc:oracle:thin:@//hostname:portnum/db sid or service name
				url = ORACLE_URL_PREFIX + hostname;

				// try to connect first
				oracleConn = DriverManager.getConnection(url, user, pwd);
				// Preparing the call here means a bad PL/SQL resource is reported through the
				// generic error path below.
				oCallableStatement = (OracleCallableStatement) oracleConn
						.prepareCall(getAnonymousBlock());
				return true; // connected ok
			} catch (SQLRecoverableException ex) {
				// show UI to ask for oracle info
				return showOracleInputDialog(user, pwd);
			} catch (Exception ex) {
				// Any other failure is shown as an error and the method returns false, which
				// cancels the worker.
				MessageDialog.error(null, // parent
						ex.getMessage(), Messages.getString("TimesTen.common.error"), null);
			}
			return false;
		}

		/**
		 * Opens a modal dialog that keeps the already loaded user and password and builds a
		 * host:port:SID URL, or a host:port/service URL when the service name option is chosen.
		 * A failed connection leaves the dialog open for another try. Returns
		 * false only when the dialog is cancelled.
		 */
		private boolean showOracleInputDialog(final String user, final String pwd) {
			// The button handler below reads the nested panel's private radio button directly,
			// which Java allows within the same top-level class.
			final OracleDBDataPanel _panel = new OracleDBDataPanel();
			final JEWTDialog dialog = UIUtils
					.createPanelDialog(
									_panel,
							Messages.getString("LoadTablesFromOracle.oracleDBInfo"),
							null);
			// Only Cancel stays built in; the custom OK button below decides when the dialog
			// closes.
			dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
			final JButton btn = new JButton(StringUtils
					.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
			btn.setMnemonic(StringUtils.getMnemonicKeyCode(Messages
					.getString("TimesTen.common.OKButton")));
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						// Example: host h, port 1500 and name db give
						// "jdbc:oracle:thin:@//h:1500/db" with the service name option, else
						// "jdbc:oracle:thin:@h:1500:db". If neither option is selected, the SID
						// form is used with the service name field's text.
						String conURL = _panel._serviceNameRadioButton.isSelected()
								? ORACLE_URL_PREFIX + "//" + _panel.getHost()
										+ ":" + _panel.getPort() + "/"
										+ _panel.getSIDServiceName()
								: ORACLE_URL_PREFIX + _panel.getHost()
								+ ":" + _panel.getPort() + ":"
								+ _panel.getSIDServiceName();
						oracleConn = DriverManager.getConnection(conURL, user,
								pwd);
						oCallableStatement = (OracleCallableStatement) oracleConn
								.prepareCall(getAnonymousBlock());
					} catch (Exception ex) {
						// Closes anything half opened and clears the connection before the error
						// message, so a later attempt starts clean.
						freeResources();
						oracleConn = null;
						MessageDialog.error(null, // parent
								ex.getMessage(),
								Messages.getString("TimesTen.common.error"), null);
						return; // force the dialog to reappear
					}
					// Reached only after both the connection and the prepared call succeed.
					dialog.dispose();
				}
			});

			dialog.addCustomButton(btn);
			dialog.setPreferredSize(new Dimension(300, 250));
			// Blocks until the dialog is disposed by a successful OK or is cancelled.
			dialog.runDialog();
			if (dialog.isCancelled())
				return false;

			return true;
		}

		/**
		 * Loads the PL/SQL text from a resource found relative to this class's package, keeping
		 * line breaks so the block is passed to prepareCall unchanged.
		 */
		private String getAnonymousBlock() throws Exception {
			StringBuilder strBlock = new StringBuilder();
			String line;
			InputStream in = this.getClass().getResourceAsStream(PLSQL_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			try {
				// Each line is followed by a newline, including the last one.
				while ((line = reader.readLine()) != null) {
					strBlock.append(line);
					strBlock.append("\n");
				}
			} finally {
				reader.close();
			}

			return strBlock.toString();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground() throws Exception {
			// The monitor must be started before connecting, since the connection dialog may
			// appear during this step.
			_progressMonitor.start();

			// A failed connection cancels the worker; the loop below then stops before the first
			// table, but freeResources() still runs.
			boolean connDone = initOracleConn();
			if (!connDone)
				cancel(true); // not connected and dialog is cancelled

			List<LoadTableRow> rows = (List<LoadTableRow>) _dataContext.get("TABLES");
			// Rows are read from the context again, so the list summarized on entry and the list
			// analyzed here are the same object only if the context still holds it.
			for (LoadTableRow row : rows) {
				if (isCancelled())
					break;

				if (row.getCTMC() == true) {
					firePropertyChange(
							MESSAGE,
							null,
							MessageFormat.format(
									Messages.getString("LoadTablesFromOracle.analyzingTable"),
									Common.getOracleTableFromQuery(row
											.getSelectQuery())));

					// analyze table
					analyzeTable(row);
				}
			}
			// Closes the statement and connection after the last table, or after the loop stops on
			// cancellation.
			freeResources();
			return null;
		}

		/**
		 * Runs on the event dispatch thread; fires DONE with a completed or cancelled message,
		 * which propertyChange() shows and uses to re-enable the wizard buttons.
		 */
		@Override
		protected void done() // gets called once after doInBackground returns
		{
			String message = Messages
					.getString("LoadTablesFromOracle.analysisCompleted");
			if (isCancelled())
				message = Messages.getString("LoadTablesFromOracle.dtmcCancelled");
			firePropertyChange(DONE, null, message);
			_progressMonitor.finish();
		}

		/**
		 * The statement is closed before its connection; close errors are ignored so cleanup never
		 * stops the run from finishing.
		 */
		private void freeResources() {
			try {
				if (oCallableStatement != null)
					this.oCallableStatement.close();
				if (oracleConn != null)
					this.oracleConn.close();
			} catch (SQLException ex) {
			}
		}

		/**
		 * Builds 13 comma-separated key=value pairs in a fixed order, each value from
		 * String.valueOf of the matching getter; a degree of parallelism of 4 gives "Parallel=4".
		 */
		private String getParamString() {
			StringBuilder sb = new StringBuilder();

			sb.append("OnBadType");
			sb.append("=");
			sb.append(String.valueOf(ap.getOnBadType()));

			sb.append(",");
			sb.append("Parallel");
			sb.append("=");
			sb.append(String.valueOf(ap.getDegreeOfParallelism()));

			sb.append(",");
			sb.append("NumMapping");
			sb.append("=");
			sb.append(String.valueOf(ap.getNumberMapping()));

			sb.append(",");
			sb.append("VarMapping");
			sb.append("=");
			sb.append(String.valueOf(ap.getVarchar2Mapping()));

			sb.append(",");
			sb.append("RawMapping");
			sb.append("=");
			sb.append(String.valueOf(ap.getRawMapping()));

			sb.append(",");
			sb.append("LOBMapping");
			sb.append("=");
			sb.append(String.valueOf(ap.getLOBMapping()));

			sb.append(",");
			sb.append("TSTZMapping");
			sb.append("=");
			sb.append(String.valueOf(ap.getTimestampMapping()));

			sb.append(",");
			sb.append("TMPadding");
			sb.append("=");
			sb.append(String.valueOf(ap.getTypeMappingPadding()));

			sb.append(",");
			sb.append("Compression");
			sb.append("=");
			sb.append(String.valueOf(ap.getCompression()));

			sb.append(",");
			sb.append("CPadding");
			sb.append("=");
			sb.append(String.valueOf(ap.getCompressionPadding()));

			sb.append(",");
			sb.append("CFactor");
			sb.append("=");
			sb.append(String.valueOf(ap.getCompressionFactor()));

			sb.append(",");
			sb.append("CMinRows");
			sb.append("=");
			sb.append(String.valueOf(ap.getCompressionMinimumRows()));

			sb.append(",");
			sb.append("InlineLimit");
			sb.append("=");
			sb.append(String.valueOf(ap.getInlineLimit()));

			return sb.toString();
		}

		// called from doInBackground
		private void analyzeTable(LoadTableRow row) {
			// Does nothing without a prepared call; the same statement is reused for every table,
			// so all parameters are bound and registered again each time.
			if (row.getCTMC() == true && oCallableStatement != null) {
				try {
					// Bind each param to PLSQL positional parameters
					// oracle user
					oCallableStatement.setString(1, row.getOracleUser());
					// oracle table
					oCallableStatement.setString(2,
							Common.getOracleTableFromQuery(row.getSelectQuery()));
					// parameters i.e. "OnBadType=...,Parallel=...,InlineLimit=..."
					oCallableStatement.setString(3, getParamString());
					// Out parameters 4 to 10 must be registered before execute(); the index tables
					// hold up to 1000 entries of at most 512 characters each.
					oCallableStatement.registerOutParameter(4, Types.INTEGER); // result
					oCallableStatement.registerOutParameter(5, Types.VARCHAR); // resultA
					oCallableStatement.registerOutParameter(6, Types.VARCHAR); // resultB
					oCallableStatement.registerOutParameter(7, Types.INTEGER); // numUniques
					oCallableStatement.registerIndexTableOutParameter(8, 1000,
							Types.VARCHAR, 512); // uniqueCols
					oCallableStatement.registerOutParameter(9, Types.INTEGER); // numPrimaries
					oCallableStatement.registerIndexTableOutParameter(10, 1000,
							Types.VARCHAR, 512); // primaryCols

					// Execute and retrieve the returned value
					oCallableStatement.execute();
					// Reads the scalar results back from the positions registered above.
					int result = oCallableStatement.getInt(4);
					String resultA = oCallableStatement.getString(5);
					String resultB = oCallableStatement.getString(6);

					// Get unique constraint columns
					int numUniques = oCallableStatement.getInt(7);
					String[] uniqueCols = null;
					// only read the index table when it has entries
					if (numUniques > 0) {
						uniqueCols = (String[]) oCallableStatement
								.getPlsqlIndexTable(8);
					}

					// Get primary constraint columns
					int numPrimaries = oCallableStatement.getInt(9);
					String[] primaryCols = null;
					// only read the index table when it has entries
					if (numPrimaries > 0) {
						primaryCols = (String[]) oCallableStatement
								.getPlsqlIndexTable(10);
					}

					// Column arrays stay null when their counts are zero, and AnalysisData
					// receives them that way.
					AnalysisData value = new AnalysisData(result, resultA,
							resultB, numUniques, uniqueCols, numPrimaries,
							primaryCols);
					// The result is stored before setAnalysisDDL() is called with the current
					// parameters.
					row.setAnalysisData(value);
					row.setAnalysisDDL(ap);
				} catch (SQLException e) {
					// A failure for one table is logged on its row, and the loop in
					// doInBackground() moves on to the next table.
					row.setAnalysisLog(e.getMessage());
				}
			}
		}
	}

	/**
	 * Collects host, port and either a SID or a service name for the manual connection dialog; no
	 * radio button is selected at first, so both name fields start enabled.
	 */
	static class OracleDBDataPanel extends JPanel implements ItemListener {
		JLabel _hostLabel;
		JLabel _portLabel;
		private JRadioButton _sidRadioButton;
		private JRadioButton _serviceNameRadioButton;
		private ButtonGroup _group1;
		// data items - database
		JTextField _hostTxtField;
		JTextField _portTxtField;
		JTextField _sidTxtField;
		JTextField _serviceNameTxtField;

		public OracleDBDataPanel() {
			super();
			init();
		}

		private void init() {
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createTitledBorder(Messages
					.getString("LoadTablesFromOracle.oracleDBInfo")));

			_hostTxtField = new JTextField();
			_portTxtField = new JTextField();
			_sidTxtField = new JTextField();
			_serviceNameTxtField = new JTextField();
			_hostLabel = new JLabel(Messages.getString("LoadTablesFromOracle.hostnameLabel"));
			_hostLabel.setLabelFor(_hostTxtField);
			_portLabel = new JLabel(Messages.getString("LoadTablesFromOracle.portLabel"));
			_portLabel.setLabelFor(_portTxtField);
			_sidRadioButton = new JRadioButton("SID:");
			_sidRadioButton.addItemListener(this);
			_serviceNameRadioButton = new JRadioButton(Messages.getString("LoadTablesFromOracle.serviceNameLabel"));
			_serviceNameRadioButton.addItemListener(this);
			_group1 = new ButtonGroup();
			_group1.add(_sidRadioButton);
			_group1.add(_serviceNameRadioButton);

			// host & port
			add(_hostLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			// Labels sit in column 0 with no stretch; text fields sit in column 1 with horizontal
			// weight 1, so only the fields widen with the dialog.
			add(_hostTxtField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));

			add(_portLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			add(_portTxtField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));

			// sid & service name
			add(_sidRadioButton, new GridBagConstraints(0, 2, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			add(_sidTxtField, new GridBagConstraints(1, 2, 1, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));

			add(_serviceNameRadioButton, new GridBagConstraints(0, 3, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			add(_serviceNameTxtField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
		}

		/**
		 * Host and port are trimmed but not checked; empty text goes into the URL as is.
		 */
		public String getHost() {
			return _hostTxtField.getText().trim();
		}

		public String getPort() {
			return _portTxtField.getText().trim();
		}

		/**
		 * Returns the SID field only when SID is selected; in every other case, including no
		 * selection, it returns the service name field.
		 */
		public String getSIDServiceName() {
			if (_sidRadioButton.isSelected()) {
				return _sidTxtField.getText().trim();
			} else {
				return _serviceNameTxtField.getText().trim();
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Switching from service name to SID fires a deselect event for the service button,
			// which re-enables the SID field, and a select event for SID, which disables and
			// clears the service name field, so exactly one field stays usable.
			Object c = e.getSource();
			if (c == _sidRadioButton) {
				_serviceNameTxtField.setEnabled(!_sidRadioButton.isSelected());
				if (_sidRadioButton.isSelected()) {
					_serviceNameTxtField.setText("");
				}
			} else if (c == _serviceNameRadioButton) {
				_sidTxtField.setEnabled(!_serviceNameRadioButton.isSelected());
				if (_serviceNameRadioButton.isSelected()) {
					_sidTxtField.setText("");
				}
			}

		}
	}

}

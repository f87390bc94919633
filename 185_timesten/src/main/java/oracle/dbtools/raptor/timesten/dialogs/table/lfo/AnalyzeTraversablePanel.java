/*
 * Shows a wizard page that summarizes the tables and analysis settings chosen earlier, then
 * analyzes each table against an Oracle database on a background worker when an action event
 * arrives. A forward entry reads ANALYSISPARAM and TABLES from the wizard context and renders them
 * as HTML. actionPerformed disables the wizard buttons, and analyze starts an AnalyzeTask under a
 * cancellable progress monitor. The task connects through TNS using the stored connection
 * properties, or through host, port and SID or service name typed into OracleDBDataPanel. It
 * prepares a PL/SQL block read from a resource, runs it once per table and stores the results on
 * each LoadTableRow. Progress travels as MESSAGE and DONE property changes, which propertyChange
 * forwards to the monitor; DONE also re-enables the first two wizard buttons.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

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

/**
 * Acts as its own ActionListener, which starts the analysis, and as the PropertyChangeListener of
 * each AnalyzeTask it creates.
 */
public class AnalyzeTraversablePanel extends DefaultTraversablePanel implements ActionListener,
		PropertyChangeListener {
	/**
	 * Read-only HTML pane that holds the summary built by displayInfo.
	 */
	private JTextPane _editor;
	/**
	 * Set by init so the layout is built only on the first entry to the page.
	 */
	private boolean initialized;
	/**
	 * Context of the latest entry to the page.
	 */
	private TraversableContext dataContext;
	/**
	 * Table names gathered by getTablesString; recreated on each forward entry so names do not
	 * pile up across visits.
	 */
	private List <String> tbls;
	/**
	 * Worker for the current run; the cancellation listener reads this field, so it always names
	 * the latest task.
	 */
	private AnalyzeTask task;
	/**
	 * Analysis settings taken from the context by displayInfo; the summary builders and
	 * getParamString read it, so displayInfo must run before an analysis starts.
	 */
	private AnalysisParam ap;
	/**
	 * Monitor for the current run; propertyChange writes to it, so analyze must create it before
	 * the task starts.
	 */
	private MessageIndeterminateProgressMonitor _progressMonitor;
	
    //Various strings used in threads
	//TableAnalysis plsql file name
	private static final String PLSQL_FILE = "tabanalyze.sql";
	
	//TNS property names
	private static final String ORCL_NET_TNS_ADMIN_PROP = "oracle.net.tns_admin";
	/**
	 * Thin driver URL prefix; followed by a TNS alias in initOracleConn, or by a host and port
	 * form in the fallback dialog.
	 */
	private static final String ORACLE_URL_PREFIX = "jdbc:oracle:thin:@";
	/**
	 * Property names fired by AnalyzeTask; propertyChange compares them by reference, which
	 * matches because the task fires these same constants.
	 */
	private static final String MESSAGE = "message";
	private static final String DONE = "done";

	@Override
	public void onEntry( TraversableContext dataContext2 ) {
		// Kept for later calls: displayInfo, actionPerformed, propertyChange and the task all read
		// dataContext rather than a parameter.
		dataContext = dataContext2;
		
		if (!initialized)
			init();
		
		// 1 is the forward traversal direction
		if (dataContext2.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
			// On a backward entry the existing summary is kept and the first two wizard buttons
			// are enabled.
			dataContext2.getWizardCallbacks().wizardEnableButtons(true, true, false);
		}
		else{
			
			// A forward entry resets the table list before displayInfo refills it. It leaves only
			// the first wizard button enabled until an analysis sends DONE.
			tbls = new ArrayList <String>();
			displayInfo();
			dataContext2.getWizardCallbacks().wizardEnableButtons(true, false, false);
		}
		
	}

	@Override
	public void onExit( TraversableContext context ) throws TraversalException {

	}

	@Override
	public Object getExitTransition() {
		return null;
	}

	/**
	 * Puts the editor in a scroll pane that fills the whole panel with a 10-pixel margin; the
	 * matching background makes the pane read as part of the page.
	 */
	private void init() {

		this.setLayout(new GridBagLayout());

		_editor = new JTextPane();
		_editor.setContentType("text/html");
		_editor.setEditable(false);
		_editor.setBackground(this.getBackground());
		
		this.add(
				new JScrollPane(_editor,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.BOTH, new Insets(10, 10, 10,
								10), 0, 0));
		
		initialized = true;
	}

	private void displayInfo(){
		
		// ap must be fetched first, since three of the four builders read it. The pieces join into
		// one HTML document because the table part opens the html and body tags and the parameter
		// part closes them.
		ap = (AnalysisParam) dataContext.get ("ANALYSISPARAM");
		
		String tmsg =  getTablesString();
		String amsg =  getTypeMappingString();
		String cmsg =  getCompressionString();
		String pmsg =  getAnalysisParamString();
		
		_editor.setText ( tmsg +amsg + cmsg + pmsg  );
		// Scrolls back to the top after the text is replaced.
		_editor.setCaretPosition(0);
		
	}

	@Override
	public void actionPerformed( ActionEvent event ) {
		// All wizard buttons stay disabled while the task runs; propertyChange re-enables them on
		// DONE.
		dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
		analyze ( );
	}
	
	
	/**
	 * Builds the table section and records each table name in tbls in the same order. For rows A
	 * and B it emits two indented dash lines, A then B, followed by a blank gap. An empty TABLES
	 * list yields just the heading, but the list itself must be present in the context.
	 */
	private String getTablesString(){
		List<LoadTableRow> rows;
		StringBuilder sb = new StringBuilder ("<html><body style=\"font-size:11pt\">&nbsp;" +
				"<b>Custom Type Mappping & Compression for tables:</b>" + 
				"<br><br>");
		
		List <LoadTableRow> o = (List <LoadTableRow>) dataContext.get("TABLES");
		rows = new ArrayList <LoadTableRow>();
		for ( LoadTableRow r : o ){	
			rows.add (r);
		}
		
		if (rows != null && rows.size() > 0){
			String tname = Common.getTableName(rows.get(0));
			tbls.add(tname);
			
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;"); 
			sb.append (tname);
			sb.append ("<br>"); 
			
			
			for (int i = 1; i < rows.size(); i++){								
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;"); 
				tname = Common.getTableName(rows.get(i));	
				tbls.add(tname);
				sb.append(tname);
				sb.append("<br>");
			}
		}
		
		sb.append ( "<br><br>"); 

		
	    return sb.toString();
	}
	
	/**
	 * Closing section with the bad-type handling text and the degree of parallelism; it ends the
	 * body and html tags, so it must be appended last.
	 */
	private String getAnalysisParamString(){

		StringBuilder sb = new StringBuilder ("&nbsp;<b>Analysis Parameters</b><br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
		sb.append(ap.getOnBadTypeStr());
		sb.append ( "<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Degree of Parallelism = ");
		sb.append(ap.getDegreeOfParallelismStr());
		sb.append("<br><br></body></html>");


	    return sb.toString();
	}
	
	/**
	 * Lists the chosen mapping for each Oracle source type, plus the padding factor and the inline
	 * column size limit, each on its own indented line.
	 */
	private String getTypeMappingString()
	{
		StringBuilder sb = new StringBuilder("&nbsp;<b>Type Mappping</b>");
		sb.append ("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Number------------------> ");
		sb.append(ap.getNumberMappingStr());
		sb.append ("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;VARCHAR2---------------> ");
		sb.append(ap.getVarchar2MappingStr());
		sb.append ("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Timestamp w/ Timezone---> ");
		sb.append(ap.getTimestampMappingStr());
		sb.append ("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;LOB---------------------> ");
		sb.append(ap.getLOBMappingStr());
		sb.append ("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Raw---------------------> ");
		sb.append(ap.getRawMappingStr());
		sb.append("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Padding Factor = ");
		sb.append(ap.getTypeMappingPaddingStr());
		sb.append("<br><br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Inline Columns Size Limit = ");
		sb.append(ap.getInlineLimitStr());
		sb.append ("<br><br>");
	    return sb.toString();
	}
	
	/**
	 * The three compression details appear only when getCompression is positive; with 0 or less,
	 * only the compression text is shown. For a factor of 30, the ratio line reads 30%.
	 */
	private String getCompressionString()
	{
		StringBuilder sb = new StringBuilder("&nbsp;<b>Compression</b>");
		sb.append ("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;");
		sb.append(ap.getCompressionStr());
		String padding_s = "";
		String factor_s = "";
		String rows_s = "";
		if (ap.getCompression() > 0){
			padding_s = ap.getCompressionPaddingStr();
			factor_s = ap.getCompressionFactorStr()+"%";
			rows_s = ap.getCompressionMinimumRowsStr();
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Padding Factor = ");
		
			sb.append(padding_s);
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Minimum Compression Ratio = ");
			sb.append(factor_s);
			sb.append("<br><br>&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;Minimum Number of Rows = ");
			sb.append(rows_s);
			
		}
	    sb.append ("<br><br>");

	    return sb.toString();
	}
	
	/**
	 * SwingWorker delivers these events on the event dispatch thread, so the monitor and the
	 * wizard buttons are updated there. Both message kinds go to the monitor's status line and its
	 * text area; only DONE re-enables the wizard's first two buttons.
	 */
	@Override
	public void propertyChange( PropertyChangeEvent event ) {
		
		String newValue = null;
		
		if (event.getPropertyName() == MESSAGE || event.getPropertyName() == DONE){
			newValue = (String)event.getNewValue ();
			_progressMonitor.updateMessage (newValue);
			_progressMonitor.updateTextArea (newValue + "\n");
			if (event.getPropertyName() == DONE){
				dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
			}
		}
		
	}
	
	private void analyze (){
		// A fresh monitor and task are made for each run. The cancellation listener cancels with
		// interruption, and the task checks its cancelled state between tables.
		_progressMonitor = new MessageIndeterminateProgressMonitor(
				Ide.getMainWindow(), Messages
						.getString("LoadTablesFromOracle.analysis"),
				Messages.getString("LoadTablesFromOracle.analyzingOraTables"),
				null);
		
		task = new AnalyzeTask ();
		task.addPropertyChangeListener(this);
		_progressMonitor.addCancellationListener( new ChangeListener(){
			@Override
			public void stateChanged( ChangeEvent e ) {
				task.cancel( true );
			}
		});
		// execute runs doInBackground on a worker thread and returns at once.
		task.execute();
	}

	/**
	 * Holds the Oracle connection and prepared call shared by initOracleConn, the dialog's OK
	 * handler, analyzeTable and freeResources.
	 */
	private class AnalyzeTask extends SwingWorker<Void, Void>{
		Connection oracleConn = null;
		OracleCallableStatement  oCallableStatement = null;
		
		//Initializes the connection to Oracle.
		private boolean initOracleConn() {
			// Looks up the connection's display name, then reads the service name, password and
			// user stored for it. The service name is used as a TNS alias, so ORCL becomes the URL
			// jdbc:oracle:thin:@orcl.
			String tconn = ((DBObject) dataContext.get("DBOBJECT")).getConnectionName();
			tconn = Connections.getDisplayName(tconn);

			X10ConnectionProperties insta1 = X10ConnectionProperties.getTheInstance();
			String oservicename = insta1.getProperty(tconn, "ORANETSERVICENAME");
			String opwd = insta1.getProperty(tconn, "sys2");
			String ouname = insta1.getProperty(tconn, "user");
			// Without an ORANETSERVICENAME property, ask for the Oracle details instead.
			if (oservicename == null)
				return showOracleInputDialog(ouname, opwd);
			oservicename = oservicename.toLowerCase();

			// TNS resolution needs oracle.net.tns_admin; when only the TNS_ADMIN environment
			// variable is set, its value is copied into that system property for the whole JVM.
			try
			{
			    //check if tnsadmin is set by looking for the System Property
				if(System.getProperty(ORCL_NET_TNS_ADMIN_PROP) == null)
				{
					//If not, check the environment variable
					String tns_location = System.getenv("TNS_ADMIN");
					
					//If tns admin location is not set in both location, give error.
					if(tns_location == null){
						// Thrown as SQLRecoverableException so the catch below sends the user to
						// the manual input dialog instead of ending the attempt.
						throw new SQLRecoverableException(
								Messages.getString("LoadTablesFromOracle.noTNSADMINNotSet"));
					}
					else{						
						//Else create a new property
						System.setProperty(ORCL_NET_TNS_ADMIN_PROP, tns_location);
					}
				}
				//If TNS present, create the connection
				oracleConn = DriverManager.getConnection(ORACLE_URL_PREFIX + oservicename,
						ouname, opwd);
				
				// The block is prepared once here and reused for every table.
				oCallableStatement = (OracleCallableStatement) 
						oracleConn.prepareCall(getAnonymousBlock());
			}
			catch(SQLRecoverableException e){
				// A recoverable SQL failure, including a missing TNS setting or a failed connect,
				// falls back to the dialog with the same user and password.
				return showOracleInputDialog(ouname, opwd);
			}
			catch(Exception e){
				// Other failures, such as an unreadable PL/SQL resource, are reported and end the
				// attempt with false.
				MessageDialog.error(null, e.getMessage(), Messages.getString("TimesTen.common.error"), null);
				return false;
			}
			
			return true;
		}
		
		//Asks the user for the Oracle host, port and SID or service name
		//when the TNS based connection cannot be made.
		private boolean showOracleInputDialog(final String oracleUser,
				final String oraclePwd){
			
			// Shows OracleDBDataPanel in a dialog whose mask gives only Cancel, plus a custom OK
			// button. OK disposes the dialog only after it connects and prepares the call; on
			// failure the dialog stays open. After runDialog returns, the result is false when the
			// dialog reports cancellation and true otherwise.
			final OracleDBDataPanel _panel = new OracleDBDataPanel();
			
			final JEWTDialog dialog =
					UIUtils.createPanelDialog(_panel,
							Messages.getString("LoadTablesFromOracle.oracleDBInfo"), null);
			dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
			
			JButton okButton = new JButton(StringUtils.stripMnemonic(
					Messages.getString("TimesTen.common.OKButton")));
			okButton.setMnemonic(
					StringUtils.getMnemonicKeyCode(
							Messages.getString("TimesTen.common.OKButton")));
			
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed( ActionEvent event ) {
					try{
						// Thin URL in host:port:name form, for example host "db1", port "1521" and
						// name "orcl" give jdbc:oracle:thin:@db1:1521:orcl; a service name gives
						// jdbc:oracle:thin:@//db1:1521/orcl.
						String url = _panel._serviceNameRadioButton.isSelected()
								? ORACLE_URL_PREFIX + "//" + _panel.getHost() + ":"
								+ _panel.getPort() + "/" + _panel.getSIDServiceName()
								: ORACLE_URL_PREFIX +
								_panel.getHost() + ":"
								+_panel.getPort() + ":"
								+_panel.getSIDServiceName();
						
						oracleConn = DriverManager.getConnection(url,
									oracleUser, 
									oraclePwd);
						
						oCallableStatement = (OracleCallableStatement) 
								oracleConn.prepareCall(getAnonymousBlock());
					}
					catch(Exception e){
						// A failed attempt releases whatever was opened and clears the connection,
						// leaving the dialog open for another try.
						freeResources();
						oracleConn = null;
						MessageDialog.error(null, e.getMessage(), 
								Messages.getString("TimesTen.common.error"),
								null);
						return;
					}
					
					// Closing without cancelling makes showOracleInputDialog return true.
					dialog.dispose();
				}
			});
			
			dialog.addCustomButton(okButton);
			
			dialog.setPreferredSize(new Dimension(300,250));
			dialog.runDialog();
			
			if(dialog.isCancelled()){
				return false;
			}
			return true;
		}
		
		//Get the PL/SQL block
		private String getAnonymousBlock() throws Exception{
			// Reads the PL/SQL resource relative to this class's package, line by line, with the
			// default charset. Lines are rejoined with newlines so the block keeps its line
			// structure.
			StringBuilder sb = new StringBuilder();
			
			InputStream inStream = 
					this.getClass().getResourceAsStream(PLSQL_FILE);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inStream));
			
			String line = null;
			
			try {
			while ( (line = reader.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}
			} finally {
				// Closing the reader in finally also closes the resource stream when a read fails.
				reader.close();
			}
			
			return sb.toString();
		}

		@Override
		protected Void doInBackground( ) throws Exception {
            // Shows the monitor before the connection is attempted.
            _progressMonitor.start();

            //Checks if can establish a connection to the Oracle
            if(!initOracleConn()){
            	// A failed connection cancels the worker; the loop then breaks before its first
            	// table, and done reports cancellation.
            	cancel (true);
            }
            
            // Each table is announced through MESSAGE before it is analyzed; a cancel from the
            // monitor takes effect between tables.
            for ( LoadTableRow r : 
            	(List <LoadTableRow>) dataContext.get("TABLES")){
             	if ( this.isCancelled() ) {
            		break;
            	}
             	firePropertyChange( MESSAGE, null, 
             			MessageFormat.format(Messages.getString("LoadTablesFromOracle.analyzingTable"),
             					Common.getOracleTableFromQuery(r.getSelectQuery())));
            	analyzeTable (r);
            }
			// Reached after the loop on both normal and cancelled runs, so the connection is
			// closed either way.
			freeResources( );

			return null;
		}
		
		@Override
		protected void done ( ){
			
			// done runs on the event dispatch thread after doInBackground ends or the task is
			// cancelled. It fires DONE with the completed or cancelled text and then closes the
			// monitor.
			String doneMessage = Messages.getString("LoadTablesFromOracle.analysisCompleted");
			if ( this.isCancelled() ) {
				doneMessage = Messages.getString("LoadTablesFromOracle.dtmcCancelled");
			}
			
			firePropertyChange( DONE, null, 
						doneMessage );			
			
			_progressMonitor.finish();
		}
		
		private void freeResources() {
			try{
				// Closes the statement before its connection.
				if(oCallableStatement != null){
					oCallableStatement.close();
				}
				if(oracleConn != null){
					oracleConn.close();
				}
			}
			catch (SQLException sqle){
				return;
			}
		}	
		
		/**
		 * Packs every analysis setting into one comma-separated key=value string for the block's
		 * third parameter. Keys come in a fixed order, with no trailing comma. For a degree of
		 * parallelism of 4, the second pair reads Parallel=4.
		 */
		private String getParamString (){
			
			StringBuilder sb = new StringBuilder ();
			
		    sb.append ( "OnBadType" ); 
            sb.append ( "=" );
            sb.append ( String.valueOf(ap.getOnBadType ()));
            sb.append ( "," );
            sb.append ( "Parallel" ); 
            sb.append ( "=" );
            sb.append (String.valueOf(ap.getDegreeOfParallelism ())  );
            sb.append ( "," );
            sb.append ( "NumMapping" );  
            sb.append ( "=" );
            sb.append ( String.valueOf(ap.getNumberMapping ()));
            sb.append ( "," );
            sb.append ( "VarMapping" );  
            sb.append ( "=" );
            sb.append (String.valueOf( ap.getVarchar2Mapping ()));
            sb.append ( "," );

            sb.append ( "RawMapping" );  
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getRawMapping ()) );
            sb.append ( "," );
            sb.append ( "LOBMapping" );  
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getLOBMapping ()) );
            sb.append ( "," );
            sb.append ( "TSTZMapping" );  
            sb.append ( "=" );
            sb.append (String.valueOf (ap.getTimestampMapping ()) );
            sb.append ( "," );
            sb.append ( "TMPadding" ); 
            sb.append ( "=" );
            sb.append ( String.valueOf(ap.getTypeMappingPadding ()) );
            sb.append ( "," );

            sb.append ( "Compression" ); 
            sb.append ( "=" );
            sb.append (String.valueOf (ap.getCompression ()) );
            sb.append ( "," );
            sb.append ( "CPadding" );  
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getCompressionPadding ()));
            sb.append ( "," );
            sb.append ( "CFactor" ); 
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getCompressionFactor ()));
            sb.append ( "," );
            sb.append ( "CMinRows" ); 
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getCompressionMinimumRows ()));
            sb.append ( "," );
            sb.append ( "InlineLimit" ); 
            sb.append ( "=" );
            sb.append ( String.valueOf (ap.getInlineLimit ()) );
			
		
		    return sb.toString();
		}
		
		private void analyzeTable(LoadTableRow r){
			// Skipped when no call was prepared, leaving the row unchanged.
			if (oCallableStatement != null){
				try{
					// Inputs are the Oracle owner, the table name taken from the row's select
					// query, and the packed settings.
					oCallableStatement.setString(1, r.getOracleUser());
					oCallableStatement.setString (2, Common.getOracleTableFromQuery(r.getSelectQuery()));
					oCallableStatement.setString (3, getParamString());
					
					// Outputs are status, report, error message, warning count and warnings, and
					// DDL count and DDL statements. Each of the two index tables holds at most
					// 1000 entries of up to 512 characters.
					oCallableStatement.registerOutParameter (4, Types.INTEGER);
					oCallableStatement.registerOutParameter (5, Types.VARCHAR);
					oCallableStatement.registerOutParameter (6, Types.VARCHAR);
					oCallableStatement.registerOutParameter (7, Types.INTEGER);
					oCallableStatement.registerIndexTableOutParameter (8, 1000, Types.VARCHAR, 512);
					oCallableStatement.registerOutParameter (9, Types.INTEGER);
					oCallableStatement.registerIndexTableOutParameter (10, 1000, Types.VARCHAR, 512);
					oCallableStatement.execute();
					
					int status = oCallableStatement.getInt (4);
					String report = oCallableStatement.getString (5);
					String errmesg = oCallableStatement.getString (6);
					int w_cnt = oCallableStatement.getInt (7);
					String [] warnings = null;
					// The index tables are read only when their counts are positive; otherwise
					// warnings or ddls stay null in AnalysisData.
					if (w_cnt > 0){
						warnings = (String []) 
								oCallableStatement.getPlsqlIndexTable(8);
					}
					int d_cnt = oCallableStatement.getInt (9);
					String [] ddls = null;
					if (d_cnt > 0){
						ddls = (String []) 
								oCallableStatement.getPlsqlIndexTable(10);
					}
					
					AnalysisData ad = new AnalysisData (
							status, report, errmesg, w_cnt, warnings, d_cnt, ddls);
					
					// Results are stored on the row before setAnalysisDDL is given the current
					// settings.
					r.setAnalysisData ( ad );
					r.setAnalysisDDL (ap);
					
				}
				catch (SQLException e) {
					// An SQL failure for one table is kept as that row's log, and the loop moves
					// on to the next table.
					r.setAnalysisLog(e.getMessage());
				}
			}
			
		}
	}
	
	/**
	 * Form for the manual Oracle connection: host, port, and either a SID or a service name chosen
	 * with two grouped radio buttons.
	 */
	static class OracleDBDataPanel extends JPanel 
           implements ItemListener {


       JLabel _hostLabel;
       JLabel _portLabel;

       private JRadioButton _sidRadioButton;
       private JRadioButton _serviceNameRadioButton;
       private ButtonGroup _group1;

       JTextField _hostTxtField;
       JTextField _portTxtField;
       JTextField _sidTxtField;
       JTextField _serviceNameTxtField;

       public OracleDBDataPanel()
       {
           init();
       }

       private void init()
       {
           this.setLayout(new GridBagLayout());
           this.setBorder(BorderFactory.createTitledBorder(
                       Messages.getString("LoadTablesFromOracle.oracleDBInfo")));

           _hostTxtField = new JTextField();
           _portTxtField = new JTextField();
           _sidTxtField = new JTextField();
           _serviceNameTxtField = new JTextField();

           _hostLabel = new JLabel( 
        		   Messages.getString("LoadTablesFromOracle.hostnameLabel"));
           _hostLabel.setLabelFor(_hostTxtField);

           _portLabel = new JLabel( 
        		   Messages.getString("LoadTablesFromOracle.portLabel"));
           _portLabel.setLabelFor(_portTxtField);

           _sidRadioButton = new JRadioButton("SID:");
           _sidRadioButton.addItemListener(this);
           _serviceNameRadioButton = new JRadioButton(
        		   Messages.getString("LoadTablesFromOracle.serviceNameLabel"));
           _serviceNameRadioButton.addItemListener(this);
           // Grouping makes the radio buttons exclusive; neither starts selected, so both text
           // fields start enabled.
           _group1 = new ButtonGroup();
           _group1.add(_sidRadioButton);
           _group1.add(_serviceNameRadioButton);

           this.add(_hostLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,
                   GridBagConstraints.FIRST_LINE_START,
                   GridBagConstraints.NONE,
                   new Insets(5,5,5,5),0,0));
           this.add(_hostTxtField,new GridBagConstraints(1,0,1,1,1.0,0.0,
                   GridBagConstraints.LINE_START,
                   GridBagConstraints.HORIZONTAL,
                   new Insets(5,5,5,5),0,0));
           this.add(_portLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,
                   GridBagConstraints.FIRST_LINE_START,
                   GridBagConstraints.NONE,
                   new Insets(5,5,5,5),0,0));
           this.add(_portTxtField,new GridBagConstraints(1,1,1,1,1.0,0.0,
                   GridBagConstraints.LINE_START,
                   GridBagConstraints.HORIZONTAL,
                   new Insets(5,5,5,5),0,0));
           this.add(_sidRadioButton,new GridBagConstraints(0,2,1,1,0.0,0.0,
                   GridBagConstraints.FIRST_LINE_START,
                   GridBagConstraints.NONE,
                   new Insets(5,5,5,5),0,0));
           this.add(_sidTxtField,new GridBagConstraints(1,2,1,1,1.0,0.0,
                   GridBagConstraints.LINE_START,
                   GridBagConstraints.HORIZONTAL,
                   new Insets(5,5,5,5),0,0));
           this.add(_serviceNameRadioButton,new GridBagConstraints(0,3,1,1,0.0,0.0,
                   GridBagConstraints.FIRST_LINE_START,
                   GridBagConstraints.NONE,
                   new Insets(5,5,5,5),0,0));
           this.add(_serviceNameTxtField,new GridBagConstraints(1,3,1,1,1.0,0.0,
                   GridBagConstraints.LINE_START,
                   GridBagConstraints.HORIZONTAL,
                   new Insets(5,5,5,5),0,0));
           
       }
       public String getHost()
       {
    	   return _hostTxtField.getText().trim();
       }
       public String getPort()
       {
    	   return _portTxtField.getText().trim();
       }
       /**
        * Returns the SID field only when SID is selected, and otherwise the service name field,
        * which also covers the state where neither button is selected. In that state the dialog
        * builds the SID-style URL with the service name text.
        */
       public String getSIDServiceName()
       {
    	   return _sidRadioButton.isSelected() ?
    			   _sidTxtField.getText().trim() : _serviceNameTxtField.getText().trim();
       }

       @Override
       public void itemStateChanged(ItemEvent e) {
           // Selecting one option disables and clears the other field; deselecting it enables the
           // other field again.
           if (e.getSource() == _sidRadioButton)
           {
               _serviceNameTxtField.setEnabled(!_sidRadioButton.isSelected());
               if(_sidRadioButton.isSelected())
               {
            	   _serviceNameTxtField.setText("");
               }
           }
           else if(e.getSource() == _serviceNameRadioButton)
           {
               _sidTxtField.setEnabled(! _serviceNameRadioButton.isSelected());
               if(_serviceNameRadioButton.isSelected())
               {
            	   _sidTxtField.setText("");
               }
           }
       }
	}

}

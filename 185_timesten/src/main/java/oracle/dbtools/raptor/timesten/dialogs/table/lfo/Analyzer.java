/*
 * Runs a table analysis against an Oracle database and turns each result into a LoadTableRow for a
 * TimesTen load. The first getTable call opens a JDBC connection, either through a configured net
 * service name resolved with TNS_ADMIN or through a host, port and SID or service name dialog, and
 * prepares one callable statement from a bundled PL/SQL resource. Every later getTable call reuses
 * that statement: analyzeTable binds the owner, table and a packed parameter string, then reads
 * the output values into AnalysisData. setAnalysisParameters must run before getTable, because the
 * parameter string and the DDL step read those parameters. Parameters and results are appended to
 * one log file, and freeResources closes the statement and connection.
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
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringJoiner;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.net.URLFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleCallableStatement;

public class Analyzer {
    /**
     * Assigned either by initOracleConn or by the dialog's OK listener, and shared by every later
     * analysis.
     */
    private Connection oracleConn = null;
    /**
     * Prepared once per connection; analyzeTable silently does nothing while this is null.
     */
    private OracleCallableStatement oCallableStatement;
	private DBObject _dbObject;
	private AnalysisParam parameters;
	/**
	 * Stays false after a failed or cancelled setup, so the next getTable call tries to connect
	 * again.
	 */
	private boolean initializedOraConn;
	/**
	 * Both save methods open this path in append mode, so the file keeps growing across runs and
	 * parameter changes.
	 */
	private String analysisLogFile;
    private final static String EXT_ID = "oracle.sqldeveloper.timesten";
	private final static String LOG_FILENAME = "lfo_analysis.res";
	private final static String PLSQL_FILE = "tabanalyze.sql";
	private final static String ORCL_NET_TNS_ADMIN_PROP = "oracle.net.tns_admin";
    private final static String ORACLE_URL_PREFIX = "jdbc:oracle:thin:@";
    /**
     * The #HOST#, #PORT# and #SID# markers are replaced with the dialog's values in the OK
     * listener to form a full connect descriptor.
     */
    private final static String TNS_ENTRY_SID =
    	"(DESCRIPTION=" + 
          "(ADDRESS=(PROTOCOL=tcp)" +
  		  "(HOST=#HOST#)" +
  		  "(PORT=#PORT#)" +
  		")" +
        "(CONNECT_DATA=" +
  		"(SID=#SID#)" +
  		")" + 
  		") ";
    private final static String TNS_ENTRY_SERVICE_NAME = 
    	"(DESCRIPTION=" + 
          "(ADDRESS=(PROTOCOL=tcp)" +
  		  "(HOST=#HOST#)" +
  		  "(PORT=#PORT#)" +
  		")" +
        "(CONNECT_DATA=" +
  		"(SERVICE_NAME=#SERVICE_NAME#)" +
  		")" + 
  		") ";
    private static Logger _logger = Logger.getLogger(Analyzer.class.getPackage().getName());
	
	public Analyzer(DBObject dbObject) {
		_dbObject = dbObject;
		// The log sits in this extension's system directory; only the file path part of the URL is
		// kept for FileWriter.
		URL fileUrl = URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(EXT_ID), LOG_FILENAME);
		analysisLogFile = fileUrl.getFile();
	}
	
	/**
	 * Writes the parameter block to the log immediately, before any table is analyzed, so each
	 * later result section follows the settings that produced it.
	 */
	public void setAnalysisParameters(AnalysisParam parameters) {
		this.parameters = parameters;
		saveAnalysisParameters();		
	}
	
	/**
	 * Returns null when no connection can be set up, or when the analysis returns no column data
	 * (after telling the user the table was skipped).
	 */
	public LoadTableRow getTable(String oracleSchema, String oracleTable, String query, String oracleUser) {
		LoadTableRow table = null;
		
		if (!initializedOraConn) {
			initOracleConn();
		}
		
		// The second check catches a failed or cancelled setup from the call just above.
		if (!initializedOraConn) {
			return table;
		}
		
		table = new LoadTableRow(oracleSchema, oracleTable, query, "");
		table.setOracleUser(oracleUser);
		
		// analyze the table
		analyzeTable(table);
		
		// get columns
		AnalysisData.ColumnData[] columns = table.getAnalysisData().getColumnData();
		StringJoiner joiner = new StringJoiner(", ");
		if (columns != null) {
			for (AnalysisData.ColumnData col : columns) {
				// A skipped flag of "N" (any case) keeps the column; any other value marks it
				// skipped.
				if (col.getSkipped().equalsIgnoreCase("N")) {
					joiner.add(col.getColumnName());
					table.setColumnSkipped(col.getColumnName(), false);
				} else {
					table.setColumnSkipped(col.getColumnName(), true);
					table.setHasSkippedColumns(true);
				}
			}
		} else {
			MessageDialog.information(Ide.getMainWindow(), 
							 		  MessageFormat.format(Messages.getString("LoadTablesFromOracle.skippedTable"), oracleTable,  table.getAnalysisData().getWarningStr()), 
							 		  Messages.getString("LoadTablesFromOracle.loadTablesTitle"), null);
			return null;
		}
		
		if (table.hasSkippedColumns()) {
			// For example, "select * from emp" with kept columns A and B becomes "select A, B from
			// emp". The regex only matches "select *" at the very start (any case), so other query
			// shapes pass through unchanged, and quoteReplacement stops "$" or "\" in column names
			// being read as group references.
			String sel = query.replaceAll("(?i)^(select)\\s+\\*","$1 " + Matcher.quoteReplacement(joiner.toString()));
			table.setSelectQuery(sel);
		}			
		
		return table;
	}
	
	/**
	 * Reads the Oracle user, password and net service name stored for this TimesTen connection,
	 * and falls back to the input dialog when there is no service name or when connecting fails
	 * recoverably.
	 */
	private void initOracleConn() {
		String ttConnectionName = Connections.getDisplayName(_dbObject.getConnectionName());
        String oracleNetService;
		
		X10ConnectionProperties instance = X10ConnectionProperties.getTheInstance();

		oracleNetService = instance.getProperty(ttConnectionName, "ORANETSERVICENAME");
		String oracleSys2Pwd = instance.getProperty(ttConnectionName, "sys2");
		String oracleUser = instance.getProperty(ttConnectionName, "user");
		// Without an ORANETSERVICENAME property, ask for the Oracle details instead.
		if (oracleNetService == null) {
			initializedOraConn = showOracleInputDialog(oracleUser, oracleSys2Pwd);
			return;
		}
		// The lowercased name is appended directly to the thin URL as a TNS alias.
		oracleNetService = oracleNetService.toLowerCase();
		
		try {
			// The thin driver looks up TNS aliases through this system property, so it is copied
			// once from the TNS_ADMIN environment variable if not already set. When neither is
			// set, the recoverable exception sends the user to the dialog instead.
			if (System.getProperty(ORCL_NET_TNS_ADMIN_PROP) == null) {
				String tns_admin = System.getenv("TNS_ADMIN");
				if (tns_admin == null) {
					throw new SQLRecoverableException(Messages.getString("LoadTablesFromOracle.noTNSADMINNotSet"));
				} else {
					System.setProperty(ORCL_NET_TNS_ADMIN_PROP, tns_admin);
				}
			}
			
			oracleConn = DriverManager.getConnection(ORACLE_URL_PREFIX + oracleNetService, oracleUser, oracleSys2Pwd);
			try {
				oCallableStatement = (OracleCallableStatement)oracleConn.prepareCall(getAnonymousBlock());
			} catch (Exception prepEx) {
				// If preparing the statement fails, the connection is closed and cleared so no
				// half-set-up state remains. The exception is then rethrown so the outer catches
				// decide between the dialog and an error message.
				Connection failedConn = oracleConn;
				oracleConn = null;
				try {
					failedConn.close();
				} catch (SQLException closeEx) {
					// ignore
				}
				throw prepEx;
			}
			initializedOraConn = true;
			
		} catch (SQLRecoverableException e) {
	        // Covers both a missing TNS_ADMIN and recoverable connect failures; the dialog's
	        // result becomes the new connection state.
	        initializedOraConn = showOracleInputDialog(oracleUser, oracleSys2Pwd);
		} catch (Exception e) {
			// Any other failure is shown to the user and leaves the flag false, so a later
			// getTable call retries.
			MessageDialog.error(null, e.getMessage(), Messages.getString("TimesTen.common.error"), null);
			initializedOraConn = false;
		}		
	}
	
	/**
	 * Returns true unless the dialog was cancelled. The custom OK button connects first and only
	 * closes the dialog on success, so a failed attempt leaves the dialog open for corrections.
	 */
	private boolean showOracleInputDialog(String oracleUser, String oracleSys2Pwd) {
		OracleDBDataPanel _panel = new OracleDBDataPanel();
		JEWTDialog dialog = UIUtils.createPanelDialog(_panel, Messages.getString("LoadTablesFromOracle.oracleDBInfo"), null);
		// Only Cancel is kept as a standard button; OK is added below so it can refuse to close on
		// a connect error.
		dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);

		// custom OK button that opens the connection before closing the dialog
		JButton ok = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
		ok.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// With host h, port p and SID s the URL becomes
					// "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=h)(PORT=p))(CONNECT_DATA=(SID=s)))
					// "; the service-name branch uses SERVICE_NAME instead of SID.
					String url = _panel.isSIDSelected() ? 
								 ORACLE_URL_PREFIX + TNS_ENTRY_SID.replace("#HOST#", _panel.getHost()).
								 								   replace("#PORT#", _panel.getPort()).
								 								   replace("#SID#", _panel.getService()) :
									ORACLE_URL_PREFIX + TNS_ENTRY_SERVICE_NAME.replace("#HOST#", _panel.getHost()).
									                                           replace("#PORT#", _panel.getPort()).
									                                           replace("#SERVICE_NAME#", _panel.getService());
					oracleConn = DriverManager.getConnection(url, oracleUser, oracleSys2Pwd);
					oCallableStatement = (OracleCallableStatement)oracleConn.prepareCall(getAnonymousBlock());
				} catch (Exception ex) {
					// Closes whatever this or an earlier attempt opened before reporting the
					// error; the dialog stays open.
					freeResources();
					oracleConn = null;
					MessageDialog.error(null, ex.getMessage(), Messages.getString("TimesTen.common.error"), null);
					return;
				}
				dialog.dispose();
			}
		});
        
        dialog.addCustomButton(ok);
        dialog.setPreferredSize(new Dimension(300, 250));
    	dialog.runDialog();

    	// Only an explicit cancel counts as failure; a close through the OK button means the
    	// connection and statement were set up.
    	if (dialog.isCancelled()) {
    		return false;
    	} else {
    		return true;
    	}
	}
	
	/**
	 * Loads the PL/SQL block from a resource next to this class, reading it line by line with the
	 * platform charset and joining the lines with "\n". The try-with-resources closes the reader
	 * and the stream under it.
	 */
	private String getAnonymousBlock() throws Exception {
		StringBuilder sb = new StringBuilder();
		
		InputStream is = getClass().getResourceAsStream(PLSQL_FILE);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	

	/**
	 * Closes the statement before the connection it belongs to; close errors are ignored.
	 */
	public void freeResources() {
		try {
			if (oCallableStatement != null) {
				oCallableStatement.close();
			}
			if (oracleConn != null) {
				oracleConn.close();
			}
		} catch (SQLException e) {
			// ignore
		}
	}
	
	/**
	 * Packs every option into one comma-separated key=value string, for example
	 * "OnBadType=0,NumMapping=1,...,InlineLimit=100". The string is bound as the third input, with
	 * no trailing comma, and uses the same keys and order as saveAnalysisParameters.
	 */
	private String getParamString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("OnBadType"); sb.append("="); sb.append(String.valueOf(parameters.getOnBadType()));sb.append(",");
		sb.append("NumMapping"); sb.append("="); sb.append(String.valueOf(parameters.getNumberMapping()));sb.append(",");
		sb.append("VarMapping"); sb.append("="); sb.append(String.valueOf(parameters.getVarchar2Mapping()));sb.append(",");
		sb.append("RawMapping"); sb.append("="); sb.append(String.valueOf(parameters.getRawMapping()));sb.append(",");
		sb.append("LOBMapping"); sb.append("="); sb.append(String.valueOf(parameters.getLOBMapping()));sb.append(",");
		sb.append("TSTZMapping"); sb.append("="); sb.append(String.valueOf(parameters.getTimestampMapping()));sb.append(",");
		sb.append("TMPadding"); sb.append("="); sb.append(String.valueOf(parameters.getTypeMappingPadding()));sb.append(",");
		sb.append("Compression"); sb.append("="); sb.append(String.valueOf(parameters.getCompression()));sb.append(",");
		sb.append("CPadding"); sb.append("="); sb.append(String.valueOf(parameters.getCompressionPadding()));sb.append(",");
		sb.append("CFactor"); sb.append("="); sb.append(String.valueOf(parameters.getCompressionFactor()));sb.append(",");
		sb.append("CMinRows"); sb.append("="); sb.append(String.valueOf(parameters.getCompressionMinimumRows()));sb.append(",");
		sb.append("InlineLimit"); sb.append("="); sb.append(String.valueOf(parameters.getInlineLimit()));
		
		return sb.toString();
	}

	/**
	 * Positions 1 to 3 are inputs and 4 to 10 are outputs. Positions 8 and 10 are PL/SQL index-by
	 * tables holding at most 1000 VARCHAR entries of up to 512 characters each, with their entry
	 * counts returned in 7 and 9. On a SQLException, only the message is stored as the table's log
	 * and no AnalysisData is set.
	 */
	private void analyzeTable(LoadTableRow table) {
		
		AnalysisData analysisData;
		if (oCallableStatement != null){
			try {
				oCallableStatement.setString(1, table.getOracleUser());
				// The table name passed to the block is taken from the select query, not from the
				// oracleTable argument of getTable.
				oCallableStatement.setString(2, Common.getOracleTableFromQuery(table.getSelectQuery()));
				oCallableStatement.setString(3, getParamString());
				oCallableStatement.registerOutParameter(4, Types.INTEGER);
		        oCallableStatement.registerOutParameter(5, Types.VARCHAR);
		        oCallableStatement.registerOutParameter(6, Types.VARCHAR);
		        oCallableStatement.registerOutParameter(7, Types.INTEGER);
		        oCallableStatement.registerIndexTableOutParameter(8, 1000, Types.VARCHAR, 512);
		        oCallableStatement.registerOutParameter(9, Types.INTEGER);
		        oCallableStatement.registerIndexTableOutParameter(10, 1000, Types.VARCHAR, 512);
	            
		        oCallableStatement.execute();
		        int oracleResCode = oCallableStatement.getInt(4);
		        String oracleResTableInfo = oCallableStatement.getString(5);
		        String oracleResWarning = oCallableStatement.getString(6);
		        int oracleResColumnDataCount = oCallableStatement.getInt(7);
		        String[] oracleResColumnData = null;
		        // The array is fetched only for a positive count and is otherwise left null for
		        // AnalysisData to handle.
		        if (oracleResColumnDataCount > 0) {
		        	 oracleResColumnData = (String[])oCallableStatement.getPlsqlIndexTable(8);
		        }
		        int oracleResSkColumnDataCount = oCallableStatement.getInt(9);
		        String[] oracleResSkColumnData = null;
		        if (oracleResSkColumnDataCount > 0) {
		        	oracleResSkColumnData = (String[])oCallableStatement.getPlsqlIndexTable(10);
		        }
		        
		        analysisData = new AnalysisData(oracleResCode, oracleResTableInfo, oracleResWarning, 
		        								oracleResColumnDataCount, oracleResColumnData, oracleResSkColumnDataCount, 
		        								oracleResSkColumnData);
		        // Analysis data must be set before the DDL and save steps, since both read it back
		        // from the table row.
		        table.setAnalysisData(analysisData);
		        
		        // update DDL
		        table.setAnalysisDDL(parameters);
		        
		        //save results
		        saveAnalysisResults(table);
		        
			} catch (SQLException e) {
				table.setAnalysisLog(e.getMessage());
			}
		} 
	}

	/**
	 * Appends a header, one key=value line per option and a blank line. Any I/O error is only
	 * logged as a warning, so the analysis still goes ahead.
	 */
	private void saveAnalysisParameters() {
		
		try {
			FileWriter fileWriter = new FileWriter(analysisLogFile, true);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			PrintWriter writer = new PrintWriter(bufferedWriter);
			
			writer.println(getFileHeader('#'));
			writer.print("OnBadType"); writer.print("="); writer.println(String.valueOf(parameters.getOnBadType()));
			writer.print("NumMapping"); writer.print("="); writer.println(String.valueOf(parameters.getNumberMapping()));
			writer.print("VarMapping"); writer.print("="); writer.println(String.valueOf(parameters.getVarchar2Mapping()));
			writer.print("RawMapping"); writer.print("="); writer.println(String.valueOf(parameters.getRawMapping()));
			writer.print("LOBMapping"); writer.print("="); writer.println(String.valueOf(parameters.getLOBMapping()));
			writer.print("TSTZMapping"); writer.print("="); writer.println(String.valueOf(parameters.getTimestampMapping()));
			writer.print("TMPadding"); writer.print("="); writer.println(String.valueOf(parameters.getTypeMappingPadding()));
			writer.print("Compression"); writer.print("="); writer.println(String.valueOf(parameters.getCompression()));
			writer.print("CPadding"); writer.print("="); writer.println(String.valueOf(parameters.getCompressionPadding()));
			writer.print("CFactor"); writer.print("="); writer.println(String.valueOf(parameters.getCompressionFactor()));
			writer.print("CMinRows"); writer.print("="); writer.println(String.valueOf(parameters.getCompressionMinimumRows()));
			writer.print("InlineLimit"); writer.print("="); writer.println(String.valueOf(parameters.getInlineLimit()));
			writer.println();
			writer.close();
		} catch (Exception e) {
			_logger.warning(MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), analysisLogFile) + "\n" + e.getMessage());
		
		}
	}
	
	/**
	 * Builds three lines: 80 copies of the comment character, then that character twice followed
	 * by the IDE version and the current time in yyyy/MM/dd HH:mm:ss format, then another 80. Each
	 * line ends in "\n", so the caller's println adds a blank line after the header.
	 */
	private String getFileHeader(char comment) {
		StringBuilder sb = new StringBuilder();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		
		for (int i = 0; i < 80; i++) sb.append(comment);
		sb.append("\n");
		sb.append(comment); sb.append(comment);
		sb.append(" Generated by SQL Developer "); sb.append(String.valueOf(Ide.getVersion()));
		sb.append(" - "); sb.append(sdf.format(calendar.getTime()));
		sb.append("\n");
		for (int i = 0; i < 80; i++) sb.append(comment);
		sb.append("\n");
		
		return sb.toString();
	}

	/**
	 * Appends a "#### owner.table ####" heading, the table info and the column data, separated by
	 * blank lines. When there is no analysis data, only the leading blank line is written.
	 */
	private void saveAnalysisResults(LoadTableRow table) {
		
		try {
			FileWriter fileWriter = new FileWriter(analysisLogFile, true);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			PrintWriter writer = new PrintWriter(bufferedWriter);
			
			writer.println();
			if (table.getAnalysisData() != null) {
				writer.println("#### " + table.getOracleUser() + "." + Common.getOracleTableFromQuery(table.getSelectQuery()) + " ####"); 
				writer.println(table.getAnalysisData().getTableInfo().toString());
				writer.println();
				writer.println(table.getAnalysisData().getColumnDataStr());
				writer.println();
			}
			writer.close();
		} catch (Exception e) {
			_logger.warning(MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), analysisLogFile) + "\n"+ e.getMessage());
		
		}
	}
	
	
	/**
	 * Form for host, port, and either a SID or a service name. Two grouped radio buttons pick the
	 * connection kind; the item listener keeps only the matching text field enabled and clears the
	 * other one.
	 */
	static class OracleDBDataPanel extends JPanel
	implements ItemListener
	{
		private static final long serialVersionUID = 1L;
		private JLabel _hostLabel;
	    private JLabel _portLabel;
	    private JRadioButton _sidRadioButton;
	    private JRadioButton _serviceNameRadioButton;
	    private ButtonGroup _group1;
	    private JTextField _hostTxtField;
	    private JTextField _portTxtField;
	    private JTextField _sidTxtField;
	    private JTextField _serviceNameTxtField;
	      
		public OracleDBDataPanel() {
			super();
			init();
		}
		
	    private void init() {
	        // Setup layout.
	    	setLayout(new GridBagLayout());
	    	setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.oracleDBInfo")));

	        // Fields.
	        _hostTxtField = new JTextField();
	        _portTxtField = new JTextField();
	        _sidTxtField = new JTextField();
	        _serviceNameTxtField = new JTextField();
	        
	        // Labels.
	        _hostLabel = new JLabel(Messages.getString("LoadTablesFromOracle.hostnameLabel"));
	        _hostLabel.setLabelFor(_hostTxtField);
	        
	        _portLabel = new JLabel(Messages.getString("LoadTablesFromOracle.portLabel"));
	        _portLabel.setLabelFor(_portTxtField);
	        
	        // Radio
	        _sidRadioButton = new JRadioButton("SID:");
	        _sidRadioButton.addItemListener(this);
	        _serviceNameRadioButton = new JRadioButton(Messages.getString("LoadTablesFromOracle.serviceNameLabel"));
	        _serviceNameRadioButton.addItemListener(this);
	        
	        // Selecting after the listeners are attached fires itemStateChanged, which disables
	        // the service name field from the start.
	        _sidRadioButton.setSelected(true);
	        
	        _group1 = new ButtonGroup();
	        _group1.add(_sidRadioButton);
	        _group1.add(_serviceNameRadioButton);
	        
	        
	        // Add everything.
	        // Row0
	    	this.add(_hostLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	
	    	// Text fields in column 1 have weightx 1.0, so they take all extra width while the
	    	// labels keep their natural size.
	    	this.add(_hostTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
	                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	                new Insets(5, 5, 5, 5), 0, 0));    	
	    	// Row1
	    	this.add(_portLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
	                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	
	    	this.add(_portTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
	                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	// Row2
	    	this.add(_sidRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
	                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	
	    	this.add(_sidTxtField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
	                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	// Row3
	    	this.add(_serviceNameRadioButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
	                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	
	    	this.add(_serviceNameTxtField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
	                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	                new Insets(5, 5, 5, 5), 0, 0));
	    	
		}
	    
		public String getHost() {
			return _hostTxtField.getText().trim();
		}
		
		public String getPort() {
			return _portTxtField.getText().trim();
		}
		
		public boolean isSIDSelected() {
			return _sidRadioButton.isSelected();
		}
		
		/**
		 * Returns whichever field matches the selected button, so the caller can use one
		 * placeholder value for both URL forms.
		 */
		public String getService() {
			return _sidRadioButton.isSelected() ? _sidTxtField.getText().trim() : _serviceNameTxtField.getText().trim();
		}		
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Each switch fires two events, one deselect and one select. Moving to service name
			// first re-enables the service field through the SID button's event, then disables and
			// clears the SID field through the other button's event.
			if (e.getSource() == _sidRadioButton) {
				_serviceNameTxtField.setEnabled(!_sidRadioButton.isSelected());
				if (_sidRadioButton.isSelected()) {
					_serviceNameTxtField.setText("");
				}
			} else if (e.getSource() == _serviceNameRadioButton) {
				_sidTxtField.setEnabled(!_serviceNameRadioButton.isSelected());
				if (_serviceNameRadioButton.isSelected()) {
					_sidTxtField.setText("");
				}
			}
			
		}
	}
}

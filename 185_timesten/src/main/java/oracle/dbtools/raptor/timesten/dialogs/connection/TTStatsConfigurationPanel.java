/*
 * Builds an editable form of TT_STATS configuration parameters and turns the edited values into
 * SET_CONFIG calls. initModel first registers the known integer parameters. It then starts a
 * worker that, off the event thread, locks the connection, calls TT_STATS.GET_CONFIG, and reads
 * the returned text rows through driver methods found by reflection, storing each parameter's
 * initial value. The worker's done() then creates a labelled field per parameter on the event
 * thread. validateValues and getSql work only on parameters whose fields done() has created, so
 * they depend on that step having finished.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public class TTStatsConfigurationPanel extends DialogBase{
	/**
	 * The map gives lookup by name, and the list keeps display order: known parameters first, then
	 * any new ones the database reports.
	 */
	private Map<String, ParameterInfo> _parameterMap;
	private List<ParameterInfo> _parameterList;
	//need connection for getting warning from prepare call
	private Connection _conn;
	//get statistic parm info from TT_STATS
	private static final String _getConfigSQL = "DECLARE " +
			  "currentConfig tt_stats.report_table; " + //@todo depending on a variable name is kind of silly, but the pattern is spread through TT
			  "BEGIN " +
			  "TT_STATS.GET_CONFIG(params=>:currentConfig); " +
			  "END;";
	
	
	
	  // call: TT_STATS.SET_CONFIG ('MAX_SNAPSHOT_RETENTION_SIZE', '22222');  
	private static final String _updateConfigSQL = "call TT_STATS.SET_CONFIG(:param, :value); ";
	/**
	 * Driver-specific methods looked up on the statement's class and kept for reuse.
	 */
	private Method _registerIndexTableOutParameterMethod;
	private Method _getPlsqlIndexTableMethod;
	private NumberFormat _myIntegerFieldFormat;
	
	/**
	 * One parameter: database name, optional display name, initial value from TT_STATS, and the
	 * label and field made in done(). A _valueType of 0, the default for parameters added from the
	 * database, means free text.
	 */
	private class ParameterInfo {
		private static final int INTEGER = 1;
		private String _name;
		private String _humanReadableName;
		private JLabel _label;
		private JFormattedTextField _textField;
		private String _initialValue;
		private int _valueType;
	}
	
	private static Logger _logger = Logger.getLogger(TTStatsConfigurationPanel.class.getPackage().getName());
	
    protected TTStatsConfigurationPanel( DBObject dbObject) {
		super(dbObject, null, "TTStatsConfigurationPanel");
	}
	
    private void  initKnownParameterInfo  (  ) {
    	// Pattern "0" formats without grouping separators, so 1000 shows as 1000 rather than
    	// 1,000, which keeps the text readable by Integer.parseInt in validateValues.
    	_myIntegerFieldFormat = new DecimalFormat("0");
    	_parameterMap = new HashMap<String, ParameterInfo>(16);
    	_parameterList = new ArrayList<ParameterInfo>(16);
    	//maximum snapshot count
    	ParameterInfo p = new ParameterInfo();
    	p._name = "MAX_SNAPSHOT_COUNT";
    	p._humanReadableName = Messages.getString("TimesTenStatistics.maximumSnapshotCount");
    	p._valueType = ParameterInfo.INTEGER;
    	_parameterList.add(p);
    	_parameterMap.put(p._name, p);
    	//maximum snapshot retention size
    	p = new ParameterInfo();
    	p._name = "MAX_SNAPSHOT_RETENTION_SIZE";
    	p._humanReadableName = Messages.getString("TimesTenStatistics.maximumSnapshotRetentionSize");
    	p._valueType = ParameterInfo.INTEGER;
    	_parameterList.add(p);
    	_parameterMap.put(p._name, p);
    	
    }
    
    @Override
	public boolean validateValues() {
    	//TODO more validation!
    	for(ParameterInfo p : _parameterList) {
    	    // validation of integer values types
    		if (p._valueType == ParameterInfo.INTEGER) {
    			try {
    				// Rejects empty text, decimals such as 1.5 and values outside int range such
    				// as 3000000000. The first field that fails shows an error naming it, and
    				// checking stops there.
    				Integer.parseInt(p._textField.getText());
    			} catch (NumberFormatException e) {
    				String err = Messages.getString("TimesTenStatistics.notValidInputForField");
    				if (p._humanReadableName != null) {
    					err = err.replace("{0}",p._humanReadableName);
    				} else {
     					err = err.replace("{0}",p._name);
    				}
    				MessageDialog.error(null, err, Messages.getString("TimesTen.common.error"), null);
    				return false;
    			}
    		} else { //general validation
    			// Free-text parameters only need to be non-empty.
    			if (p._textField.getText().length() == 0) {
    				String err = Messages.getString("TimesTenStatistics.pleaseEnterValue");
    				if (p._humanReadableName != null) {
    					err = err.replace("{0}",p._humanReadableName);
    				} else {
     					err = err.replace("{0}",p._name);
    				}
    				MessageDialog.error(null, err, Messages.getString("TimesTen.common.error"), null);
    				return false;    				
    			}
    		}
    	}
    	return true;
    }
    
	/**
	 * Rows are added later, by the worker's done() after values are loaded.
	 */
	@Override
	protected void initGUI() {
	}
	
	/**
	 * Looks up the driver specific PL/SQL index table methods on the statement by reflection.
	 */
	private void discoverCustomMethods(Object stmt) {
		try {
		// Each method is looked up only while its field is still null, so the reflection runs once
		// per panel.
		if (_registerIndexTableOutParameterMethod == null) {
			_registerIndexTableOutParameterMethod = stmt.getClass().getMethod("registerIndexTableOutParameter", new Class[] {
				    int.class,
				    int.class,
				    int.class,
				    int.class});
		}
		if (_getPlsqlIndexTableMethod == null) {
			_getPlsqlIndexTableMethod = stmt.getClass().getMethod("getPlsqlIndexTable", new Class[]{int.class});

		}
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Exception during method discovery", e);
		}
		
	}
	
	@Override
	protected void initModel(DBObject dbObject) {
		// Known parameters are registered before the worker starts, so parsing can attach their
		// initial values and the form can show their display names.
		initKnownParameterInfo();
		_conn  = dbObject.getConnection();
		
		SwingWorker<Void, Void> sworker = new SwingWorker<Void, Void>() {
			public Void doInBackground() {
				CallableStatement stmt = null;
				// The lock is held for the whole call and released in finally, so every return
				// path unlocks it.
				Connections.getInstance().lock(_conn);
				try {
					stmt =  _conn.prepareCall(_getConfigSQL);
					discoverCustomMethods(stmt);
					// Registers bind 1, :currentConfig, as an index-table out parameter of VARCHAR
					// elements, because the report comes back as a PL/SQL table of text rows.
					_registerIndexTableOutParameterMethod.invoke(stmt, 1,  
							64,  
							Types.VARCHAR,  
							32767);
					stmt.execute();
					SQLWarning warning =  stmt.getWarnings(); 
					// When the call leaves a warning, no rows are parsed and every field later
					// starts empty.
					if (warning == null) {
						String[] params_tab = (String[])_getPlsqlIndexTableMethod.invoke(stmt, new Object[] {1});
						int i = 0;
						for (String paramString : params_tab) {
							i++;
							// i is incremented before the test, so rows 1 and 2 are skipped and
							// parsing starts at row 3.
							if (i > (2)) {  // skip 2 header lines
								// Example: "  MAX_SNAPSHOT_COUNT   256 " trims and splits into
								// [MAX_SNAPSHOT_COUNT, 256], so that parameter's initial value
								// becomes 256; any words after the second are ignored.
								String[] words = paramString.trim().split("\\s+");  //split on white space
								//skip incomplete lines
								if (words.length >= 2) {
									//special condition for robustness, if the db is returning new parameters, we should add them dynamically
									if (_parameterMap.get(words[0].trim()) == null) {
										// An unknown name gets an entry with no display name and
										// type 0. It is shown under its raw name in a plain field
										// and written as a quoted string by getSql.
										String name = words[0].trim();
										ParameterInfo p = new ParameterInfo();
										p._name = name;
									    _parameterMap.put(name, p);
									    _parameterList.add(p);
									}
									String name = _parameterMap.get(words[0].trim())._humanReadableName;    //todo, if null, come up with better name formatting
								    _parameterMap.get(words[0].trim())._initialValue = words[1].trim();
								}
				    		}
						}
					
					} else {
						_logger.log(Level.SEVERE, "Warnings in prepared statement" , warning );
					}
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "Couldn't get configuration" , e);
					// The method returns early, but done() still runs and builds rows with
					// whatever initial values were set, possibly none.
					MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, _getConfigSQL, e), Messages.getString("TimesTen.common.error"), null);
					return null;
				} catch (IllegalAccessException e) {
					_logger.log(Level.SEVERE, "Couldn't access to discovered method" , e);
					return null;
				} catch (IllegalArgumentException e) {
					_logger.log(Level.SEVERE, "Bad arguments passed to discovered method" , e);
					return null;
				} catch (InvocationTargetException e) {
					_logger.log(Level.SEVERE, "Couldn't invoke to discovered method" , e);
					return null;
				} finally {
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e1) {
							_logger.log(Level.SEVERE, "Statement couldn't be closed " , e1);
						}
					}
					Connections.getInstance().unlock(_conn);

				}
				return null;
			}
			
			// Runs on the event thread after doInBackground ends, normally or by early return, so
			// the Swing components are created there.
			protected void done() {
				JLabel label = null;
				JFormattedTextField textField = null;
				//build Gui from list
				for (ParameterInfo p : _parameterList) {
					// Only known integer parameters get their display name and a number-formatted
					// field; all others use the raw name and a plain field.
					if (p._humanReadableName != null && p._valueType == ParameterInfo.INTEGER) {
						label = new JLabel(p._humanReadableName);  
						textField = new JFormattedTextField(new NumberFormatter(_myIntegerFieldFormat));
					} else {
						label = new JLabel(p._name);
						textField = new JFormattedTextField();
					}
					// A null initial value leaves the field empty.
					textField.setText(p._initialValue);
					p._label = label;
					p._textField = textField;
                	addRow(label, textField);
				}
				doLayout();
				repaint();
			}
		};
			    						
		sworker.execute();
	}
	
	@Override
	public String getSql() {
		// Writes one SET_CONFIG call per line for each parameter that has a field. For example,
		// MAX_SNAPSHOT_COUNT with text 500 gives "call TT_STATS.SET_CONFIG('MAX_SNAPSHOT_COUNT',
		// 500); ". Before done() has run there are no fields and the result is empty.
		StringBuffer sb = new StringBuffer();
		for(ParameterInfo p : _parameterList) {
			if (p._textField != null && p._name != null) {
				String value = p._textField.getText();
				if (p._valueType != ParameterInfo.INTEGER) {
					// Free-text values are quoted with inner single quotes doubled, so it's
					// becomes 'it''s'; integer values go in unquoted.
					value = "'" + value.replace("'", "''") + "'";
				}
				sb.append(_updateConfigSQL.replace(":param", "'" + p._name + "'").replace(":value", value));
				sb.append('\n');
			}
		}		 
		return sb.toString();
	}
	
}

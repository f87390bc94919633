/*
 * Builds a toolbar with a model chooser, source and target connection choosers and an Analyse
 * button, and uses them to count rows on both sides of a migration. Picking a model stores its
 * captured and converted ids in two static fields. It also stores them in the bridge-replace
 * preference map, under the same &-tokens the script uses. After the user confirms, the button
 * queues a cancellable background task that runs GATHERROWSTATSSQL on the repository connection.
 * Before the run, the task fills the script's substitutions from the chosen connections and those
 * static ids. The model list itself comes from one repository query that pairs each connection
 * with its project and derived connection.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class DataQualityToolbar implements IModifyToolbar{
	/**
	 * These &-tokens appear inside GATHERROWSTATSSQL and are also the keys in the bridge-replace
	 * preference map, so a saved model id is stored under the name the script refers to.
	 */
	static final String CAPCONNID="&SQLDEVPREF_SOURCECONNID";
	static final String CONCONNID="&SQLDEVPREF_TARGETCONNID";
	static String _defaultConn = null;
	/**
	 * Written by ComboListener and read by the analysis task; being static, every toolbar instance
	 * and task sees the last model selected.
	 */
	static String _capturedId=null;
	static String _convertedId=null;
	  /**
	   * Both tables are truncated first so the two APPEND bridges start from empty tables. In each
	   * bridge, the brace query supplies the SQLDEVTABLENAME and SQLDEVOBJID values that fill
	   * :SQLDEVTABLENAME and :SQLDEVOBJID in the outer count(*). On the captured side,
	   * REGEXP_REPLACE drops an optional leading quoted qualifier plus its dot and keeps group 4,
	   * while the converted side uses qualifiedname unchanged.
	   */
	  static final String GATHERROWSTATSSQL = "TRUNCATE TABLE md_numrow$source; \n"+
	    "TRUNCATE TABLE md_numrow$target;\n"+
	    "BRIDGE md_numrow$source AS  &SQLDEVPREF_SOURCECONN(select count(*) as numrows, ':SQLDEVTABLENAME' as name, :SQLDEVOBJID as objid from {select REGEXP_REPLACE(qualifiedname, '(^(\\\"DB2\\\"|\\\"Teradata\\\"|\\`MySQL\\`)(\\.))?(.*)', '\\4', 1, 1, 'i') SQLDEVTABLENAME,objid SQLDEVOBJID from mgv_all_tables_details where capturedorconverted='CAPTURED' and connid="+CAPCONNID+"})APPEND, "+
	    "      md_numrow$target AS  &SQLDEVPREF_TARGETCONN(select count(*) as numrows, ':SQLDEVTABLENAME' as name, :SQLDEVOBJID as objid from {select qualifiedname SQLDEVTABLENAME,objid SQLDEVOBJID from mgv_all_tables_details where capturedorconverted='CONVERTED' and connid="+CONCONNID+"})APPEND;" ;
	  /**
	   * Returns one row per connection whose type is null. The scalar subquery must yield at most
	   * one derivative with a null reason per connection, or the query fails.
	   */
	  static final String CONNECTIONSSQL = "select p.project_name projectName,c.name connName,c.id srcid, (select derived_id from md_derivatives where src_id = c.id AND derivative_reason IS NULL) targetid from md_connections c,md_projects  p where  c.project_id_fk = p.id and c.type IS NULL";

	public DataQualityToolbar() {
		super();
	}
	public void modifyToolbar(Toolbar toolbar) {
		JLabel jl_model = new JLabel(MigrationProjectNavigatorArb.getString("MODEL"));
		// The glue pushes the model label, choosers and button to the right end of the toolbar.
		toolbar.add(Box.createHorizontalGlue());
		JPanel jp_empty2 = new JPanel(new BorderLayout());
		jp_empty2.setOpaque(false);
		toolbar.add(jp_empty2);
		jp_empty2.setVisible(false);
		toolbar.add(jl_model);
		toolbar.add(Box.createHorizontalStrut(10));
		JComboBox cb_models = getDataQualityModelChooser();
	    toolbar.add(cb_models);
		SourceChooserToolbarManagedConn cmdMrgChooser = new SourceChooserToolbarManagedConn();
		TargetChooserToolbarManagedConn convertedConn = new TargetChooserToolbarManagedConn();
		cmdMrgChooser.addConnectionCombo(toolbar, false);
		convertedConn.addConnectionCombo(toolbar, false);
	    final AbstractAction sr= new AbstractAction( MigrationProjectNavigatorArb.getString("ANALYSE") , OracleIcons.getIcon("add.png")) {
			public void actionPerformed(ActionEvent e) {
				// Only a result of 1 queues the task; any other answer does nothing.
				if (MessageDialog.optionalConfirmOrCancel("DataQualityAnalysis",
	                    Ide.getMainWindow(),
	                    MigrationProjectNavigatorArb.getString("ANALYSE_MESSAGE")
	                    , MigrationProjectNavigatorArb.getString("CONFIRM_TITLE"), null) == 1) {
	               RaptorTask<Void> task = new RaptorTask<Void>("DataQualityAnalysis"){
					// Held as a field so cancel(), which may run on another thread, can reach the
					// executor created in doWork.
					ScriptExecutor _sr=null;
					@Override
					protected Void doWork() throws TaskException {
						  Connection curr_connection=null;
						try {
							// If the lookup throws, the task ends without building the script.
							curr_connection = Connections.getInstance().getConnection(MigrationAddin.getRepositoryConnectionName());
						} catch (DBException exception) {
							exception.printStackTrace();
							return null;
						}
						 _sr = new ScriptExecutor(GATHERROWSTATSSQL, curr_connection);
						ScriptRunnerContext localsr = new ScriptRunnerContext();
						localsr.setSqlError(4);
						// Substitutions must be in the context map before run() so the &-tokens in
						// the script resolve.
						addConnectionSubs(localsr);
						_sr.setScriptRunnerContext(localsr);
						// script output is collected in memory and not shown
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						BufferedOutputStream bs = new BufferedOutputStream(bos);
						// Output goes to the in-memory buffer rather than any visible log.
						_sr.setOut(bs);
						_sr.run();
						
						if (localsr.getProperty("sqldev.error").equals(Boolean.TRUE)) {
						}

						return null;
					}
					// Connection names come from the two chooser classes' default connections at
					// run time. The ids come from the static fields, which the restore in
					// getDataQualityModelChooser already fills, so they match the stored choice
					// even if the user picks nothing.
					private void addConnectionSubs(ScriptRunnerContext localsr) {// fixes up connection stuff
						Map map = localsr.getMap();
						// substitutions for source/target connections and model ids
						map.put("SQLDEVPREF_SOURCECONN", Connections.getConnectionName(SourceChooserToolbarManagedConn.getDefaultConn()));
						map.put("SQLDEVPREF_TARGETCONN", Connections.getConnectionName(TargetChooserToolbarManagedConn.getDefaultConn()));
						map.put("SQLDEVPREF_SOURCECONNID", _capturedId);
						map.put("SQLDEVPREF_TARGETCONNID", _convertedId);
					}
					// Marks the context exited and interrupts the executor. If doWork has not yet
					// created _sr, there is nothing to interrupt.
					public boolean cancel() {
						if (_sr != null) {
							_sr.getScriptRunnerContext().setExited(true);
							_sr.interrupt();
						}
						return true;
					} 
	               };
	               task.setCancellable(true);
		    	   RaptorTaskManager.getInstance().addTask(task);
				}
			}
	    };
	    JButton sreval = new JButton(sr);
	    toolbar.add(sreval);
	}
	/**
	 * The listener is attached before the stored id is restored, so the restoring setSelectedItem
	 * fires SELECTED and fills the static ids and preferences. There is no break, so if ids
	 * repeat, the last match is selected.
	 */
	private JComboBox getDataQualityModelChooser() {

		Vector<ModelValue> _models= getModelList();
		JComboBox cb_models = getModelChooser(_models);
		cb_models.addItemListener(new ComboListener(cb_models));
		for (ModelValue modelValue : _models) {
			String currMid=getCapturedId();
			if (modelValue!=null && modelValue.getCapturedId().equals(currMid)) {
				cb_models.setSelectedItem(modelValue);
			}
		}
		return cb_models;
	}
	/**
	 * Returns the captured id saved under the &-token key, or null when none has been stored.
	 */
	private String getCapturedId() {
		//set up prefs
		Preferences prefs = Preferences.getPreferences();
		MigrationConfig mcfg = MigrationConfig.getInstance(prefs);
		HashMap bridgeReplace = mcfg.getBridgeReplace();
		return (String)bridgeReplace.get(CAPCONNID);
	}
	

  /**
   * Maximum size equals the preferred 150x20, so the toolbar layout cannot stretch the box.
   */
  public static JComboBox getModelChooser(Vector<ModelValue> modelList){
    JComboBox cb_migrationConnection = new JComboBox(modelList);
    // otherwise cb_migrationConnection expands
    cb_migrationConnection.setSize(new Dimension(150, 20));
    cb_migrationConnection.setPreferredSize(new Dimension(150, 20));
    cb_migrationConnection.setMaximumSize(cb_migrationConnection.getPreferredSize());
    return cb_migrationConnection;
  }
  public static Vector<ModelValue>getModelList(){
		Vector<ModelValue> models = null;
		try {
			models=new Vector<ModelValue>();
            // The null first entry gives a blank choice at the top of the box.
            models.add(null);
			ResultSet resultSet = MigrationAddin.getPersistenceManager().getPreparedStatement(CONNECTIONSSQL).executeQuery();  
			while (resultSet.next()) {
				String projectname = resultSet.getString(1);
				String connname = resultSet.getString(2);
				String spk_strg=resultSet.getString(3);				              
				String tpk_strg=resultSet.getString(4);				 
				// Labels read "project : connection"; the target id is null when no matching
				// derivative row exists.
				models.add(new ModelValue(projectname+" : "+connname,spk_strg,tpk_strg));				  
			}  

		} catch (SQLException e) {
			// On failure, the list keeps whatever rows were read before the error, including the
			// leading null.
			e.printStackTrace();
		}  
		
		return models;
  }	
  public class ComboListener implements ItemListener{
	  private JComboBox _combo=null;
	  public ComboListener(JComboBox cb_migrationConnection){
		  _combo=cb_migrationConnection;
	  }
		/**
		 * Only SELECTED acts; the DESELECTED event for the previous item is ignored. Both ids are
		 * written together so the statics and preferences stay in step.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange()==
				ItemEvent.SELECTED){
				_capturedId=((ModelValue)e.getItem()).getCapturedId();
				_convertedId=((ModelValue)e.getItem()).getConvertedId();
		    	Preferences prefs = Preferences.getPreferences();
		    	MigrationConfig mcfg = MigrationConfig.getInstance(prefs);
		    	mcfg.setBridgeReplace(CAPCONNID, _capturedId);
		    	mcfg.setBridgeReplace(CONCONNID, _convertedId);
			}
		}
	  
  }

	@Override
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> map) {
		modifyToolbar(toolbar);
		
	}
}

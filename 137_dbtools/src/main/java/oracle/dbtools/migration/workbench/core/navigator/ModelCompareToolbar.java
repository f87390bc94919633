/*
 * Adds two combo boxes, labelled First and Second, for choosing captured models to compare. Both
 * boxes read from one model list, which each instance builds once from the persistence layer:
 * project ids are mapped to names, then one entry is made per captured connection. Each box
 * restores its selection from its own key in the bridge-replace preferences and writes the chosen
 * captured id back under that key.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;

public class ModelCompareToolbar implements IModifyToolbar{
	/**
	 * Keys under which each box stores its captured id in the bridge-replace map; unlike the
	 * DataQualityToolbar keys, they carry no & prefix.
	 */
	public static final String FIRSTCAPCONNID="FIRSTCAPCONNID";
	public static final String SECONDCAPCONNID="SECONDCAPCONNID";
	static String _defaultConn = null;
    /**
     * Cache filled by getCapturedModels and reused by both combo boxes.
     */
    Vector<ModelValue> _models = null;
	HashMap<Long, String> _projects=null;
	/**
	 * Set when loading throws, so that the next call loads the list again.
	 */
	private boolean _loadFailed=false;
	public ModelCompareToolbar() {
		super();
	}
	/**
	 * Both boxes call getCapturedModels, but only the first call loads; the second reuses the
	 * cache.
	 */
	public void modifyToolbar(Toolbar toolbar) {
		JLabel jl_first = new JLabel("First:");
		toolbar.add(jl_first);
		JComboBox cb_firstModels = getFirstModelComboBox();
	    toolbar.add(cb_firstModels);
		JLabel jl_second = new JLabel("Second:");
		toolbar.add(jl_second);
		JComboBox cb_secondModels = getSecondModelComboBox();
	    toolbar.add(cb_secondModels);
	}
	/**
	 * The listener is attached before the restore, so selecting the stored model fires SELECTED
	 * and writes the same id back. Entries with a null captured id are skipped, and the first
	 * match wins.
	 */
	private JComboBox getFirstModelComboBox() {
		JComboBox c_modelType=getCaptureModelComboBox();
		c_modelType.addItemListener(new ComboListener(c_modelType, FIRSTCAPCONNID));	
		
		Preferences prefs = Preferences.getPreferences();
    	MigrationConfig mcfg = MigrationConfig.getInstance(prefs);
    	HashMap bridgeReplace = mcfg.getBridgeReplace();
		if (bridgeReplace.containsKey(FIRSTCAPCONNID)){	
			String currMid = (String)bridgeReplace.get(FIRSTCAPCONNID);
			for (ModelValue mv : _models) {
				if (mv.getCapturedId()==null){
					continue;
				}
				if (mv.getCapturedId()!=null&&mv.getCapturedId().equals(currMid)) {
					c_modelType.setSelectedItem(mv);
					break;
				}
			}
		}
		return c_modelType;
	}	
	/**
	 * Same steps as the first box, keyed by SECONDCAPCONNID, so the two selections are saved
	 * independently.
	 */
	private JComboBox getSecondModelComboBox() {
		JComboBox c_modelType=getCaptureModelComboBox();
		c_modelType.addItemListener(new ComboListener(c_modelType,SECONDCAPCONNID));	
		
		Preferences prefs = Preferences.getPreferences();
    	MigrationConfig mcfg = MigrationConfig.getInstance(prefs);
    	HashMap bridgeReplace = mcfg.getBridgeReplace();
		if (bridgeReplace.containsKey(SECONDCAPCONNID)){	
			String currMid = (String)bridgeReplace.get(SECONDCAPCONNID);
			for (ModelValue mv : _models) {
				if (mv.getCapturedId()==null){
					continue;
				}
				if (mv.getCapturedId()!=null&&mv.getCapturedId().equals(currMid)) {
					c_modelType.setSelectedItem(mv);
					break;
				}
			}
		}
		return c_modelType;
	}	
	private JComboBox getCaptureModelComboBox() {
		Vector<ModelValue> models=getCapturedModels();
		JComboBox cb_models=DataQualityToolbar.getModelChooser(models);
		return cb_models;
	}
	public class ComboListener implements ItemListener{
		  private JComboBox _combo=null;
		  private String _type=null;
		  public ComboListener(JComboBox cb_migrationConnection, String type){
			  _combo=cb_migrationConnection;
			  _type=type;
		  }
			/**
			 * Writes only on SELECTED, under this box's own key.
			 */
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange()==
					ItemEvent.SELECTED){
					String  key=((ModelValue)e.getItem()).getCapturedId();
			    	Preferences prefs = Preferences.getPreferences();
			    	MigrationConfig mcfg = MigrationConfig.getInstance(prefs);
			    	mcfg.setBridgeReplace(_type, key);
				}
			}
		  
	  }

	  /**
	   * Builds the list once per toolbar instance and caches it. If an earlier load failed, the
	   * list holds only the blank entry and a later call loads it again.
	   */
	  private Vector<ModelValue>getCapturedModels(){
		  if (_models==null||_loadFailed){
			_loadFailed=false;
			_models= new Vector<ModelValue>();
			_projects = new HashMap<Long, String>();
			// Blank first entry lets the box show no model.
			_models.add(new ModelValue("",null,null));
			CloseableIterator iter=null;
			CloseableIterator citer = null;
			try {
			  // Projects are read before connections because each connection label looks up its
			  // project name. A project id missing from the map shows as "null" in the label.
			  iter = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager()).getAllProjects();
			  while (iter.hasNext()){
				MdProject prj =  (MdProject) iter.next();
				_projects.put(prj.getKey().getId(), prj.getProjectName());
			  }
			  citer = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager()).getAllCapturedConnections();
			  while(citer.hasNext()){
				  MdConnection cn = (MdConnection) citer.next();
				  // Label is "project - connection"; the captured id is the key id as a decimal
				  // string, and no converted id is set.
				  _models.add(new ModelValue(_projects.get(cn.getProjectId().getId())+" - "+cn.getName(), ""+cn.getKey().getId(), null));
			  }
			} catch (PersistenceException e) {
				e.printStackTrace();
				_loadFailed=true;
				// setSize(1) discards entries added before the failure, leaving only the blank
				// one.
				_models.setSize(1);
				JOptionPane.showMessageDialog(null, "Could not load captured models: "+e.getMessage(), "Model Compare", JOptionPane.ERROR_MESSAGE);
			} finally {
			  // Each iterator is closed only if it was opened, whether or not loading failed.
			  if (iter!=null) iter.close();
			  if (citer!=null) citer.close();
			}
		  }
		  return _models;
	  }


	@Override
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> map) {
		modifyToolbar(toolbar);
	}
}

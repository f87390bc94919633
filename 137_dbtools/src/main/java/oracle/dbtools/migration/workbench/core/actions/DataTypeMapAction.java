/*
 * Shows a two-tab dialog for a captured connection: one tab edits data type mapping rules and the
 * other edits identifier mappings. launch gathers the plugin's supported types, the data types
 * found in the captured metadata and the persisted rules, and hands them to a DataMapPanel. It
 * also builds an IdentifierMappingPanel from the repository connection name and the captured
 * connection's key. The identifier panel is initialized only when its tab is first selected, and
 * each tab switch saves the tab being left. Apply saves both panels, and any dialog close cleans
 * up the identifier panel.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.DataMapPanel;
import oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.util.Assert;

/**
 * Menu action that shows the data type and identifier mapping dialog
 * for a captured connection.
 */
public class DataTypeMapAction extends AbstractMenuAction {

    /**
     * Used only by getDataTypesInUse; the other helpers log through loggers they look up on the
     * spot.
     */
    private static Logger s_logger = Logger.getLogger(DataTypeMapAction.class.getName());

    /**
     * Arguments are ignored; launch takes all its input from getDBObject().
     */
    public void setArgs(String args) {

    }

    @Override
    public void launch() {
        SupportedDataTypesMap dataTypeMap = getSupportedDataTypeMap();
        DataTypeSpecification[] dataTypesInUse = getDataTypesInUse();
        final DataMapPanel dataMapPanel = new DataMapPanel(dataTypeMap, dataTypesInUse);
        dataMapPanel.setPersistedRules(getCurrentDataTypeRules());
	String title = MigrationAddinArb.getString("DATA_IDENTIFIER_TITLE");

	// The panel is tied to the repository connection by name and to the captured connection by the
	// string form of its metadata key.
	final IdentifierMappingPanel impanel=new IdentifierMappingPanel(MigrationAddin.getRepositoryConnectionName(),
		((CapturedConnectionNode) getDBObject().getElement()).getMdConnection().getKey().toString());

	String dataMapTab=MigrationAddinArb.getString("DATA_MAPPING_TAB");
	String identifierMapTab=MigrationAddinArb.getString("IDENTIFIER_MAPPING_TAB");
        JEWTDialog dialog = UIUtils.createTabbedPanelDialog(new JPanel[] {dataMapPanel,impanel},new String[] {dataMapTab,identifierMapTab},title,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionevent) {
                        // Only the apply command is acted on; any other command falls through
                        // without saving.
                        if(actionevent.getActionCommand()=="apply") {
			    DBObject dbObject = getDBObject();
			    DBObjectId saveId=null;
                            if (actionevent.getSource() instanceof JEWTDialog) {
                                // When this save returns null, the check below leaves the dialog
                                // open.
                                saveId = dataMapPanel.save(dbObject);
				// The identifier save is queued on the event thread, so it runs after this handler
				// returns rather than before the close below.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
					    impanel.save();
					}
				    });
                            }
                            if (saveId != null) {
				((JEWTDialog) actionevent.getSource()).closeDialog(true);
			    }
                        }
                    }
                },null, new ChangeListener() {
                        @Override
			public void stateChanged(ChangeEvent changeevent) {
			    DBObject dbObject = getDBObject();
			    Object object = changeevent.getSource();
			    // Index 0 is the data map tab and index 1 the identifier tab, matching the panel
			    // array order. Leaving for tab 0 saves the identifier panel only if it was ever
			    // opened. Entering tab 1 first saves the data map, then initializes the identifier
			    // panel on the first visit.
			    if(object instanceof JTabbedPane){
				JTabbedPane pane= (JTabbedPane)object;
				int index=pane.getSelectedIndex();
				if(index==0){
				    if(impanel.isInitialized()){
					impanel.save();
				    }
				}else if(index==1){
				    dataMapPanel.save(dbObject);
				    if(!impanel.isInitialized()){
					impanel.init();
				    }
				}
			    }
			}
		    });
	dialog.addPropertyChangeListener(new PropertyChangeListener() {		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
		    // Releases the identifier panel's resources on any closing event, whether or not apply
		    // succeeded.
		    if(JEWTDialog.isDialogClosingEvent(evt)){
			
			impanel.cleanUp();
		    }
		}
	    });
	
       dialog.runDialog();
	    }

    /**
     * Looks up the migration plugin named by the connection's PLUGIN_ID property and returns its
     * supported types map. It returns null when the property is missing, when no plugin matches,
     * or when the plugin throws.
     */
    private SupportedDataTypesMap getSupportedDataTypeMap() {

        SupportedDataTypesMap supportedDataTypeMap = null;

       MdConnection mdconn = ((CapturedConnectionNode) getDBObject().getElement()).getMdConnection();
        try {
            String _pluginId = mdconn.getProperty("PLUGIN_ID");
            if ( _pluginId == null) {
                return null;
            }
            MigrationPlugin _plugin = MigrationAddin.findPlugin(_pluginId);
            if (_plugin == null) {
                Assert.println(Messages.getString("DataTypeMapAction.0") + _pluginId);
                return null;
            }

            supportedDataTypeMap = _plugin.getSupportedDataTypesMap();

        }
        catch (MigrationPluginException pe) {
            // The top stack frame is the log message, so the line shows where the failure arose.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, pe.getStackTrace()[0].toString(), pe);
            return null;
        }



        return supportedDataTypeMap;
    }

    /**
     * Retrieves the data type mapping rules currently in effect for the captured
     * connection being operated upon.
     */
    private DataTypeMappingRule[] getCurrentDataTypeRules() {

        // Reaches the connection through the element's data object, unlike the other helpers,
        // which cast the element itself.
        DBObjectId conId = ((MigrationConnectionNode)getDBObject().getElement().getData()).getMdConnection().getKey();

            DataTypeConversionMap dtcrm = null;
            try
            {
                dtcrm = ConvertUtils.getPersistedMap(
                    MigrationAddin.getPersistenceManager(), conId);
            }
            catch (PersistenceException e)
            {
                Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).log(Level.SEVERE, e.getMessage());
                // An empty array lets the panel open with no persisted rules instead of failing.
                return new DataTypeMappingRule[0];  // zero rules
            }

            // Rules are copied in the map's iteration order; a map holding three rules gives an
            // array of length 3.
            Collection col = dtcrm.values();
            DataTypeMappingRule[] rules = new DataTypeMappingRule[col.size()];
 
	    // convert the collection of data type mapping rules into an array of the same
	    
	    int i = 0;
	    for (Iterator it = col.iterator(); it.hasNext(); ) 
            {
                rules[i++] = (DataTypeMappingRule)it.next();
            }
           
            return rules;
	}

      

    /**
     * Retrieves the data types in use by the schemas or database being migrated.
     * 
     * @return result (null on error)
     */
    private DataTypeSpecification[] getDataTypesInUse() {


        MdConnection mdconn = ((CapturedConnectionNode) getDBObject().getElement()).getMdConnection();

        try {
            PersistenceUtility pu = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
            // Each type name stored for the connection becomes one DataTypeSpecification. On a
            // persistence error null is returned, and launch passes it to DataMapPanel as is.
            String[] list = pu.getAllDataTypesForConnection(mdconn.getKey());
 
            DataTypeSpecification[] result = new DataTypeSpecification[list.length];
  
            for (int i=0; i<list.length; i++) {
                result[i] = new DataTypeSpecification(list[i]);
            }

            return result;
        } catch (PersistenceException e) {
            s_logger.warning(e.getMessage());
            return null;
        }
    }
}

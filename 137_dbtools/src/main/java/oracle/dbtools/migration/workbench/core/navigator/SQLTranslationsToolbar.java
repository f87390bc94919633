/*
 * Builds a combo box of repository schemas that have a converted counterpart. Each selection
 * merges the chosen SchemaDetails into md_additional_properties under a key formed from the bound
 * object's owner and name. getCaptureModelSelector puts an empty entry first and then the results
 * of getSchemas, and SchemaDetailsRenderer maps each Integer position back to its SchemaDetails.
 * The two-argument modifyToolbar saves binds in _binds for the listener before running the
 * one-argument form.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;

public class SQLTranslationsToolbar implements IModifyToolbar {
	/**
	 * Written before the quoted owner and name to form the prop_key; for example,
	 * BABELFISH:"SCOTT"."DEPT".
	 */
	public static final String BABELFISH_TAG="BABELFISH:";
    /**
     * Reassigned by each getCaptureModelSelector call. The listener reads the selection and
     * renderer from this field when an event fires.
     */
    JComboBox m_captureModelSelectBox=null;
    String _defaultConn=null;
    /**
     * Keyed only on prop_key, so one row exists per object: a first selection inserts it with a
     * null id, ref_type 'MD_SCHEMAS' and order 1, and later selections overwrite its value and
     * foreign keys.
     */
    String INSERT_SCHEMADETAILS_CHOICE_SQL="MERGE INTO md_additional_properties p "+ 
    		" USING (select null id ,:conn_id connection_id_fk,:ref_id_fk ref_id_fk,'MD_SCHEMAS' ref_type,1 property_order,:targetSchemaName prop_key,:schemaDetailsStr value from dual) d "+ 
    		" ON (p.prop_key = d.prop_key) "+ 
    		" WHEN MATCHED THEN "+  
    		"  UPDATE SET p.value = d.value, "+ 
    		"             p.connection_id_fk  =d.connection_id_fk, "+
    		"             p.ref_id_fk = d.ref_id_fk "+
    		" WHEN NOT MATCHED THEN "+  
    		"  INSERT (id ,connection_id_fk,ref_id_fk,ref_type, property_order,prop_key,value ) "+  
    		"  VALUES (null ,d.connection_id_fk,d.ref_id_fk,d.ref_type,d.property_order,d.prop_key,d.value)";

    @Override
    /**
     * Adds a models drop down
     */
    public void modifyToolbar( Toolbar toolbar )
    {
       toolbar.getActions();
       toolbar.getComponents();
       addModelCombo( toolbar, true );
    }

    protected void addModelCombo(Toolbar toolbar, boolean withPanel)
    {
       // build the model schema combo; nothing is added to the toolbar
       if( withPanel )
       {
          JPanel panel = new JPanel( new BorderLayout() );
          panel.setOpaque( false );
          panel.setVisible( false );
       }

       // The tooltip set here replaces "Captured Schema", which getCaptureModelSelector assigned.
       JComboBox m_connectionSelectBox = getCaptureModelSelector();
       m_connectionSelectBox.setToolTipText("Choose Source Connection");
    }
    /**
     * get combo box of source candidate model objects
     * @return combo box of model objects
     */
    public JComboBox getCaptureModelSelector() {
    	Vector<SchemaDetails> list=new Vector<SchemaDetails>();
    	final SchemaDetails none=new SchemaDetails();
    	// Index 0 is always this empty entry, so a closed repository still yields a one-item
    	// combo.
    	list.add(none);
    	
    	if (MigrationAddin.isRepositoryOpen()) {
       	 // schema capture model choices for capture schemas with a non-null translated schema
    		list.addAll(getSchemas());
    	}
    	
    	// Position values mirror the list: three schemas plus the empty entry give items 0 through
    	// 3.
    	Integer [] vals = new Integer[list.size()];
        for (int i=0; i<list.size(); i++)
        {
            vals[i] = new Integer(i);
            
        }
        m_captureModelSelectBox = new JComboBox<>(vals);
    	// The listener relies on this renderer to turn a selected position into a SchemaDetails.
    	final SchemaDetailsRenderer cellRenderer =new SchemaDetailsRenderer(list);
    	m_captureModelSelectBox.setRenderer(cellRenderer);
    	// Using this size as both the preferred and maximum size pins the combo at 40x20.
    	m_captureModelSelectBox.setSize(new Dimension(40,20));
    	m_captureModelSelectBox.setPreferredSize(m_captureModelSelectBox.getSize());
    	m_captureModelSelectBox.setMaximumSize(m_captureModelSelectBox.getPreferredSize());
    	m_captureModelSelectBox.setToolTipText("Captured Schema");
    	// Selection changes fire both a deselect and a select event, and both run the save with
    	// the current item, so the MERGE runs twice for one change.
    	m_captureModelSelectBox.addItemListener(new ItemListener(){
   		 	@Override
			public void itemStateChanged(ItemEvent e) {
   		 		Integer index=(Integer)m_captureModelSelectBox.getSelectedItem();
   		 		SchemaDetails sd=((SchemaDetailsRenderer)m_captureModelSelectBox.getRenderer()).getSchemaDetails(index);
   		 		// Owner and name are each quoted and then joined with a dot, as in "SCOTT"."DEPT".
   		 		saveSchemaDetails(sd, "\""+(String)_binds.get("OBJECT_OWNER")+"\".\""+(String)_binds.get("OBJECT_NAME")+"\"");
			}
			
			private void saveSchemaDetails(SchemaDetails sd, String objectName) {
				try {
					DBUtil db = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
					Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
					// Binds use the capture connection and schema ids as foreign keys and the
					// persist string as the stored value.
					HashMap binds=new HashMap();
					binds.put("conn_id", sd.getCapConnId());
					binds.put("ref_id_fk", sd.getCapSchemaId());
					binds.put("targetSchemaName", BABELFISH_TAG+objectName);
					binds.put("schemaDetailsStr", sd.getPersistString());
					db.executeUpdate(INSERT_SCHEMADETAILS_CHOICE_SQL, binds);
					// A failed commit is only printed; the unlock in the finally still runs.
					try {
						Connections.getInstance().getConnection(MigrationAddin.getRepositoryConnectionName()).commit();
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (DBException e) {
						e.printStackTrace();
					}
				} finally {
				Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());
				}
				
			}});
    	return m_captureModelSelectBox;

    }
    /**
     * Returns captured schemas with a non-null conschemaid, one SchemaDetails each, labelled
     * project:connection:qualified name, in the order the database returns them.
     */
    private Vector<SchemaDetails> getSchemas() {

        // Get the schemas referenced
        Vector<SchemaDetails> schemas=new Vector<SchemaDetails>();
        DBUtil db = null;
        try{
        	String query = "select capprojectname||':'||capconnname||':'||capqualifiedname label, capschemaid,capcatalogid,capconnid,  conschemaid,concatalogid,conconnid,capprojectid from mgv_derived_details where capobjtype='MD_SCHEMAS' AND conschemaid IS NOT NULL";
        	db = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
        	// Held through the query and the row loop; the outer finally unlocks even when the
        	// query fails.
        	Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
        	ResultSet rs= db.executeOracleQuery(query, null);
        	// No result set means an empty vector.
        	if(rs !=null) {
                String prevUrl = null;
                Object prevConnection = null;
                try {
                    while(rs.next()){            
                        final String label=rs.getString("label");
                        final long capSchemaId=rs.getLong("capschemaid");
                        final long capCatId=rs.getLong("capcatalogid");
                        final long capConnId=rs.getLong("capconnid");
                        final long conSchemaId=rs.getLong("conschemaid");
                        final long conCatId=rs.getLong("concatalogid");
                        final long conConnId=rs.getLong("conconnid");
                        final long capProjId=rs.getLong("capprojectid");
                        final long schemaId=rs.getLong("capschemaid");
                        final long conId=rs.getLong("capschemaid");
                        // Capture ids (connection, catalog, schema) are passed before the
                        // converted ids in the same order.
                        SchemaDetails item=new SchemaDetails(label, capProjId, capConnId, capCatId, capSchemaId,
                        										conConnId,conCatId,conSchemaId);
                        schemas.add(item);
                   }
	
                } catch (Exception e) {
                    // Rows read before an error stay in the result; the error is only printed.
                    e.printStackTrace();
                } finally
                   { DBUtil.closeResultSet( rs );
                   }
        	}} 
        finally { Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());}
        return schemas;
    }

	/**
	 * Filled by the two-argument modifyToolbar; the listener looks up OBJECT_OWNER and OBJECT_NAME
	 * here when a selection arrives.
	 */
	Map<String, Object> _binds=null;
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.controls.display.IModifyToolbar#modifyToolbar(oracle.ide.controls.Toolbar, java.util.Map)
	 */
	@Override
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds) {
		// method to get object owner and name
		_binds=binds;
		modifyToolbar(toolbar);
		
	}
}

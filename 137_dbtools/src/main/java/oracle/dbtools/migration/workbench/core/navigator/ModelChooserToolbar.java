/*
 * Puts a "Model Schema:" label and a combo box on a toolbar. The combo lists repository schemas
 * that have a converted counterpart, and picking one writes the choice back to the repository
 * under a key built from the shown object's owner and name. The two-argument modifyToolbar stores
 * binds in _binds, and the selection listener reads them when each event arrives. Combo items are
 * Integer positions, which SchemaDetailsRenderer maps to the SchemaDetails at that list index;
 * index 0 holds an empty SchemaDetails. Each repository read or write holds the repository
 * connection lock and releases it in a finally block.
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

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;

public class ModelChooserToolbar implements IModifyToolbar {
	/**
	 * Prefix for the prop_key that the MERGE writes: owner HR and object EMP give the key
	 * BABELFISH:"HR"."EMP".
	 */
	public static final String BABELFISH_TAG="BABELFISH:";
    /**
     * Holds the combo from the latest getCaptureModelSelector call. The listener reaches the
     * selection and renderer through this field when an event arrives, not through a captured
     * local.
     */
    JComboBox m_captureModelSelectBox=null;
    String _defaultConn=null;
    /**
     * Matches on prop_key alone, so each object name keeps one row. A repeat choice overwrites
     * value, connection_id_fk and ref_id_fk, while a first choice inserts a row with a null id,
     * ref_type 'MD_SCHEMAS' and property_order 1.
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
       addModelCombo( toolbar, true );
    }

    protected void addModelCombo(Toolbar toolbar, boolean withPanel)
    {
       // add model schema combo
       toolbar.addSeparator();
       if( withPanel )
       {
          toolbar.add( Box.createHorizontalGlue() );
       
          // hidden filler panel
          JPanel panel = new JPanel( new BorderLayout() );
          panel.setOpaque( false );
          toolbar.add( panel );
          // The panel is hidden after being added, so it takes a slot among the toolbar's
          // components without being drawn.
          panel.setVisible( false );
       }

       // add label for model schema box
       toolbar.add( new JLabel( "Model Schema:" ) );
       toolbar.add( Box.createHorizontalStrut( 10 ) );

       JComboBox m_connectionSelectBox = getCaptureModelSelector();
       // Replaces the "Captured Schema" tooltip set inside getCaptureModelSelector, so the toolbar
       // shows this text instead.
       m_connectionSelectBox.setToolTipText("Choose Source Connection");
       toolbar.add( m_connectionSelectBox );
    }
    /**
     * get combo box of source candidate model objects
     * @return combo box of model objects
     */
    public JComboBox getCaptureModelSelector() {
    	Vector<SchemaDetails> list=new Vector<SchemaDetails>();
    	// The empty entry stays at index 0, so the combo has one item even when no repository is
    	// open or the query finds nothing.
    	final SchemaDetails none=new SchemaDetails();
    	list.add(none);
    	
    	if (MigrationAddin.isRepositoryOpen()) {
       	 // schema capture model choices for capture schemas with a non-null translated schema
    		list.addAll(getSchemas());
    	}
    	
    	// Items are positions, not objects: two schemas give a list of 3 and items 0, 1 and 2.
    	Integer [] vals = new Integer[list.size()];
        for (int i=0; i<list.size(); i++)
        {
            vals[i] = new Integer(i);
            
        }
        m_captureModelSelectBox = new JComboBox<>(vals);
    	// The renderer owns the list, and the listener resolves a selected position back to its
    	// SchemaDetails through it.
    	final SchemaDetailsRenderer cellRenderer =new SchemaDetailsRenderer(list);
    	m_captureModelSelectBox.setRenderer(cellRenderer);
    	// The same 40x20 size is used as the preferred and maximum size, so the combo does not
    	// widen into spare toolbar room.
    	m_captureModelSelectBox.setSize(new Dimension(40,20));
    	m_captureModelSelectBox.setPreferredSize(m_captureModelSelectBox.getSize());
    	m_captureModelSelectBox.setMaximumSize(m_captureModelSelectBox.getPreferredSize());
    	m_captureModelSelectBox.setToolTipText("Captured Schema");
    	// There is no getStateChange check. A new selection delivers DESELECTED and SELECTED
    	// events, and each reads the current selection, so the new choice is written twice; the
    	// MERGE makes the second write an update.
    	m_captureModelSelectBox.addItemListener(new ItemListener(){
   		 	@Override
			public void itemStateChanged(ItemEvent e) {
   		 		Integer index=(Integer)m_captureModelSelectBox.getSelectedItem();
   		 		SchemaDetails sd=((SchemaDetailsRenderer)m_captureModelSelectBox.getRenderer()).getSchemaDetails(index);
   		 		// Each part is wrapped in double quotes: owner HR and object EMP give "HR"."EMP".
   		 		saveSchemaDetails(sd, "\""+(String)_binds.get("OBJECT_OWNER")+"\".\""+(String)_binds.get("OBJECT_NAME")+"\"");
			}
			
			private void saveSchemaDetails(SchemaDetails sd, String objectName) {
				DBUtil db = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
				// The repository connection stays locked for the update and commit; the unlock
				// in the finally runs even if executeUpdate or the commit call throws.
				Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
				try {
				// The capture-side connection id and schema id fill the foreign keys, and the
				// value column receives the SchemaDetails persist string.
				HashMap binds=new HashMap();
				binds.put("conn_id", sd.getCapConnId());
				binds.put("ref_id_fk", sd.getCapSchemaId());
				binds.put("targetSchemaName", BABELFISH_TAG+objectName);
				binds.put("schemaDetailsStr", sd.getPersistString());
				db.executeUpdate(INSERT_SCHEMADETAILS_CHOICE_SQL, binds);
				// Commit failures are printed and swallowed, so the listener returns normally. An
				// exception from executeUpdate instead propagates after the unlock.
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
     * Builds one SchemaDetails per captured schema whose conschemaid is set, labelled
     * project:connection:qualified name. With no ORDER BY, rows keep the order the database
     * returns.
     */
    private Vector<SchemaDetails> getSchemas() {

        // Get the schemas referenced
        Vector<SchemaDetails> schemas=new Vector<SchemaDetails>();
        DBUtil db = null;
        try{
        	String query = "select capprojectname||':'||capconnname||':'||capqualifiedname label, capschemaid,capcatalogid,capconnid,  conschemaid,concatalogid,conconnid,capprojectid from mgv_derived_details where capobjtype='MD_SCHEMAS' AND conschemaid IS NOT NULL";
        	db = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
        	// The lock covers the query and every row read; the outer finally releases it even if
        	// the query throws.
        	Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
        	ResultSet rs= db.executeOracleQuery(query, null);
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
                        // Constructor order is the label, the project id, the capture connection,
                        // catalog and schema ids, then the converted connection, catalog and
                        // schema ids.
                        SchemaDetails item=new SchemaDetails(label, capProjId, capConnId, capCatId, capSchemaId,
                        										conConnId,conCatId,conSchemaId);
                        schemas.add(item);
                   }
	
                } catch (Exception e) {
                    // A failure partway through is printed, and the rows read before it are still
                    // returned.
                    e.printStackTrace();
                } finally
                   { DBUtil.closeResultSet( rs );
                   }
        	}} 
        finally { Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());}
        return schemas;
    }

	/**
	 * Set by the two-argument modifyToolbar and read by the listener on each event, so the map
	 * from the most recent call is the one used.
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

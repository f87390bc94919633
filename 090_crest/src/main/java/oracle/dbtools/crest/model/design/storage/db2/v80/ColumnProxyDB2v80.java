package oracle.dbtools.crest.model.design.storage.db2.v80;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.ColumnIdentityDB2;
import oracle.dbtools.crest.model.design.storage.db2.ColumnProxyDB2;
import oracle.dbtools.crest.swingui.editor.storage.db2.v80.ColumnPropertyDialogDB2v80;

/**
 * Extension of ColumnProxyDB2 which provides v8.0 specific properties.
 * 
 */
public class ColumnProxyDB2v80 extends ColumnProxyDB2 {
    
    /**
     * boolean is true if the identity order is changed
     */
    private boolean orderChanged;
    
    /**
     * Constructs DB2 v8.0 extension for ColumnProxy.
     * @param column the physical layer column
     * @param design storage design
     */
    public ColumnProxyDB2v80(Column column, StorageDesign design) {
        super(column, design);
    }

	public ColumnProxyDB2v80(Design design, String name, String type, StorageDesign storageDesign) {
		super(design, name, type, storageDesign);
	}
  
    /**
     * set identity
     * @param identity the column identity
     */
    public void setIdentity(ColumnIdentityDB2v80 identity) {
        // Fires a change only when a different instance is set; setting the same one does nothing.
        if (this.identity != identity) {
            this.identity = identity;  
            fireDataFieldChange();
        }
    }
    
    @Override
    public ColumnIdentityDB2 createColumnIdentity(){
        // Lazily creates the identity only once and returns the existing one after that.
        if (identity == null) {
            identity = ((StorageDesignDB2v80)getStorageDesign()).
                    getColumnIdentitySet().createColumnIdentity();
        }
        return identity;
    }
    
    @Override
    public void showPropertyDialog() {
        // Opens no second dialog while one is already visible.
        if (!isDialogVisible()) {
            new ColumnPropertyDialogDB2v80(getDesign().getAppView(), getStorageDesign(), this).show();
        }
    }
    
    @Override
    public int getMaxNameLength(){
        // Names for this version are capped at 30 characters.
        return 30;
    }    
    
    @Override
	public void copy(StorageDesign storageDesign) {
		// The target column is found by this proxy's object name, and a missing one fails on
		// getObjectID() below with a NullPointerException.
		Column physicalColumn = (Column) storageDesign.getPhysicalDesign()
		.getColumnSet().getByName(this.getObject().getName());
		ColumnProxyDB2v80 targetProxy = null;
		RelationalObjectProxy targetProxySuper = ((StorageDesignDB2v80) storageDesign)
				.getColumnProxySet().getProxy(physicalColumn.getObjectID());
		// A raw source copies nothing: targetProxy stays null and the target is left untouched.
		if (targetProxySuper != null && !isRawObject()) {
			targetProxy = (ColumnProxyDB2v80) targetProxySuper;
		}		
		if (targetProxy != null) {
			targetProxy.setName(getName());
			targetProxy.setBitData(getBitData());
			targetProxy.setDefault(getDefault());
			targetProxy.setDefaultValue(getDefaultValue());
			targetProxy.setDefaultValueConstant(getDefaultValueConstant());
			targetProxy.setProgram(getProgram());
			targetProxy.setConstant(getConstant());
			targetProxy.setLabel(getLabel());
			targetProxy.setUseIdentity(isUseIdentity());
			// The identity reads these changed flags from its column proxy, so they go with the
			// copy; otherwise the target identity answers from the target's column.
			targetProxy.setGenerateAlwaysChanged(isGenerateAlwaysChanged());
			targetProxy.setStartWithChanged(isStartWithChanged());
			targetProxy.setIncrementByChanged(isIncrementByChanged());
			targetProxy.setMaxValueChanged(isMaxValueChanged());
			targetProxy.setMinValueChanged(isMinValueChanged());
			targetProxy.setCycleChanged(isCycleChanged());
			targetProxy.setCacheChanged(isCacheChanged());
			targetProxy.setOrderChanged(isOrderChanged());
			// The target identity is matched by name and cast to the v8.0 type, so the identity
			// set must hold ColumnIdentityDB2v80 objects.
			if (getColumnIdentity() != null) {
				ColumnIdentityDB2v80 targetIdentity = (ColumnIdentityDB2v80) ((StorageDesignDB2v80) storageDesign)
						.getColumnIdentitySet().getByName(getColumnIdentity().getName());
				// if identity doesn't exist in target, create one named like the source identity
				if (targetIdentity == null) {
					targetIdentity = (ColumnIdentityDB2v80) ((StorageDesignDB2v80) storageDesign)
							.getColumnIdentitySet().createColumnIdentity();					
					targetIdentity.setName(getColumnIdentity().getName());
					// A newly created identity stays raw, so a later ColumnIdentityDB2v80.copy can
					// still fill in its values.
					targetIdentity.setRawObject(true);
					targetIdentity.setColumn(targetProxy);
					targetProxy.setColumnIdentity(targetIdentity);
				} else {
					// reference identity that already exists in target
					targetIdentity.setColumn(targetProxy);
					targetProxy.setColumnIdentity(targetIdentity);
				}
			}
            targetProxy.setComment(getComment());
            targetProxy.setCommentInRDBMS(getCommentInRDBMS());
            // Cleared last so the target counts as populated only after every field is set.
            targetProxy.setRawObject(false);
		}	
	}
   
    /**
     * indicate whether this order boolean is changed or not
     * @return changed
     */
    public boolean isOrderChanged() {
        // When true, the identity's getOrder() returns its own stored order instead of the one
        // derived from the column.
        return orderChanged;
    }

    /**
     * set this order boolean is changed or not
     * @param orderChanged changed
     */
    public void setOrderChanged(boolean orderChanged) {
        this.orderChanged = orderChanged;
    }
 
}

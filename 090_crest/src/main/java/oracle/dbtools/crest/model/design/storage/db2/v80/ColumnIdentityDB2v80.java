package oracle.dbtools.crest.model.design.storage.db2.v80;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.db2.ColumnIdentityDB2;

/**
 * DB2 v8.0 identity that adds an ORDER setting limited to "YES" or "NO".
 */
public class ColumnIdentityDB2v80 extends ColumnIdentityDB2 {
    
    private static final String YES_NO_STATES[] = {"YES", "NO"};
    private static Set yesNoSet = null;
    
    /**
     * the default order is NO
     */
    protected String order = YES_NO_STATES[1];
    
    /**
     * Only the exact strings "YES" and "NO" pass; case matters and null is rejected. The set is
     * built lazily on first use.
     */
    protected boolean checkYesNo(String newOrder) {
        boolean isYesNo = true;
        if (yesNoSet == null) {
            yesNoSet = new HashSet();
            yesNoSet.addAll(Arrays.asList(YES_NO_STATES));
        }
        isYesNo = yesNoSet.contains(newOrder);
        return isYesNo;
    }
   
    /**
     * If the identity is related to the column, the order 
     * value will be always synchronized with the
     * related column autoincrement setting value and the order value
     * will be unchanged for the non-synchronized value.   
     */
    public String getOrder() {
    	boolean changed = false;
    	// The cast fails with a ClassCastException unless the linked column is a
    	// ColumnProxyDB2v80.
    	if (column != null) {
    		changed = ((ColumnProxyDB2v80)column).isOrderChanged();
    	}
    	// The stored value is used only when no column is linked or its order was marked changed;
    	// otherwise the value comes from the column's autoincrement order, for example true gives
    	// "YES".
    	if (column == null || changed) {
    		return order;
    	}
        Column realSource=column.getColumn();
        String ordering =realSource.isAutoIncrementOrder() ? 
                            YES_NO_STATES[0]:YES_NO_STATES[1];
        return  ordering;
    }
    
    /**
     * if order is not YES or NO, the order will not be changed
     */
    public void setOrder(String newOrder) {
        if (checkYesNo(newOrder)) {
            order = newOrder;
            fireDataFieldChange();       
        }
    }
    
    @Override
	public void copy(StorageDesign targetDesign) {
    	// Create the column identity if not already present
		ColumnIdentityDB2v80 ci = null;
    	// The target identity is found by name. An existing one is overwritten only when this
    	// identity is not raw, while a missing one is always created.
    	StorageObject targetIdentitySuper = (StorageObject) ((StorageDesignDB2v80) targetDesign)
				.getColumnIdentitySet().getByName(getName());
		if (targetIdentitySuper != null) {
			if (!isRawObject())
				ci = (ColumnIdentityDB2v80) targetIdentitySuper;
		} else {
			ci = (ColumnIdentityDB2v80) ((StorageDesignDB2v80) targetDesign)
					.getColumnIdentitySet().createColumnIdentity();
		}
		if (ci != null) {
			// get values
			ci.setName(getName());
			ci.setGenerate(getGenerate());
			ci.setStartWith(getStartWith());
			ci.setIncrementBy(getIncrementBy());
			ci.setCache(getCache());
			ci.setCycle(isCycle());
			ci.setMinValue(getMinValue());
			ci.setMaxValue(getMaxValue());
			// getOrder() may hand on the column-derived value rather than the stored field.
			ci.setOrder(getOrder());
            // Cleared last so the target counts as populated only after every value is set.
            ci.setRawObject(false);
        }
    }

}

/*
 * Holds per-column storage settings on top of ColumnProxyUDB and keeps the identity settings in
 * step with the relational column model. Cycle, order, minimum and maximum value are read from the
 * column's auto-increment properties until a changed flag marks a local override. The remaining
 * setters accept only values from fixed choice lists or yes/no checks, and fire
 * fireDataFieldChange for each accepted change. copy finds the matching proxy in another storage
 * design and pushes every setting and changed flag across, and showPropertyDialog opens the editor
 * that drives these setters.
 */
package oracle.dbtools.crest.model.design.storage.udb.v81;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.udb.ColumnProxyUDB;
import oracle.dbtools.crest.model.design.storage.udb.StorageObjectConstantsUDB;
import oracle.dbtools.crest.swingui.editor.storage.udb.v81.ColumnPropertyDialogUDBv81;

public class ColumnProxyUDBv81 extends ColumnProxyUDB {
    public ColumnProxyUDBv81(Column aColumn,StorageDesign aStorageDesign) {
    	super(aColumn,aStorageDesign);
    }
    
    public ColumnProxyUDBv81(Design rdbmsDesignPart, String columnName, String trigWhenClause, StorageDesign aStorageDesign) {
    	super(rdbmsDesignPart,columnName,trigWhenClause,aStorageDesign);
    }

    /**
     * Starts at NO; only a value that passes StorageObjectConstantsUDB.checkYesNo in the setter
     * replaces it.
     */
    protected String compressSystemDefault = "NO";
    
	public String getCompressSystemDefault() {
		return compressSystemDefault;
	}

	public void setCompressSystemDefault(String compressSystemDefault) {
		// A rejected value is dropped silently: the field keeps its old value and no change event
		// fires.
		if(StorageObjectConstantsUDB.checkYesNo( compressSystemDefault )){
			this.compressSystemDefault = compressSystemDefault;
			fireDataFieldChange();
		}
	}

	@Override
	public void showPropertyDialog() {
		// Opens a dialog only while isDialogVisible reports false, so repeated calls do not stack
		// editors for the same proxy.
		if (!isDialogVisible()) {
			new ColumnPropertyDialogUDBv81(getDesign().getAppView(),
					getStorageDesign(), this).show();
		}
	}

	public String getCycle() {
		// Until the cycle flag is set, the value comes from the column: isAutoIncrementCycle true
		// gives YES and false gives NO, and the field written by setCycle is ignored. setCycle
		// does not touch that flag, so a caller has to call setCycleChanged(true) before its value
		// shows.
		if( isCycleChanged() == false ){
			return getColumn().isAutoIncrementCycle() ? "YES" : "NO";
		}
    	return cycle;
    }

    public void setCycle(String cycle) {
    	if( StorageObjectConstantsUDB.checkYesNo( cycle ) ){
    		this.cycle = cycle;
    		fireDataFieldChange();
    	}
    }

    public String getMaxValue() {
    	// A column with no auto-increment maximum yields an empty string instead of null, which
    	// matches the field's default.
    	if( isMaxValueChanged() == false ){
    		final String maxValue = getColumn().getAutoIncrementMaxValue();
    		return ( maxValue == null ? "" : maxValue );
    	}
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
    	this.maxValue = maxValue;
    	fireDataFieldChange();
    }

    public String getMinValue() {
    	// Same rule as getMaxValue: a null column minimum becomes an empty string.
    	if( !isMinValueChanged() ){
    		final String minValue = getColumn().getAutoIncrementMinValue();
    		return ( minValue == null ? "" : minValue );
    	}
        return minValue;
    }

    public void setMinValue(String minValue) {
       this.minValue = minValue;
       fireDataFieldChange();
    }

    public String getOrder() {
    	// Unlike the other identity getters, this one tests the orderChanged field declared below
    	// rather than an inherited flag.
    	if( orderChanged == false ){
    		return getColumn().isAutoIncrementOrder() ? "YES" : "NO";
    	}
        return order;
    }

    public void setOrder(String order) {
    	if( StorageObjectConstantsUDB.checkYesNo( order ) ){
    		this.order = order;
    		fireDataFieldChange();
    	}
    }
    
    /**
     * False by default, so getOrder follows the column until setOrderChanged(true) is called.
     */
    private boolean orderChanged;
    public boolean isOrderChanged() {
		return orderChanged;
	}

	public void setOrderChanged(boolean orderChanged) {
		this.orderChanged = orderChanged;
	}
    
    /**
     * Override values; each one is returned only once its changed flag is set.
     */
    protected String maxValue = "";
    protected String minValue = "";
    protected String cycle = "NO" ;
    protected String order = "NO";
    
    
    /**
     * The exact strings checkWritePermission accepts, so case and spacing must match.
     */
    protected static final String[] WRITE_PERMISSION = new String[]{
         "FS", "BLOCKED", "ADMIN REQUIRING TOKEN FOR UPDATE", "ADMIN NOT REQUIRING TOKEN FOR UPDATE"
    };
    
    protected static List writePermissionList = Arrays.asList( WRITE_PERMISSION );
    protected static Set writePermissionSet = null;
    
    public static String[] getWritePermissionChoices()
    {
        return WRITE_PERMISSION;
    }
    
    @Override
    protected boolean checkWritePermission( String value )
    {
    	// The lookup set is built on first use and then shared by all instances, since the choices
    	// are static.
    	if( writePermissionSet == null ){
            writePermissionSet = new HashSet();
            writePermissionSet.addAll( Arrays.asList( getWritePermissionChoices() ) );
    	}
        return writePermissionSet.contains( value );        
    }
    
    /**
     * Both start at the first entry of their choice list.
     */
    private String validation = ENFORCED;
    private String queryOptimization = ENABLE;
    public static final String ENFORCED = "ENFORCED";
    public static final String NOT_ENFORCED = "NOT ENFORCED";
    public static final String ENABLE = "ENABLE";
    public static final String DISABLE = "DISABLE";
    
    public static String[] validationChoices =
    { 
    	ENFORCED,
    	NOT_ENFORCED,
    };
    private static Set validationSet = null;
    
    
    public static String[] queryOptimizationChoices =
    { 
    	ENABLE,
    	DISABLE,
    };
    private static Set queryOptimizationSet = null;
    
    
    protected boolean checkValidation( String value )
    {
    	// Uses the same lazy set pattern as checkWritePermission; setValidation relies on it to
    	// ignore anything other than the two validation constants.
    	if( validationSet == null ){
    		validationSet = new HashSet();
    		validationSet.addAll( Arrays.asList( validationChoices ) );
    	}
        return validationSet.contains( value );        
    }    
    
    protected boolean checkQueryOptimization( String value )
    {
    	if( queryOptimizationSet == null ){
    		queryOptimizationSet = new HashSet();
    		queryOptimizationSet.addAll( Arrays.asList( queryOptimizationChoices ) );
    	}
        return queryOptimizationSet.contains( value );        
    }    
    
	public String getQueryOptimization() {
		return queryOptimization;
	}

	public void setQueryOptimization(String queryOptimization) {
		// Values outside ENABLE and DISABLE are ignored without an event.
		if( checkQueryOptimization( queryOptimization ) ){
			this.queryOptimization = queryOptimization;
			fireDataFieldChange();
		}
	}	
    
	public String getValidation() {
		return validation;
	}
	
	public void setValidation(String validation) {
		if( checkValidation( validation ) ){
			this.validation = validation;
			fireDataFieldChange();	
		}
	}	


    @Override
    public int getMaxNameLength(){
    	return 128;
    }

   @Override
	public void copy(final StorageDesign anotherStorageDesign) {
		// The counterpart column is found by this proxy's object name in the other design's
		// physical model, and its proxy is then found by that column's object ID.
		final Column column = (Column) anotherStorageDesign.getPhysicalDesign().
                getColumnSet().getByName( getObject().getName() );
		ColumnProxyUDBv81 columnProxyUDBv80 = null;
        final RelationalObjectProxy proxy = anotherStorageDesign.getColumnProxySet().
        getProxy( column.getObjectID() );
        // Nothing is copied when the other design has no proxy for the column or when this proxy
        // is raw; the cast requires the counterpart to be of this same class.
        if( proxy != null && !isRawObject() ){
            columnProxyUDBv80 = (ColumnProxyUDBv81)proxy;
        }
		if(columnProxyUDBv80!=null){
			columnProxyUDBv80.setName ( getName() );
			columnProxyUDBv80.setDefault( getDefault() );
        	columnProxyUDBv80.setDefaultValue( getDefaultValue() );
        	columnProxyUDBv80.setDefaultValueConstant( getDefaultValueConstant() );
        	columnProxyUDBv80.setForBitData( isForBitData() );
        	columnProxyUDBv80.setCompressSystemDefault( getCompressSystemDefault() );
        	columnProxyUDBv80.setLinkControl( getLinkControl() );
        	columnProxyUDBv80.setReadPermission( getReadPermission() );
        	columnProxyUDBv80.setWritePermission( getWritePermission() );
        	columnProxyUDBv80.setRecovery( getRecovery() );
        	columnProxyUDBv80.setOnUnlink( getOnUnlink() );
        	columnProxyUDBv80.setLogging( getLogging() );
        	columnProxyUDBv80.setCompact( getCompact() );
            
        	columnProxyUDBv80.setUseIdentity( getUseIdentity() );
        	columnProxyUDBv80.setUseIdentityChanged( isUseIdentityChanged() );
        	columnProxyUDBv80.setGenerate( getGenerate() );
        	columnProxyUDBv80.setGenerateAlwaysChanged( isGenerateAlwaysChanged() );
        	columnProxyUDBv80.setStartWith( getStartWith() );
        	columnProxyUDBv80.setStartWithChanged( isStartWithChanged() );
        	columnProxyUDBv80.setIncrementBy( getIncrementBy() );
        	columnProxyUDBv80.setIncrementByChanged( isIncrementByChanged() );
        	// The changed flags go with the values, so an override stays one on the target and
        	// an unchanged value keeps following the target's column.
        	columnProxyUDBv80.setMaxValue( getMaxValue() );
        	columnProxyUDBv80.setMaxValueChanged( isMaxValueChanged() );
        	columnProxyUDBv80.setMinValue( getMinValue() );
        	columnProxyUDBv80.setMinValueChanged( isMinValueChanged() );
        	// The getters return effective values. For example, if the source flag is clear and
        	// its column has auto-increment cycle on, getCycle yields YES, the target stores YES,
        	// and the copied false flag keeps the target reading its own column.
        	columnProxyUDBv80.setCycle( getCycle() );
        	columnProxyUDBv80.setCycleChanged( isCycleChanged() );
        	columnProxyUDBv80.setCache( getCache() );
        	columnProxyUDBv80.setCacheChanged( isCacheChanged() );
        	columnProxyUDBv80.setOrder( getOrder() );
        	columnProxyUDBv80.setOrderChanged( isOrderChanged() );
        	
        	
        	columnProxyUDBv80.setGenerationExpression( getGenerationExpression() );
        	columnProxyUDBv80.setGenerationExpressionChanged( isGenerationExpressionChanged() );
        	
        	
        	columnProxyUDBv80.setComment( getComment() );
        	columnProxyUDBv80.setCommentInRDBMS( getCommentInRDBMS() );
        	
			// Clearing the raw flag allows the target to act as a copy source later, since copy
			// skips raw proxies.
			columnProxyUDBv80.setRawObject( false );
		}
	}
    
    
}

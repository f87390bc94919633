package oracle.dbtools.crest.model.design.storage.db2;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * The identity settings of a DB2 column.
 *
 */
public class ColumnIdentityDB2 extends AbstractStorageObjectDB2 
{
	/**
	 * Index 0 is the default for generate, and getGenerate maps the column's generate-always flag
	 * to index 0 and any other value to index 1, so the order of this array matters.
	 */
	protected static final String[] GENERATE = { "ALWAYS", "BY DEFAULT" };
	protected ColumnProxyDB2 column = null;
	protected String generate = GENERATE[0];
	protected String startWith = "1";
	protected int incrementBy = 1;
	protected String maxValue = "";
	protected String minValue = "";
	protected boolean cycle = false;
	protected int cache = 20;

	public static final String TYPE_NAME = "ColumnIdentity"; //$NON-NLS-1$
	
	public ColumnIdentityDB2() 
	{
		super();
	}

	@Override
	public String getObjectTypeName() 
	{
		return TYPE_NAME;
	}
	
	@Override
	public String getIDPrefix() 
	{
		return "CI"; 
	}
	
	/**
	 * Gets the column for Column Identity.
	 * 
	 * @return the column
	 */
	public ColumnProxyDB2 getColumn() {
		return column;
	}

	/**
	 * Sets the column for Column Identity.
	 * 
	 * @param column
	 *            the new column
	 */
	public void setColumn(ColumnProxyDB2 column) 
	{
		this.column = column;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the generate.
	 * 
	 * @return the generate
	 */
	public String getGenerate() 
	{
		// Each getter reads the linked column's own auto-increment setting until the proxy reports
		// that field as changed; only then is the locally stored value returned. With no column,
		// the local value is always used.
		return column != null && !column.isGenerateAlwaysChanged() ? (column.getColumn().isAutoIncrementGenerateAlways() ? GENERATE[0] : GENERATE[1]) : generate;
	}
	
	/**
	 * Sets the generate
	 * 
	 * @param generate
	 *           the generate
	 */
	public void setGenerate(String generate) 
	{
		this.generate = generate;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the startWith.
	 * 
	 * @return the startWith
	 */
	public String getStartWith() 
	{
		return column != null && !column.isStartWithChanged() ? column.getColumn().getAutoIncrementStartWith() : startWith;
	}
	
	/**
	 * Sets the startWith
	 * 
	 * @param startWith
	 *           the startWith
	 */
	public void setStartWith(String startWith) 
	{
		this.startWith = startWith;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the Increment By .
	 * 
	 * @return the Increment By
	 */
	public int getIncrementBy() 
	{
		return column != null && !column.isIncrementByChanged() ? column.getColumn().getAutoIncrementIncrementBy() : incrementBy;
	}
	
	/**
	 * Sets the Increment By
	 * 
	 * @param incrementBy
	 *           the Increment By
	 */
	public void setIncrementBy(int incrementBy) 
	{
		this.incrementBy = incrementBy;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the Maximum Value.
	 * 
	 * @return the Maximum Value
	 */
	public String getMaxValue() 
	{
		// A null max value from the column becomes an empty string, so callers never receive null
		// from this path.
		if (column != null && !column.isMaxValueChanged()) {
			String ret = column.getColumn().getAutoIncrementMaxValue();
			if (ret == null) {
				return "";
			}
			return ret;
		} else {
			return maxValue;
		}
	}
	
	/**
	 * Sets the Maximum Value
	 * 
	 * @param maxValue
	 *           the Maximum Value
	 */
	public void setMaxValue(String maxValue) 
	{
		this.maxValue = maxValue;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the Minimum Value.
	 * 
	 * @return the Minimum Value
	 */
	public String getMinValue() 
	{
		// A null min value from the column is returned as an empty string, matching getMaxValue.
		if (column != null && !column.isMinValueChanged()) {
			String ret = column.getColumn().getAutoIncrementMinValue();
			if (ret == null) {
				return "";
			}
			return ret;
		} else {
			return minValue;
		}
	}
	
	/**
	 * Sets the Minimum Value
	 * 
	 * @param minValue
	 *           the Minimum Value
	 */
	public void setMinValue(String minValue) 
	{
		this.minValue = minValue;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the Cycle.
	 * 
	 * @return the Cycle
	 */
	public boolean isCycle() 
	{
		return column != null && !column.isCycleChanged() ? column.getColumn().isAutoIncrementCycle() : cycle;
	}
	
	/**
	 * Sets the Cycle
	 * 
	 * @param cycle
	 *           the Cycle
	 */
	public void setCycle(boolean cycle) 
	{
		this.cycle = cycle;
		fireDataFieldChange();
	}
	
	/**
	 * Gets the Cache Value
	 * 
	 * @return the Cache Value
	 */
	public int getCache() {
		// When the column's cache is disabled or unset, this returns 0 instead of the default of
		// 20.
		if (column == null || column.isCacheChanged()) {
			return cache;
		}
		Column mod = column.getColumn();
		if (mod.isAutoIncrementDisableCache()) {
			return 0;
		}
		Integer ret = mod.getAutoIncrementCache();
		if (ret == null) {
			return 0;
		}
		return ret;
	}
	
	/**
	 * Sets the Cache Value
	 * 
	 * @param cache
	 *           the Cache Value
	 */
	public void setCache(int cache) 
	{
		this.cache = cache;
		fireDataFieldChange();
	}
	  public static String[] getGenerateValues()
	  {
	   return GENERATE;
	  }

	  @Override
	  public void showPropertyDialog() {
	  }

	  /**
	   * Copies the effective values, taken through the getters, into the same-named identity in
	   * the target design. A missing identity is created there; an existing one is overwritten
	   * only when this object is not raw, and is otherwise left alone.
	   */
	  @Override
	  public void copy(StorageDesign design) {
		   ColumnIdentityDB2 obj = null;
		   StorageObject key = (StorageObject) ((AbstractStorageDesignDB2)design).getColumnIdentitySet().getByName(this.getName());

		   if (key == null) {
		    obj = ((AbstractStorageDesignDB2)design).getColumnIdentitySet().createColumnIdentity();
		   }
		   else {
		    if (!this.isRawObject())
		     obj = (ColumnIdentityDB2) key;
		   }
		   if (obj != null) {
		    obj.setName(this.getName());
		    obj.setGenerate(this.getGenerate());
		    obj.setStartWith(this.getStartWith());
		    obj.setIncrementBy(this.getIncrementBy());
		    obj.setCache(this.getCache());
		    obj.setCycle(this.isCycle());
		    obj.setMinValue(this.getMinValue());
		    obj.setMaxValue(this.getMaxValue());
		    // The copy is marked non-raw, so a later copy of a raw source will not overwrite it.
		    obj.setRawObject(false);
		   }
		   
	}


		
}

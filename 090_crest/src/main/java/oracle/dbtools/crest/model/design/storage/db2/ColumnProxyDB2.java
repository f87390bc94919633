package oracle.dbtools.crest.model.design.storage.db2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.v70.StorageDesignDB2v70;
import oracle.dbtools.crest.swingui.editor.storage.db2.ColumnPropertyDialogDB2;

/**
 * The Class ColumnProxyDB2.
 *
 */
public class ColumnProxyDB2 extends ColumnProxy 
{
  /**
   * Index 0, the empty string, is the initial bit data value.
   */
  private static String[] bitDataChoices = { "", "SBCS", "BIT", "MIXED" };
  private static Set bitDataChoicesSet = null;
  private String bitData = bitDataChoices[0];
  private boolean containDefault = false;
  /**
   * doAfterAdd in the set class selects index 1 ("constant") when the column uses a default value,
   * so the order here matters.
   */
  private static String[] defaultValueChoices = { "", "constant", "USER", "CURRENT SQLID", "CAST FUNCTION" };
  private String defaultValue = defaultValueChoices[0];
  private String defaultConstant = "";
  private String label = "";
  private String program = "";
  private String constant = "";
  private float updatRatePercent = 0f;
  private float averageLength = -1;
  private float growthPercent = 0f;
  private long initial = 1;
  private long frequencyCount = 1;
  private float frequencyPercent = 0f;

  protected ColumnIdentityDB2 identity = null;
  private boolean useIdentity = true;

  /**
   * A ColumnProxyDB2 for original Column
   */
  public ColumnProxyDB2(Column column, StorageDesign document) 
  {
    super(column,document);
  }

  /**
   * Creates a proxy with the given Design
   * 
   * @param parent
   *            the Design
   * @param name
   *            the name
   * @param shortName
   *            the short name
   * @param document
   *            the storage design
   */
  public ColumnProxyDB2(Design parent, String name, String shortName, StorageDesign document) 
  {
    super(parent, name, shortName, document);
  }
  
  /**
   * Gets the column colno in table.
   * @return the colno
   */
  public int getColno() {
    Column column = (Column)getObject();
    // The column number is 1-based, so the first column in the table gives 1.
    return ((Table)column.getContainer()).getIndexOf(column)+1;
  }


  /**
   * Returns the 1-based position of this column in the primary key, or 0 when there is no primary
   * key or the column is not in it.
   */
  public int getKeyseq() {
    int keyseq = 0;
    Column column = (Column)getObject();
    KeyObject pk = column.getContainerWithKeyObject().getPK();
    if (pk != null && pk.getIndexOf(column) != -1) {
      keyseq = pk.getIndexOf(column)+1;
    }
    return keyseq;
  }

  /**
   * Gets the BitData strings.
   * 
   * @return the BitData strings
   */
  static public String[] getBitDataChoices() {
    return bitDataChoices;
  }
  
  /**
   * The lookup set is built lazily on first use from bitDataChoices and holds the empty string, so
   * "" is a valid choice.
   */
  protected boolean checkBitData(String chioce)
  {
    if(bitDataChoicesSet==null)
    {
      bitDataChoicesSet = new HashSet();
      bitDataChoicesSet.addAll(Arrays.asList(getBitDataChoices()));
    }
    return bitDataChoicesSet.contains(chioce);
  }


  /**
   * Sets the BitData of this column, Must be one of the BitData choices
   * 
   * @param bitData
   *            the column BitData
   */
  public void setBitData(String bitData) {
    // A value that is not a valid choice is ignored silently, with no change event fired.
    if(checkBitData(bitData)) {
      this.bitData = bitData;
      fireDataFieldChange();
    }
  }

  /**
   * Gets the BitData of this column
   * 
   * @return the BitData of this column
   */
  public String getBitData() {
    return bitData;
  }


  /**
   * Sets the contain default of this column
   * 
   * @param containDefault
   */
  public void setDefault(boolean containDefault) {
    this.containDefault = containDefault;
    fireDataFieldChange();
  }

  /**
   * Gets the contain default of this column.
   * 
   * @return the containDefault
   */
  public boolean getDefault() {
    return containDefault;
  }


  /**
   * Gets the default value strings.
   * 
   * @return the default value strings
   */
  static public String[] getDefaultValueChoices() {
    return defaultValueChoices;
  }


  /**
   * Sets the Default Value of this column
   * 
   * @param defaultValue
   */
  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    fireDataFieldChange();
  }

  /**
   * Sets the Default Constant.
   * 
   * @param defaultConstant
   */
  public void setDefaultValueConstant(String defaultConstant) {
    this.defaultConstant = defaultConstant;
    fireDataFieldChange();
  }

  /**
   * Get the Default Constant, taken from the Column's default value when empty
   * 
   * @return defaultValueConstant
   */
  public String getDefaultValueConstant() {
    // when empty and loaded, take the default value of the column
    if ((defaultConstant == null || "".equalsIgnoreCase(defaultConstant))
        && isLoaded()) {
      defaultConstant = ((Column) getColumn()).getDefaultValue();
      fireDataFieldChange();
    }
    return defaultConstant;
  }


  /**
   * Gets the default Value of this column
   * 
   * @return the Default value of this column
   */
  public String getDefaultValue() {
    return defaultValue;
  }


  /**
   * Sets the Label of this column
   * 
   * @param label
   *            the Label
   */
  public void setLabel(String label) {
    this.label = label;
    fireDataFieldChange();
  }

  /**
   * Gets the Label of this column.
   * 
   * @return label
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the Program of this column
   * 
   * @param program
   *            the Program
   */
  public void setProgram(String program) {
    this.program = program;
    fireDataFieldChange();
  }

  /**
   * Gets the Program of this column.
   * 
   * @return the Program
   */
  public String getProgram() {
    return program;
  }

  /**
   * Sets the Constant of this column
   * 
   * @param constant
   *            the Constant
   */
  public void setConstant(String constant) {
    this.constant = constant;
    fireDataFieldChange();
  }

  /**
   * Gets the constant of this column.
   * 
   * @return the constant
   */
  public String getConstant() {
    return constant;
  }
  
  /**
   * The range check excludes 10000, so valid values run from 0 up to just below 10000.
   */
  public boolean checkUpdateRatePercent(float percent)
  {
    return percent>=0 && percent<10000;
  }

  /**
   * Sets the Update rate percent of this column, must be at least 0 and below 10000
   * 
   * @param updatRatePercent
   */
  public void setUpdateRatePercent(float updatRatePercent) {
    if(checkUpdateRatePercent(updatRatePercent))
    {
      this.updatRatePercent = updatRatePercent;
      fireDataFieldChange();
    }
  }

  /**
   * Get the Update rate percent of this column
   * 
   * @return updatRatePercent
   */
  public float getUpdateRatePercent() {
    return updatRatePercent;
  }
  
  public boolean checkAverageLength(float l)
  {
    return (l>=-1 && l<=32704);
  }

  /**
   * Sets the Average column lenth, a value between -1 and 32704, default -1
   * 
   * @param averageLength
   */
  public void setAverageLength(float averageLength) {
    if(checkAverageLength(averageLength))
    {
      this.averageLength = averageLength;
      fireDataFieldChange();
    }
  }

  /**
   * Gets the Average column lenth, a value between -1 and 32704, default -1
   * 
   * @return the averageLength lenth
   */
  public float getAverageLength() {
    return averageLength;
  }
  
  public boolean checkGrowthPercent(float percent)
  {
    return percent>=0f && percent<=100f;
  }

  /**
   * Sets the Average column growth percent, must between 0 and 100
   * 
   * @param growthPercent
   */
  public void setGrowthPercent(float growthPercent) {
    if(checkGrowthPercent(growthPercent))
    {
      this.growthPercent = growthPercent;
      fireDataFieldChange();
    }
  }

  /**
   * Get the Average column growth percent, must between 0 and 100
   * 
   * @return growthPercent
   */
  public float getGrowthPercent() {
    return growthPercent;
  }
  
  /**
   * The upper bound 4294967294 is one less than 2^32 - 1, which is why a long is used here.
   */
  public boolean checkInitial(long i)
  {
    return i>=1l && i<=4294967294l;
  }

  /**
   * Sets the initial value for column, must between 1 and 4294967294,
   * default 1
   * 
   * @param initial
   */
  public void setInitial(long initial) {
    if(checkInitial(initial))
    {
      this.initial = initial;
      fireDataFieldChange();
    }
  }

  /**
   * Gets the initial value for column, must between 1 and 4294967294,
   * default 1
   * 
   * @return initial
   */
  public long getInitial() {
    return initial;
  }
  
  public boolean checkFrequencyCount(long c)
  {
    return c>=1l && c<=4294967294l;
  }

  /**
   * Sets the frequency count number for column
   * 
   * @param frequencyCount
   */
  public void setFrequencyCount(long frequencyCount) {
    if(checkFrequencyCount(frequencyCount))
    {
      this.frequencyCount = frequencyCount;
      fireDataFieldChange();
    }
  }

  /**
   * Gets the frequency count number for column,default 1
   * 
   * @return frequencyCount
   */
  public long getFrequencyCount() {
    return frequencyCount;
  }
  
  public boolean checkFrequencyPercent(float percent)
  {
    return percent>=0f && percent<=100f;
  }

  /**
   * Sets the frequency percent for column, must between 0 and 100
   * 
   * @param frequencyPercent
   */
  public void setFrequencyPercent(float frequencyPercent) {
    if(checkFrequencyPercent(frequencyPercent))
    {
      this.frequencyPercent = frequencyPercent;
      fireDataFieldChange();
    }
  }

  /**
   * Get the frequency percent for column, must between 0 and 100
   * 
   * @return frequencyPercent
   */
  public float getFrequencyPercent() {
    return frequencyPercent;
  }


  public ColumnIdentityDB2 getColumnIdentity() {
    return identity;
  }

  /**
   * During loading a null identity is ignored, so an identity that is already linked is not
   * cleared. Outside loading, null unlinks it.
   */
  public void setColumnIdentity(ColumnIdentityDB2 identity) {
    // while loading, a null identity is ignored
    if(identity!=null || !getStorageDesign().isLoading())
    {
      // The event fires only when the reference actually changes. The new identity gets a
      // back-link to this proxy, and that back-link is what makes its getters read the column's
      // values.
      if (this.identity != identity) 
      {
        this.identity = identity;
        if (identity != null)
          identity.setColumn(this);
        fireDataFieldChange();
      }
    }
  }

  /**
   * Gets the use identity flag of this proxy
   * 
   * @return useIdentity
   */
  public boolean isUseIdentity() {
    return useIdentity;
  }

  /**
   * Sets the use identity flag of this proxy
   * 
   * @param useIdentity
   *            the useIdentity to set
   */
  public void setUseIdentity(boolean useIdentity) {
    this.useIdentity = useIdentity;
  }

  /**
   * A distinct type is looked up only when getUse() returns 0; otherwise this returns null.
   */
  public DistinctTypeDB2 getDistinctType() {
    DistinctTypeDB2 dt = null;
    if (((Column)getColumn()).getUse() == 0) {
      Domain d = ((Column) getColumn()).getDomain();
      dt =  ((AbstractStorageDesignDB2)getStorageDesign()).getDistinctTypeSet().getDistinctType(d);
    }
    return dt;
  }

  /**
   * Get DatatypeString of this column, can be customized
   * 
   * @return DatatypeString
   */
  @Override
  public String getDatatypeString() {
	Column c = getColumn();
    // OID and reference columns are always reported as DECIMAL(31 , 0), whatever their data type.
    if (c.isOid() || c.isReference()){
    	return "DECIMAL(31 , 0)";
    }
    return getDataType().toString();
  }

  @Override
  public void showPropertyDialog() 
  {
    if(!isDialogVisible())
    {
      new ColumnPropertyDialogDB2(getDesign().getAppView(), getStorageDesign(), this).show();
    }
    
  }
  /*
   * Keeps the default flag in sync with the column's use-default setting.
   */
  @Override
  public void changed(DesignObject subjectObject, ObjectChangeEvent oce) {
    super.changed(subjectObject, oce);
    // Only a use-default change on this proxy's own column updates the default flag.
    if (oce.isType(ObjectChangeEvent.USE_DEFAULT_CHANGED) && subjectObject == getColumn()) {
      setDefault(((Column)getColumn()).getUsesDefaultValue());
    }
  }
  
  /**
   * Reuses an existing identity. The cast assumes the storage design is a StorageDesignDB2v70.
   * Unlike setColumnIdentity, this does not set the identity's back-link to the column.
   */
  public ColumnIdentityDB2 createColumnIdentity()
  {
	if ( this.identity == null) {
		this.identity = (ColumnIdentityDB2) ((StorageDesignDB2v70)getStorageDesign()).getColumnIdentitySet().createColumnIdentity();
	}
    return this.identity;
  }
  /**
   * The field is cleared even when no identity exists, so calling this twice has no further
   * effect.
   */
  public void removeColumnIdentity() {
	if ( this.identity != null) {  
		identity.remove(true);
	}
    this.identity = null;
  }  
}

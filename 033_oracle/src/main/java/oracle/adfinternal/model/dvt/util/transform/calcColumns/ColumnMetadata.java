package oracle.adfinternal.model.dvt.util.transform.calcColumns;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.util.transform.ColumnValue;
import oracle.adfinternal.model.dvt.util.transform.ColumnValues;
import oracle.adfinternal.model.dvt.util.transform.TransformRuntimeException;
import oracle.adfinternal.model.dvt.util.transform.TransformUtils;
import oracle.javatools.annotations.Concealed;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;

/**
 * Used to gather metadata about a column.
 */
@Concealed
public class ColumnMetadata 
{
  /**
   * @return value that is the min value for the column
   */
  public Object getMin()
  {
    return m_min;
  }
  
  
  /**
   * @return value that is the max value for the column
   */
  public Object getMax()
  {
    return m_max;
  }
  
  
  /**
   * @return the numeric average of the column's value
   */
  public Object getMean()
  {
    // With no tracked values the mean is null rather than a division by zero.
    if(m_count == 0)
      return null;
    // The result type follows the types of min and max; a column that mixed BigInteger and
    // BigDecimal falls to the Number branch and yields a double.
    if((m_min instanceof BigInteger) && (m_max instanceof BigInteger))
      return m_sum.divide(BigDecimal.valueOf(m_count) ,RoundingMode.HALF_UP).toBigInteger();
    else if((m_min instanceof BigDecimal) && (m_max instanceof BigDecimal))
      return m_sum.divide(BigDecimal.valueOf(m_count) ,MathContext.DECIMAL128);    
    else if((m_min instanceof Number) && (m_max instanceof Number))
      return m_sum.divide(BigDecimal.valueOf(m_count) ,MathContext.DECIMAL128).doubleValue();
    else if((m_min instanceof NUMBER) && (m_max instanceof NUMBER))
    {
      try
      {
        return new NUMBER(m_sum.divide(BigDecimal.valueOf(m_count) ,MathContext.DECIMAL128));
      }
      catch(SQLException e)
      {
        throw new TransformRuntimeException(e.getMessage(), e);
      }
    }
    else
      return null;
  }
  
  
  /**
   * @return a value that is the median for the column
   */
  public Object getMedian()
  {
    // The median is computed once; values added by update after this call are not reflected.
    if(m_calcedMedian)
      return m_median;
      
    ColumnValues vals = getSortedValues();
    if(vals.getLength() == 0)
    {
      // An empty column caches the null median so later calls skip the sort.
      m_calcedMedian = true;
      return m_median;
    }

    m_calcedMedian = true;
    m_median = vals.getMedian();
    return m_median;
  }
  
  
  /**
   * @return a numeric indicating how many values are in the column
   */
  public long getValueCount()
  {
    return m_count;
  }
  
  
  /**
   * @return a numeric indicating how many unique values are in the column
   */
  public int getUniqueValueCount()
  {
    return m_uniqueSet.size();
  }
  
  
  /**
   * This method sorts the list of values and returns the instance of ColumnValues
   * It creates it lazily, and returns the same object if it has already been calculated.
   * @return an instance of ColumnValues containing the sorted values
   */
  protected ColumnValues getSortedValues()
  {
    // The sorted copy is built once from the values tracked so far and reused; later updates do
    // not reach it.
    if(m_sortedValues == null)
    {
      ColumnValue[] vals = m_values.toArray(new ColumnValue[0]);
      m_sortedValues = new ColumnValues(vals);
      m_sortedValues.sort();
    }
    return m_sortedValues;
  }
  
  
  /**
   * @return a list of all tracked ColumnValues
   */
  protected List<ColumnValue> getValues()
  {
    return m_values;
  }  
  
  /**
   * @return a list of all tracked CalcColumnValues
   */
  protected List<CalcColumnValue> getCalcColumnValues()
  {
    return m_calcColValues;
  }
  
  
  /**
   * This method adds a value to the values array which will be saved
   * in memory so that it may be needed later
   * @param inputColVal
   * @throws TransformException
   */
  private void trackValue(ColumnValue inputColVal, CalcColumnValue ccv) throws TransformException
  {
    m_values.add(inputColVal);
    m_calcColValues.add(ccv);
    m_uniqueSet.add(inputColVal.getValue());
    m_count++;
  }  

  
  /**
   * Updates the metadata values based on the new value.
   */
  protected void update(ColumnValue inputColVal, CalcColumnValue ccv)
    throws TransformException
  {
    // Values of any other type are ignored entirely: they are not tracked, counted or summed.
    Object value = inputColVal.getValue();
    // min and max first
    if(value instanceof BigInteger)
    {
      // Each branch assumes m_min and m_max already hold the same type as value; a column mixing
      // types can fail the cast here.
      BigInteger biVal = (BigInteger)value;
      if(m_min == null)
        m_min = value;
      else      
        m_min = biVal.min((BigInteger)m_min);
      
      if(m_max == null)
        m_max = value;
      else
        m_max = biVal.max((BigInteger)m_max);
      
      // Tracking happens only after min and max are set, so the count never includes a value whose
      // type was rejected.
      trackValue(inputColVal, ccv);
      //Now add up the value
      m_sum = m_sum.add(new BigDecimal(biVal));
    }
    else if(value instanceof BigDecimal)
    {
      BigDecimal bdVal = (BigDecimal)value;
      if(m_min== null )
        m_min = value;
      else
        m_min = bdVal.min((BigDecimal)m_min);
      
      if(m_max== null )
        m_max = value;
      else
        m_max = bdVal.max((BigDecimal)m_max);

      trackValue(inputColVal, ccv);
      
      // Now add up the value
      m_sum = m_sum.add(bdVal);
    }
    else if(value instanceof Number)
    {
      // Other Number types are compared as doubles, so after the first value min and max become
      // Double objects.
      double dVal = ((Number)value).doubleValue();
      if(m_min == null)
        m_min = value;
      else
        m_min = Math.min(((Number)m_min).doubleValue(), dVal);

      if(m_max == null)
        m_max = value;
      else      
        m_max = Math.max(((Number)m_max).doubleValue(), dVal);

      trackValue(inputColVal, ccv);
      // valueOf uses the double's shortest decimal form, so 0.1 adds exactly 0.1 to the sum.
      m_sum = m_sum.add(BigDecimal.valueOf(dVal));        
    }
    else if(value instanceof String)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = ((String)value).compareTo((String)m_min) < 0 ? value : m_min;
        
      if(m_max == null)
        m_max = value;
      else
        m_max = ((String)value).compareTo((String)m_max) > 0 ? value : m_max;

      // Strings, dates, DATE, TIMESTAMP and CHAR are counted but add nothing to the sum.
      trackValue(inputColVal, ccv);
    }
    else if(value instanceof Date)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = ((Date)value).before((Date)m_min) ? value : m_min;
        
      if(m_max == null)
        m_max = value;
      else
        m_max = ((Date)value).after((Date)m_max) ? value : m_max;
      
      trackValue(inputColVal, ccv);
    }
    else if(value instanceof NUMBER)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = TransformUtils.min(value, m_min);
      
      if(m_max == null)
        m_max = value;
      else
        m_max = TransformUtils.max(value, m_max);        

      trackValue(inputColVal, ccv);

      try
      {
        m_sum = m_sum.add(((NUMBER)value).bigDecimalValue());
      }
      catch(SQLException e)
      {
        throw new TransformException(e.getMessage(), e);
      }
    }
    else if(value instanceof DATE)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = TransformUtils.min(value, m_min);
        
      if(m_max == null)
        m_max = value;
      else
        m_max = TransformUtils.max(value, m_max);

      trackValue(inputColVal, ccv);
    }
    else if(value instanceof TIMESTAMP)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = TransformUtils.min(value, m_min);
        
      if(m_max == null)
        m_max = value;
      else
        m_max = TransformUtils.max(value, m_max);

      trackValue(inputColVal, ccv);
    }    
    else if(value instanceof CHAR)
    {
      if(m_min == null)
        m_min = value;
      else
        m_min = TransformUtils.min(value, m_min);

      if(m_max == null)
        m_max = value;
      else
        m_max = TransformUtils.max(value, m_max);

      trackValue(inputColVal, ccv);
    }
  }
  
  // Property min
  private Object m_min = null;
  // Property max
  private Object m_max = null;
  // Sum of the numeric values
  private BigDecimal m_sum = BigDecimal.valueOf(0);
  /**
   * Counts every tracked value, duplicates included, unlike m_uniqueSet.
   */
  private long m_count = 0;
  // The median value
  private Object m_median = null;
  // Calculate the median once
  private boolean m_calcedMedian = false;
  // List to track the values
  private List<ColumnValue> m_values = new ArrayList<ColumnValue>();
  
  // List to track the calculated values
  private List<CalcColumnValue> m_calcColValues = new  ArrayList<CalcColumnValue>();
  
  // Save the sorted values to avoid sorting twice
  private ColumnValues m_sortedValues = null;
  // Set of unique values
  private Set<Object> m_uniqueSet = new HashSet<Object>();
}

/*
 * Accumulates running statistics over a column's values. update is fed one ColumnValue at a time
 * and, by the value's type, folds it into the minimum, the maximum and, for numbers, a BigDecimal
 * sum. trackValue records each counted value in the parallel lists, the distinct-value set and the
 * count. getMean derives the average from the sum and count, and getMedian sorts the collected
 * values once through getSortedValues, caching both the sorted array and the median, so it should
 * be called only after all update calls. Values that are not numbers, strings or dates are not
 * counted at all.
 */
package oracle.dss.util.transform.calcColumns;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dss.util.transform.ColumnValue;
import oracle.dss.util.transform.CommonComparator;
import oracle.dss.util.transform.TransformException;
import oracle.dss.util.transform.TransformRuntimeException;
import oracle.javatools.annotations.Concealed;

/**
 * <code>ColumnMetadata</code> holds certain "calculated" data
 * for a given set of data.
 */
@Concealed  // <p>Customers/API Users should not implement this object
@SuppressWarnings("deprecation")
@Deprecated
public class ColumnMetadata {

    /**
     * @return <code>Object</code> is the lowest value in the dataset
     */
    public Object getMin() {
        return m_min;
    }

    /**
     * @return <code>Object</code> is the highest value in the dataset
     */
    public Object getMax() {
        return m_max;
    }

    /**
     * @return <code>Object</code> is the average of the dataset
     */
    public Object getMean() {
        // With no tracked values there is no mean; this also keeps the divisions below from
        // dividing by zero.
        if (m_count == 0)
            return null;

        // The result type follows min and max: two BigIntegers divide at the sum's scale of 0 with
        // HALF_UP, so a sum of 7 over 2 values gives 4; two BigDecimals keep 34 significant
        // digits; any other pair of numbers gives a double.
        if (m_min instanceof BigInteger && m_max instanceof BigInteger)
            return m_sum.divide(BigDecimal.valueOf(m_count), RoundingMode.HALF_UP).toBigInteger();
        
        if (m_min instanceof BigDecimal && m_max instanceof BigDecimal)
            return m_sum.divide(BigDecimal.valueOf(m_count), MathContext.DECIMAL128);
        
        if (m_min instanceof Number && m_max instanceof Number)
            return m_sum.divide(BigDecimal.valueOf(m_count), MathContext.DECIMAL128).doubleValue();
        
        return null; // strings or dates
    }

    /**
     * @return <code>Object</code> is  the median of the dataset.
     */
    public Object getMedian() {
        // The median is computed once; later calls return the cached value, a null result
        // included.
        if (m_calcedMedian) return m_median;

        ColumnValue[] vals = getSortedValues();

        int valCount = vals.length;
        // With no values the median stays null and is still marked as computed.
        if (valCount == 0) {
            m_calcedMedian = true;
            return m_median;
        }

        // Even-count test: for 4 values 2 == 2.0 holds and indices 1 and 2 are averaged; for 5
        // values 2 != 2.5, so index 2 is taken alone.
        if (valCount/2 == valCount/2.0) { // we have an even number, so need to average the middle two numbers
            Object val1 = null;
            Object val2 = null;
            try {
                val1 = vals[(valCount / 2) - 1].getValue();
                val2 = vals[valCount / 2].getValue();
            }
            catch (TransformException e) {
                throw new TransformRuntimeException(e.getMessage(), e);
            }

            m_calcedMedian = true;
            // Two BigIntegers are halved with integer division, so 3 and 4 give 3; mixed number
            // types, such as a BigInteger beside a Double, fall to the double branch.
            if (val1 instanceof BigInteger && val2 instanceof BigInteger)
                m_median = ((BigInteger)val1).add((BigInteger)val2).divide(BigInteger.valueOf(2));
            else if (val1 instanceof BigDecimal && val2 instanceof BigDecimal)
                m_median = ((BigDecimal)val1).add((BigDecimal)val2).divide(BigDecimal.valueOf(2));
            else if (val1 instanceof Number && val2 instanceof Number)
                m_median = (((Number)val1).doubleValue() + ((Number)val2).doubleValue()) / 2.0;
            else  // Strings, Dates
                m_median = null;
        } else { // we have an odd number, so can just return the middle value
            m_calcedMedian = true;
            try {
                Object obj = vals[vals.length / 2].getValue();
                
                // A lone middle string or date yields no median, matching the even case.
                if ((obj instanceof String) || (obj instanceof Date))
                    m_median = null;
                else m_median = obj;
            }
            catch (TransformException e) {
                throw new TransformRuntimeException(e.getMessage(), e);
            }
        }

        return m_median;
    }

    /* Sorts the collected values once, ascending, and records each
     * value's position in the sorted order.
     */
    protected ColumnValue[] getSortedValues() {

        // Sorting and indexing happen only on the first call; values added by update afterwards
        // are not in the cached array.
        if (m_sortedValues == null) {
            ColumnValue[] vals = m_values.toArray(new ColumnValue[0]);
            Arrays.sort(vals, new CommonComparator(0, false));
            for (int i=0;i<vals.length;i++) {
                // Each value gets its rank in the sorted order, 0 for the first.
                vals[i].setIndex(i);
            }
 
            m_sortedValues = vals;

        }

        return m_sortedValues;
    }

    protected List<ColumnValue> getValues() {
        return m_values;
    }

    protected List<CalcColumnValue> getCalcColumnValues() {
        return m_calcColValues;
    }

    /**
     * Every counted value passes through here, so the two lists stay parallel, one CalcColumnValue
     * per ColumnValue at the same position.
     */
    private void trackValue(ColumnValue value, CalcColumnValue ccv) throws TransformException{
        m_values.add(value);
        m_calcColValues.add(ccv);
        // Distinctness uses the values' equals and hashCode, so BigDecimal 1.0 and 1.00 count as
        // two unique values.
        m_uniqueSet.add(value.getValue());
        m_count++;
    }

    /**
     * @return <code>int</code> is the number of unique values in the dataset
     */
    public int getUniqueValueCount() {
        return m_uniqueSet.size();
    }

    /**
     * @return <code>long</code> is the count of all the values in the dataset
     */
    public long getValueCount() {
        return m_count;
    }

    /**
     * @param inputColVal is the <code>ColumnValue</code> to take into account
     */
    protected void update(ColumnValue inputColVal, CalcColumnValue ccv) throws TransformException{

        Object value = inputColVal.getValue();
        // Each branch sets min and max before trackValue, so the first value of any type becomes
        // both min and max.
        if (value instanceof BigInteger) {
            BigInteger biVal = (BigInteger)value;

            if (m_min == null) m_min = value;
            else m_min = biVal.min((BigInteger)m_min);

            if (m_max == null) m_max = value;
            else m_max = biVal.max((BigInteger)m_max);

            trackValue(inputColVal, ccv);

            m_sum = m_sum.add(new BigDecimal(biVal));
        } else if (value instanceof BigDecimal) {
            BigDecimal bdVal = (BigDecimal)value;

            if (m_min == null) m_min = value;
            else m_min = bdVal.min((BigDecimal)m_min);

            if (m_max == null) m_max = value;
            else m_max = bdVal.max((BigDecimal)m_max);

            trackValue(inputColVal, ccv);

            m_sum = m_sum.add(bdVal);
        } else if (value instanceof Number) {
            // Ordinary numbers are compared as doubles; from the second value on, min and max hold
            // boxed Doubles, so an Integer column fed 3 then 5 reports a min of 3.0.
            double dVal = ((Number) value).doubleValue();

            if (m_min == null) m_min = value;
            else m_min = Math.min(((Number)m_min).doubleValue(), dVal);

            if (m_max == null) m_max = value;
            else m_max = Math.max(((Number)m_max).doubleValue(), dVal);

            trackValue(inputColVal, ccv);

            // BigDecimal.valueOf goes through the double's string form, so 0.1 adds exactly 0.1 to
            // the sum.
            m_sum = m_sum.add(BigDecimal.valueOf(dVal));
        } else if (value instanceof String) {
            if (m_min == null) m_min = value;
            else m_min = ((String)value).compareTo((String)m_min) < 0? value: m_min;

            if (m_max == null) m_max = value;
            else m_max = ((String)value).compareTo((String)m_max) > 0? value: m_max;

            trackValue(inputColVal, ccv);
        } else if (value instanceof Date) {
            if (m_min == null) m_min = value;
            else m_min = ((Date)value).before((Date)m_min) ? value : m_min;

            if (m_max == null) m_max = value;
            else m_max = ((Date)value).after((Date)m_max) ? value : m_max;

            trackValue(inputColVal, ccv);
        }
    
    }

    private Object m_min = null;
    private Object m_max = null;
    /**
     * Starts at zero and grows only from numeric values.
     */
    private BigDecimal m_sum = BigDecimal.valueOf(0);
    private long m_count = 0;
    private Object m_median = null;
    private boolean m_calcedMedian = false;
    private List<ColumnValue> m_values = new ArrayList<ColumnValue>(); 
    private List<CalcColumnValue> m_calcColValues = new ArrayList<CalcColumnValue>();
    private ColumnValue[] m_sortedValues = null;
    private Set<Object> m_uniqueSet = new HashSet<Object>();
 };

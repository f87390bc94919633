package oracle.dss.util.transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

/*
 * A Filter consists of one or more sets of 3-tuples of <column>,<op>,<set-of-values>. For
 * example:
 *  Geography/Area = {Michigan, California} and
 *    OOBProduct/Category = {Electronics}
 *
 *  or could be represented as:
 *  Geography/Area != {Michigan, California} and
 *    OOBProduct/Category == {Electronics}
 *
 *  Filter instances are not thread safe. That is, if you change a filter on one thread,
 *  another thread testing the filter will see the filter in an unknown state,
 */
@Concealed
@Deprecated
public class Filter implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * EQUALS passes when the tested value matches any listed value; NOT_EQUALS passes only when it
     * matches none of them.
     */
    public static enum Operator
    {
        EQUALS,
        NOT_EQUALS,
    }

    public static enum BooleanOperator
    {
        AND, OR,
        /**
         * Always given to the first tuple, whose test result simply seeds the running outcome.
         */
        NOT_APPLICABLE                // first item in list
    }

    /**
     * Tuples are evaluated in insertion order, so the order of add calls is part of the filter's
     * meaning.
     */
    protected List<OperVal> m_filters = new ArrayList<OperVal>();

    public Filter()
    {
        super();
    }

    public Filter(String p_column, Operator p_oper, Object p_value)
    {
        super();
        List<Object> values = null;

        // A List argument is stored as the value set itself, not wrapped, so later changes to that
        // list change the filter.
        if (p_value instanceof List)
        {
            values = (List<Object>) p_value;
        }
        else
        {
            values = new ArrayList<Object>();
            values.add(p_value);
        }
        addFilter(p_column, p_oper, values);
    }

    /**
     * Unlike the other constructor, this one skips the explicit super() call; the effect is the
     * same.
     */
    public Filter(String p_column, Operator p_oper, List<Object> p_value)
    {
        addFilter(p_column, p_oper, p_value);
    }

    private void addFilter(String p_column, Operator p_oper, List<Object> p_value)
    {
        // The boolean operator is chosen from how many tuples already exist, so the first tuple
        // gets NOT_APPLICABLE.
        m_filters.add(new OperVal(p_column, getDefaultBooleanOperator(), p_oper, p_value));
    }

    // if there is at least one OperVal set in this Filter, then default boolean
    // operation is AND, else it is NOT_APPLICABLE
    private BooleanOperator getDefaultBooleanOperator()
    {
        return m_filters.size() == 0 ? BooleanOperator.NOT_APPLICABLE : BooleanOperator.AND;
    }

    /**
     * The caller picks the boolean operator; passing NOT_APPLICABLE after the first tuple makes
     * that tuple's result overwrite the running outcome.
     */
    public void add(BooleanOperator p_boolOper, String p_column, Operator p_oper,
            List<Object> p_value)
    {
        OperVal operVal = new OperVal(p_column, p_boolOper, p_oper, p_value);

        m_filters.add(operVal);
    }

    /**
     * Wraps a single value in a new one-element list, so a List argument here becomes one element
     * rather than a value set.
     */
    public void add(BooleanOperator p_boolOper, String p_column, Operator p_oper, Object p_value)
    {
        List<Object> values = new ArrayList<Object>();
        values.add(p_value);
        add(p_boolOper, p_column, p_oper, values);
    }

    @Override
    public boolean equals(Object p_rhs)
    {
        Filter rhsFilter = null;

        if (!(p_rhs instanceof Filter))
        {
            return false;
        }
        else
        {
            rhsFilter = (Filter) p_rhs;
        }

        if (m_filters == null && rhsFilter.m_filters == null)
        {
            return true;
        }
        if (m_filters == null || rhsFilter.m_filters == null)
        {
            return false;
        }

        // List equality compares tuples pairwise in order, so the same tuples in a different order
        // are not equal.
        return m_filters.equals(rhsFilter.m_filters);
    }

    @Override
    public int hashCode()
    {
        return m_filters == null ? 0 : m_filters.hashCode();
    }

    public Set<String> getAttributes()
    {
        Iterator<OperVal> cols = null;
        OperVal operVal = null;
        Set<String> attributes = new HashSet<String>();

        for (cols = m_filters.iterator(); cols.hasNext();)
        {
            operVal = cols.next();
            attributes.addAll(operVal.getAttributes());
        }

        return attributes;
    }

    /**
     * Evaluates strictly left to right with no precedence: each AND or OR joins its tuple to the
     * running result. For example, A OR B AND C with A true gives the result of C.
     */
    protected boolean filter(GetMemberInterface p_row, String p_dataLayer, Object p_dataLayerVal)
            throws TransformException
    {
        Iterator<OperVal> cols = null;
        OperVal operVal = null;
        BooleanOperator boolOper = null;
        boolean failed = false;

        for (cols = m_filters.iterator(); cols.hasNext();)
        {
            operVal = cols.next();
            boolOper = operVal.getBooleanOperator();

            if (boolOper == BooleanOperator.AND)
            {
                // no point in even testing
                if (!failed)
                {
                    failed = !test(operVal, p_row, p_dataLayer, p_dataLayerVal);
                }
            }

            if (boolOper == BooleanOperator.OR)
            {
                // not failed so far means an earlier test already passed
                if (failed)
                {
                    failed = !test(operVal, p_row, p_dataLayer, p_dataLayerVal);
                }
            }

            if (boolOper == BooleanOperator.NOT_APPLICABLE)
            {
                failed = !test(operVal, p_row, p_dataLayer, p_dataLayerVal);
            }
        }

        // only the first test ran, and we return that result
        if (boolOper == BooleanOperator.NOT_APPLICABLE)
        {
            return !failed;
        }

        // after AND or OR the running result decides.
        return boolOper != null && !failed;
    }

    /**
     * Return filter result. True means set to remain, and false means set to be removed.
     *
     * @throws TransformException
     */
    private boolean test(OperVal operVal, GetMemberInterface p_row, String p_dataLayer,
            Object p_dataLayerVal) throws TransformException
    {
        // The data layer is consulted only when the row has no member for the column; otherwise
        // the row value wins.
        MemberInterface mi = p_row.getMember(operVal.getColumn());
        Object val = null;

        if (mi != null)
        {
            val = mi.getValue();
        }

        // the member is not on this layer
        else
        {
            // see if they are filtering on the data layer
            if (p_dataLayer != null && operVal.getColumn().equals(p_dataLayer))
            {
                return operVal.filter(p_dataLayerVal);
            }
        }
        // A column found neither in the row nor as the data layer is tested as a null value.
        return operVal.filter(val);
    }

    /**
     * Holds one tuple of the filter: 1) the boolean operation on the tuples 2) the field,
     * 3) the set of values, 4) the op, such as NOT_EQUALS or EQUALS. The row is passed in
     * when the filter is tested.
     */
    private class OperVal implements Serializable
    {
        private static final long serialVersionUID = 1L;

        protected String m_column = null;
        protected BooleanOperator m_boolOper = null;
        protected Operator m_oper = null;
        protected List<Object> m_values = null;

        public OperVal(String p_column, BooleanOperator p_boolOper, Operator p_oper,
                List<Object> p_values)
        {
            m_column = p_column;
            m_boolOper = p_boolOper;
            m_oper = p_oper;
            m_values = p_values;
        }

        public String getColumn()
        {
            return m_column;
        }

        public BooleanOperator getBooleanOperator()
        {
            return m_boolOper;
        }

        @Override
        public boolean equals(Object p_rhs)
        {
            OperVal rhs = null;

            if (!(p_rhs instanceof OperVal))
            {
                return false;
            }
            else
            {
                rhs = (OperVal) p_rhs;
            }

            return rhs.m_boolOper == m_boolOper && rhs.m_oper == m_oper
                    && Utility.compareObj(rhs.m_column, m_column)
                    && Utility.compareLists(rhs.m_values, m_values);
        }

        @Override
        public int hashCode()
        {
            int hash = m_column == null ? 0 : m_column.hashCode();
            hash = 31 * hash + (m_boolOper == null ? 0 : m_boolOper.hashCode());
            hash = 31 * hash + (m_oper == null ? 0 : m_oper.hashCode());
            return hash;
        }

        /**
         * A null in the value set matches a null input, so EQUALS {null} keeps rows whose value is
         * missing.
         */
        public boolean filter(Object p_val)
        {
            Iterator<Object> iter = null;
            Object val = null;

            if (m_oper == Operator.EQUALS)
            {
                for (iter = m_values.iterator(); iter.hasNext();)
                {
                    val = iter.next();

                    if (val == null && p_val == null)
                    {
                        return true;
                    }
                    else if (val != null && val.equals(p_val))
                    {
                        return true;
                    }
                }
                return false;
            }
            else if (m_oper == Operator.NOT_EQUALS)
            {
                for (iter = m_values.iterator(); iter.hasNext();)
                {
                    val = iter.next();

                    if (val == null && p_val == null)
                    {
                        return false;
                    }
                    else if (val != null && val.equals(p_val))
                    {
                        return false;
                    }
                }
                return true;
            }

            // Reached only when the operator is null.
            return false;
        }

        public Set<String> getAttributes()
        {
            Set<String> attributes = new HashSet<String>();

            if (m_column != null)
            {
                attributes.add(m_column);
            }

            return attributes;
        }
    }
}

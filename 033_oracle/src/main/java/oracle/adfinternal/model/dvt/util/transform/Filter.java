package oracle.adfinternal.model.dvt.util.transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.GetMemberInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

/**
 * Represents a filter on the members of a row.
 */
@Concealed
public class Filter implements Serializable
{	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an empty filter.
	 * 
	 */
	public Filter()
	{
		super();
	}
	
	/**
	 * Constructs a filter with a single column and operator.
	 * 
	 * @param column
	 *            the filter's column
	 * @param oper
	 *            the filter's operator
	 * @param value
	 *            the filter's value or value list
	 */
	public Filter(String column, Operator oper, Object value)
	{
		super();
		// A List argument is used as the value list itself, not copied; any other value, null
		// included, becomes a one-element list.
		List<Object> vals = null;
		if(value instanceof List)
		{
			vals = (List<Object>) value;
		}
		else
		{
			vals = new ArrayList<Object>();
			vals.add(value);
		}
		 addFilter(column, oper, vals);
	}

	/**
	 * Constructs a filter with a single column and operator.
	 * 
	 * @param column
	 *            the filter's column
	 * @param oper
	 *            the filter's operator
	 * @param values
	 *            the filter's list of values
	 */
	public Filter(String column, Operator oper, List<Object> values)
	{
		super();
		addFilter(column, oper, values);
	}
	
	/**
	 * Add a filter with a single column and operator.
	 * 
	 * @param column
	 *            the filter's column
	 * @param oper
	 *            the filter's operator
	 * @param values
	 *            the filter's list of values
	 */
	private void addFilter(String column, Operator oper, List<Object> values)
	{
		// The first condition gets NOT_APPLICABLE and later ones AND, so a filter built this way
		// is a plain conjunction.
		m_filters.add(new OperVal(column, getDefaultBooleanOperator(), oper, values));
	}
	
	/**
	 * The boolean operator that is used to join two operator/value sets. 
	 * Default value is AND.
	 * @return The operator.
	 */
	private BooleanOperator getDefaultBooleanOperator()
	{
		// If it's the first one added then return NOT_APPLICABLE.
		return (m_filters.size() == 0 ? BooleanOperator.NOT_APPLICABLE : BooleanOperator.AND);
	}
	
	/**
	 * Add a filter with a single column and operator.
	 * 
	 * @param boolOper
	 *            the boolean operator used to join this operator/value pair to the previous one.
	 * @param column
	 *            the filter's column
	 * @param oper
	 *            the filter's operator
	 * @param values
	 *            the filter's list of values
	 */
	public void add(BooleanOperator boolOper, String column, Operator oper, List<Object> values)
	{
		// The boolean operator is stored as given, so a first entry added here with AND or OR
		// changes how filter() starts.
		m_filters.add(new OperVal(column, boolOper, oper, values));
	}
	
	/**
	 * Add a filter with a single column and operator.
	 * 
	 * @param boolOper
	 *            the boolean operator used to join this operator/value pair to the previous one.
	 * @param column
	 *            the filter's column
	 * @param oper
	 *            the filter's operator
	 * @param value
	 *            the filter's value
	 */
	public void add(BooleanOperator boolOper, String column, Operator oper, Object value)
	{
		List<Object> values = new ArrayList<Object>();
		values.add(value);
		add(boolOper, column, oper, values);
	}
	
	/**
	 * Compares two filters to determine equality
	 * 
	 * @return true if the filters are equal based on value and not a storage 
	 *         reference.
	 */
	public boolean equals(Object obj)
	{
		// Only the condition lists are compared; m_filters is final and never null, so the null
		// branches never decide the result.
		if( !(obj instanceof Filter))
			return false;
		Filter filter = (Filter) obj;
		
		if(m_filters == null && filter.m_filters == null)
			return true;
		
		if(m_filters != null && filter.m_filters != null)
			return m_filters.equals(filter.m_filters);

		return false;
	}

	public int hashCode()
	{
		return m_filters == null ? 0 : m_filters.hashCode();
	}
	
	/**
	 * Get an array of all filters
	 * 
	 * @return List<OperVal>
	 */
	public List<OperVal> getAllFilters()
	{
		// The live list is returned, so callers that change it change this filter.
		return m_filters;
	}
	
	/**
	 * Get the attributes/columns referenced by this filter.
	 * @return a Set of attributes.
	 */
	public Set<String> getAttributes()
	{
		Set<String> attributes = new HashSet<String>();
		for(OperVal operVal : m_filters)
			attributes.addAll(operVal.getAttributes());
		return attributes;
	}

	/**
	 * Tells whether the member(s) in a row pass a filter test.
	 * 
	 * 
	 * @param row
	 *            The row to test.
	 * @return true if the row passes the filter test or no member matches any
	 *         filter condition
	 * @throws TransformException
	 */
	public boolean filter(GetMemberInterface row, String dataLayer, Object dataLayerVal) throws TransformException
	{
		// This loop will test each filter.
		BooleanOperator boolOper = null;
		OperVal operVal = null;

		// This is flagging whether the current set of tests has failed.
		boolean failed = false;

		// Conditions are applied strictly in list order with no precedence; each operator joins
		// its condition to the running result.
		Iterator<OperVal> cols = m_filters.iterator();
		while(cols.hasNext())
		{
			operVal = (OperVal) cols.next();
			boolOper = operVal.getBooleanOperator();
			
			// R = a and b and c and d
			if(boolOper == BooleanOperator.AND)
			{
				// Once a test has failed the running result stays false.
				if(failed == false)
					failed = !test(operVal, row, dataLayer, dataLayerVal);
			}
			
			// R = a or b or c or d
			if(boolOper == BooleanOperator.OR)
			{
				// If we've already passed then the running result stays true.
				if(failed == true)
					failed = !test(operVal, row, dataLayer, dataLayerVal);
			}

			// NOT_APPLICABLE overwrites failed, discarding earlier results; a later NOT_APPLICABLE
			// restarts the evaluation.
			if(boolOper == BooleanOperator.NOT_APPLICABLE)
			{
				failed = !test(operVal, row, dataLayer, dataLayerVal);
			}
		}

		// An empty filter leaves boolOper null and returns false, so it rejects every row.
		if(boolOper == BooleanOperator.NOT_APPLICABLE)
			return !failed;
		
		// After AND or OR the running result decides.
		return (boolOper != null && !failed);
	}

	/**
	 * The boolean operator that is used to join two operator/value sets. 
	 * Default value is AND.
	 */
	public enum BooleanOperator { AND, OR, NOT_APPLICABLE }
	
	/**
	 * The filter operator
	 */
	public enum Operator { EQUALS, NOT_EQUALS }

	/**
	 * Tell if an operator/value set passes/fails.
	 * 
	 * @param operVal - The operator value set.
	 * @param row - The row to be tested.
	 * @param dataLayer - The data layer name.
	 * @param dataLayerVal - The value for the data layer.
	 * @return If it passes then true, that tested value was in this member's value list.
	 * @throws TransformException
	 */
	private boolean test(OperVal operVal, GetMemberInterface row, String dataLayer, Object dataLayerVal) throws TransformException
	{
		// The row's member wins over the data layer value when both carry the column name.
		MemberInterface mi = row.getMember(operVal.getColumn());
		Object val = null;
		if(mi != null)
		{
			val = mi.getValue();
			return operVal.filter(val);
		}
		else if(dataLayer != null && operVal.getColumn().equals(dataLayer))
			return operVal.filter(dataLayerVal);
		else
			//Column could be hidden therefore not in the result set.
			return true;
	}
	
	/**
	 * This represents a single row's column filtering information.
	 */
	public class OperVal implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 * 
		 * @param column
		 *            the filter's column
		 * @param boolOper
		 *            the boolean operator
		 * @param oper
		 *            the filter's operator
		 * @param values
		 *            the filter's list of values
		 */
		public OperVal(String column, BooleanOperator boolOper, Operator oper, List<Object> values)
		{
			super();
			m_column = column;
			m_boolOper = boolOper;
			m_oper = oper;
			m_values = values;
		}
		
		/**
		 * Get this row's column information.
		 * 
		 * @return the filter's column
		 */
		public String getColumn()
		{
			return m_column;
		}

		/**
		 * Get this row's value list.
		 * 
		 * @return list of filter's values
		 */
		public List<Object> getValues()
		{
			return m_values;
		}

		/**
		 * Get this row's filter operator.
		 * 
		 * @return the filter's operator
		 */
		public Operator getOperator()
		{
			return m_oper;
		}

		/**
		 * Get this row's boolean operator.
		 * 
		 * @return the filter's boolean operator
		 */
		public BooleanOperator getBooleanOperator()
		{
			return m_boolOper;
		}
		
		/**
		 * Compares two filters to determine equality
		 * 
		 * @return true if the filters are equal based on value and not a storage 
		 * 		   reference.
		 */
		public boolean equals(Object obj)
		{
			if( !(obj instanceof OperVal))
				return false;
			OperVal operVal = (OperVal) obj;

			// Operators are compared by identity, which is sound for enum constants.
			return (operVal.m_boolOper == this.m_boolOper &&
					operVal.m_oper == this.m_oper &&
					Utility.compareObj(operVal.m_column, this.m_column) &&
					Utility.compareLists(operVal.m_values, this.m_values)
					);
		}

		public int hashCode()
		{
			int hash = m_column == null ? 0 : m_column.hashCode();
			hash = 31 * hash + (m_boolOper == null ? 0 : m_boolOper.hashCode());
			hash = 31 * hash + (m_oper == null ? 0 : m_oper.hashCode());
			return hash;
		}

		/**
		 * Test if an attribute value passes this row's filter condition.
		 * 
		 * @param value
		 *            the value to be tested.
		 * @return true if the value passes the filter test.
		 */
		public boolean filter(Object value)
		{
			// Then it's an '=' test.
			if(m_oper == Operator.EQUALS)
			{
				Object iterVal = null;
				Iterator<Object> iter = m_values.iterator();
				while(iter.hasNext())
				{
					iterVal = iter.next();
					if(iterVal == null && value == null)
						return true;
					if(iterVal != null && iterVal.equals(value))
						return true;
				}
				
				// If we got this far, we didn't find one that is equal.
				return false; 
			}
			
			// Then it's an '!=' test.
			if(m_oper == Operator.NOT_EQUALS)
			{
				Iterator<Object> iter = m_values.iterator();
				Object iterVal = null;
				while(iter.hasNext())
				{
					iterVal = (Object) iter.next();
					if(iterVal == null && value == null)
						return false;
					if(iterVal != null && iterVal.equals(value))
						return false;
				}
				
				// If we got this far, we didn't find one that is equal.
				return true;
			}
			
			// Shouldn't get here.
			return false; 
		}

		/**
		 * Get the attributes/columns referenced by this operator/value pair.
		 * @return a Set of attributes.
		 */
		public Set<String> getAttributes()
		{
			Set<String> attributes = new HashSet<String>();
			if(m_column != null)
				attributes.add(m_column);
			return attributes;
		}

		/**
		 * Member variables.
		 */
		private final String m_column;
		private final BooleanOperator  m_boolOper;
		private final Operator m_oper;
		private final List<Object> m_values;
	}

	/**
	 * Store all rows in the filter.
	 */
	private final List<OperVal> m_filters = new ArrayList<OperVal>();

}

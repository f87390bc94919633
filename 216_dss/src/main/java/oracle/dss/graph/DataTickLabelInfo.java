package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**
 * A class which holds the tick label information of a tick on a data axis,
 * together with the value at that tick.
 */
public class DataTickLabelInfo extends TickLabelInfo
{
	/**
	 * The data value at this tick.
	 */
	@Concealed
	protected double m_value;
		
	/**
	 * @param index
	 * @param value
	 */
	public DataTickLabelInfo(int index, double value)
	{
		super(index);
		m_value = value;
	}
	
	/**
	 * @return the value on the data axis
	 */
	public double getValue()
	{
		return m_value;
	}
}

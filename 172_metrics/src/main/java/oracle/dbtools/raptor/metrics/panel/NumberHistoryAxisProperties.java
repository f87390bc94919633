/*
 * Exposes number formatting settings for a history axis by forwarding each accessor to one
 * NumberAxisValueHelper, where the tick interval is published as the tick granule. The base class
 * reaches the same helper through getValueHelper, so settings made here shape its labels.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberHistoryAxisProperties extends HistoryAxisProperties
{
	private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

	public double getTickGranule()
	{
		return valueHelper.getTickInterval();
	}

	public void setTickGranule(double tickGranule)
	{
		valueHelper.setTickInterval(tickGranule);
	}
	
	public DoubleProperty tickGranuleProperty()
	{
		return valueHelper.tickIntervalProperty();
	}

	public String getSuffixes()
	{
		return valueHelper.getSuffixes();
	}

	public void setSuffixes(String suffixes)
	{
		valueHelper.setSuffixes(suffixes);
	}
	
	public StringProperty suffixesProperty()
	{
		return valueHelper.suffixesProperty();
	}
	
	/**
	 * Reads the same property as getTickGranule, so both values always agree.
	 */
	@Override
	double getTickGranuleAsDouble()
	{
		return valueHelper.getTickInterval();
	}

	@Override
	AxisValueHelper getValueHelper()
	{
		return valueHelper;
	}
}

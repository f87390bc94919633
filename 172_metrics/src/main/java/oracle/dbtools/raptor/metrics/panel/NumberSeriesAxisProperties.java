/*
 * Exposes number formatting settings for a series axis by forwarding each accessor to one
 * NumberAxisValueHelper. The base class reaches that helper through getValueHelper, so the tick
 * interval and suffixes set here drive its tick spacing and labels.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberSeriesAxisProperties extends SeriesAxisProperties
{
	private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

	public double getTickInterval()
	{
		return valueHelper.getTickInterval();
	}

	public void setTickInterval(double tickInterval)
	{
		valueHelper.setTickInterval(tickInterval);
	}

	public DoubleProperty tickIntervalProperty()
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
	 * Reads the same property as getTickInterval, so both values always agree.
	 */
	@Override
	double getTickIntervalAsDouble()
	{
		return valueHelper.getTickInterval();
	}

	@Override
	AxisValueHelper getValueHelper()
	{
		return valueHelper;
	}
}

/*
 * Series-axis properties for date-time values whose tick interval is a Duration. Interval storage
 * and the conversion between date-times and epoch milliseconds are delegated to a private
 * TimeAxisValueHelper, and the base class reads the interval in milliseconds, so
 * Duration.minutes(5) becomes 300000.0.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

public class TimeSeriesAxisProperties extends SeriesAxisProperties
{
	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TimeSeriesAxisProperties()
	{
		// valueHelper is initialized before this body runs, so init() can already reach it through
		// getValueHelper().
		init();
	}

	///////////////////////////////////////////////////////////////////////////
	// private fields
	///////////////////////////////////////////////////////////////////////////

	private final TimeAxisValueHelper valueHelper = new TimeAxisValueHelper();

	///////////////////////////////////////////////////////////////////////////
	// public field: tickInterval
	///////////////////////////////////////////////////////////////////////////

	public Duration getTickInterval()
	{
		return valueHelper.getTickInterval();
	}

	public void setTickInterval(Duration value)
	{
		valueHelper.setTickInterval(value);
	}

	public ObjectProperty<Duration> tickIntervalProperty()
	{
		return valueHelper.tickIntervalProperty();
	}

	///////////////////////////////////////////////////////////////////////////
	// overrides SeriesAxisProperties
	///////////////////////////////////////////////////////////////////////////

	@Override
	double getTickIntervalAsDouble()
	{
		// Zero until an interval is set, since the helper's default is zero seconds.
		return valueHelper.getTickInterval().toMillis();
	}

	@Override
	AxisValueHelper getValueHelper()
	{
		return valueHelper;
	}
}

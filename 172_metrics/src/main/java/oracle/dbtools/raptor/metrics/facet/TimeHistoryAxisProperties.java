/*
 * History-axis properties for date-time values, with the tick granule given as a Duration. The
 * granule and the conversion between date-times and epoch milliseconds sit in a private
 * TimeAxisValueHelper that the accessors delegate to; the base class sees the granule in
 * milliseconds, so Duration.seconds(30) becomes 30000.0.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

public class TimeHistoryAxisProperties extends HistoryAxisProperties
{
	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TimeHistoryAxisProperties()
	{
		// Field initializers have already run, so valueHelper is ready for whatever init() asks of
		// it.
		init();
	}

	///////////////////////////////////////////////////////////////////////////
	// private fields
	///////////////////////////////////////////////////////////////////////////

	private final TimeAxisValueHelper valueHelper = new TimeAxisValueHelper();

	///////////////////////////////////////////////////////////////////////////
	// public field: tickGranule
	///////////////////////////////////////////////////////////////////////////

	public Duration getTickGranule()
	{
		return valueHelper.getTickInterval();
	}

	public void setTickGranule(Duration value)
	{
		valueHelper.setTickInterval(value);
	}

	public ObjectProperty<Duration> tickGranuleProperty()
	{
		return valueHelper.tickIntervalProperty();
	}

	///////////////////////////////////////////////////////////////////////////
	// overrides HistoryAxisProperties
	///////////////////////////////////////////////////////////////////////////

	@Override
	double getTickGranuleAsDouble()
	{
		// Gives 0.0 while no granule is set, since the helper starts at zero seconds.
		return valueHelper.getTickInterval().toMillis();
	}

	@Override
	AxisValueHelper getValueHelper()
	{
		return valueHelper;
	}
}

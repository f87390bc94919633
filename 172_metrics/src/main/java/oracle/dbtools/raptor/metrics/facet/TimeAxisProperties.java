/*
 * Floating-axis properties for date-time values, with the tick granule expressed as a Duration.
 * The granule and all value conversion live in a private TimeAxisValueHelper; the public accessors
 * just delegate to it, and the base class receives the granule in milliseconds, so
 * Duration.minutes(1) reaches it as 60000.0.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

public class TimeAxisProperties extends FloatingAxisProperties
{
	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TimeAxisProperties()
	{
		// Field initializers run before this body, so valueHelper already exists when init() runs.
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
	// overrides FloatingAxisProperties
	///////////////////////////////////////////////////////////////////////////

	@Override
	double getTickGranuleAsDouble()
	{
		return valueHelper.getTickInterval().toMillis();
	}

	/**
	 * The base class uses this helper to convert between axis values and doubles.
	 */
	@Override
	AxisValueHelper getValueHelper()
	{
		return valueHelper;
	}
}

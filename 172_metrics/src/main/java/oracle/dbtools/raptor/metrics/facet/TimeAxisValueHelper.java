/*
 * Maps axis values to doubles as epoch milliseconds in the system default time zone and back, and
 * holds a tick interval Duration property that starts at zero seconds.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Duration;

class TimeAxisValueHelper extends AxisValueHelper
{
	///////////////////////////////////////////////////////////////////////////
	// public field: minimumTickInterval
	///////////////////////////////////////////////////////////////////////////

	private final ObjectProperty<Duration> tickIntervalProperty = new SimpleObjectProperty<Duration>(this, "minimumTickInterval", Duration.seconds(0.0));

	Duration getTickInterval()
	{
		return tickIntervalProperty.get();
	}

	void setTickInterval(Duration value)
	{
		tickIntervalProperty.set(value);
	}

	ObjectProperty<Duration> tickIntervalProperty()
	{
		return tickIntervalProperty;
	}

	///////////////////////////////////////////////////////////////////////////
	// overrides AxisValueHelper
	///////////////////////////////////////////////////////////////////////////

	@Override
	double convertValueToDouble(Object value)
	{
		// Numbers pass through unchanged, so values already in epoch milliseconds are accepted;
		// other types fail the Number cast.
		if (value instanceof LocalDateTime)
			return ((LocalDateTime)value).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		else
			return ((Number)value).doubleValue();
	}

	@Override
	Object convertDoubleToValue(double value)
	{
		// The cast truncates toward zero to whole milliseconds, so 1500.9 becomes 1500 ms after
		// the epoch, shown as local time.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli((long)value), ZoneId.systemDefault());
	}
}

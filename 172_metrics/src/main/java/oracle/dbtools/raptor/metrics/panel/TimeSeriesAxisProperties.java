/*
 * Series axis properties whose tick interval is a Duration. The interval is held by this class's
 * own TimeAxisValueHelper, which also converts between date-times and milliseconds.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

/**
 * A class for setting properties on a time series axis.
 */
public class TimeSeriesAxisProperties extends SeriesAxisProperties {
    private final TimeAxisValueHelper valueHelper = new TimeAxisValueHelper();

    public TimeSeriesAxisProperties() {
    }

    public Duration getTickInterval() {
        return valueHelper.getTickInterval();
    }

    public void setTickInterval(Duration tickInterval) {
        this.valueHelper.setTickInterval(tickInterval);
    }

    public ObjectProperty<Duration> tickIntervalProperty() {
        return valueHelper.tickIntervalProperty();
    }

    @Override
    double getTickIntervalAsDouble() {
        // Reported in milliseconds: the default one-second interval gives 1000.0, and 500 ms gives
        // 500.0.
        return valueHelper.getTickInterval().toMillis();
    }

    @Override
    AxisValueHelper getValueHelper() {
        return valueHelper;
    }
}

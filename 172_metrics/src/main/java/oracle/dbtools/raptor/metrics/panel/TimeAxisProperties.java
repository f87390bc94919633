/*
 * Time axis properties whose tick granule is a Duration. The granule is stored in a
 * TimeAxisValueHelper, which also converts between date-time values and the millisecond doubles
 * the axis works with.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

/**
 * A class for setting properties on a time axis.
 */
public class TimeAxisProperties extends FloatingAxisProperties {
    private final TimeAxisValueHelper valueHelper = new TimeAxisValueHelper();

    public TimeAxisProperties() {
    }

    public Duration getTickGranule() {
        return valueHelper.getTickInterval();
    }

    public void setTickGranule(Duration tickGranule) {
        this.valueHelper.setTickInterval(tickGranule);
    }

    public ObjectProperty<Duration> tickGranuleProperty() {
        return valueHelper.tickIntervalProperty();
    }

    @Override
    double getTickGranuleAsDouble() {
        // Granule in milliseconds, e.g. the default one second gives 1000.0.
        return valueHelper.getTickInterval().toMillis();
    }

    @Override
    AxisValueHelper getValueHelper() {
        return valueHelper;
    }
}

/*
 * History axis properties whose tick granule is a Duration. The granule is kept in this class's
 * own TimeAxisValueHelper, which also supplies the date-time conversions.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.util.Duration;

/**
 * A class for setting up history axis properties.
 */
public class TimeHistoryAxisProperties extends HistoryAxisProperties {
    private final TimeAxisValueHelper valueHelper = new TimeAxisValueHelper();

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
        // Milliseconds, so a granule of Duration.minutes(1) yields 60000.0.
        return valueHelper.getTickInterval().toMillis();
    }

    @Override
    AxisValueHelper getValueHelper() {
        return valueHelper;
    }
}

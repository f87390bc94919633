/*
 * Converts between LocalDateTime axis values and epoch milliseconds at offset zero, and holds a
 * tick interval of one second unless it is set.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Duration;

/**
 * A class for performing date and time conversions.
 */
class TimeAxisValueHelper extends AxisValueHelper {
    private final ObjectProperty<Duration> tickIntervalProperty = new SimpleObjectProperty<>(
            this, "minimumTickInterval", Duration.seconds(1));

    Duration getTickInterval() {
        return tickIntervalProperty.get();
    }

    void setTickInterval(Duration tickInterval) {
        this.tickIntervalProperty.set(tickInterval);
    }

    ObjectProperty<Duration> tickIntervalProperty() {
        return tickIntervalProperty;
    }

    @Override
    double convertValueToDouble(Object value) {
        if (value instanceof LocalDateTime) {
            // The date-time is read at UTC, so one second after the epoch gives 1000.0. Any other
            // value must be a Number, or the cast throws ClassCastException.
            return ((LocalDateTime)value).toInstant(ZoneOffset.ofHours(0)).toEpochMilli();
        } else {
            return ((Number)value).doubleValue();
        }
    }

    @Override
    Object convertDoubleToValue(double doubleValue) {
        // The long cast truncates fractional milliseconds, so 1000.9 maps back to one second after
        // the epoch.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli((long)doubleValue), ZoneOffset.ofHours(0));
    }
}

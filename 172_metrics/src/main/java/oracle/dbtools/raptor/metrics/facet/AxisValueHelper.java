/*
 * Base for axis value conversion. Subclasses map values to and from doubles, and formatDouble
 * turns a double back into a value and formats it with tickFormat, which defaults to "%s".
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.Formatter;

abstract class AxisValueHelper {

    // properties

    private final StringProperty tickFormatProperty =
            new SimpleStringProperty(this, "tickFormat", "%s");
    String getTickFormat() {
        return tickFormatProperty.get();
    }
    void setTickFormat(String tickFormat) {
        tickFormatProperty.set(tickFormat);
    }
    StringProperty tickFormatProperty() {
        return tickFormatProperty;
    }

    abstract double convertValueToDouble(Object value);

    abstract Object convertDoubleToValue(double d);

    /**
     * The tick label depends on convertDoubleToValue to recover the value it shows.
     */
    String formatDouble(double d) {
        return Formatter.format(getTickFormat(),convertDoubleToValue(d));
    }

}

/*
 * Configures a JavaFX NumberAxis for a chart. initialize turns auto-ranging off and binds the axis
 * tick label formatter to one that formats numbers through the subclass's value helper. Access to
 * the tick format and value conversion also delegate to that helper.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.util.StringConverter;

public abstract class AbstractNumericAxisProperties extends AbstractAxisProperties<NumberAxis> {
    final BooleanProperty falseValue = new SimpleBooleanProperty(false); // keeps auto-ranging switched off on the axis

    /**
     * Bound to the axis in initialize, so the formatter is replaced on this property rather than
     * on the axis, where setting a bound property is rejected.
     */
    private final ObjectProperty<StringConverter<Number>> tickLabelFormatter = new SimpleObjectProperty<>();

    public String getTickFormat() {
        return getValueHelper().getTickFormat();
    }

    public void setTickFormat(String tickFormat) {
        getValueHelper().setTickFormat(tickFormat);
    }

    public StringProperty tickFormatProperty() {
        return getValueHelper().tickFormatProperty();
    }

    @Override
    public Class<? extends Node> getBindToClass() {
        return NumberAxis.class;
    }

    abstract AxisValueHelper getValueHelper();

    double convertValueToDouble(Object value) {
        return getValueHelper().convertValueToDouble(value);
    }

    @Override
    void initialize(NumberAxis axis) {
        axis.autoRangingProperty().bind(falseValue);
        axis.tickLabelFormatterProperty().bind(tickLabelFormatter);
        tickLabelFormatter.set(new StringConverter<Number>() {
            @Override
            public String toString(Number d) {
                // Tick labels come from the helper's formatDouble, applied to the tick's double
                // value.
                return getValueHelper().formatDouble(d.doubleValue());
            }

            @Override
            public Number fromString(String data) {
                return null;
            }
        });
    }
}

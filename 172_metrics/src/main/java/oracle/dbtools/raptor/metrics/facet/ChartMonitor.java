/*
 * Base for monitors bound to XYChart, offering a lookup of the axis properties object linked to a
 * given axis. When one is found, it is initialized with the axis. When none is found, a warning
 * naming the axis type is logged and null is returned, so callers must allow for a missing
 * properties object.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.panel.Context;

/** Abstract class for chart monitors.
 */
public abstract class ChartMonitor implements Monitor {

    /** {@inheritDoc} */
    @Override
    public Class<?> getBindToClass() {
        return XYChart.class;
    }

    @SuppressWarnings("unchecked")
    protected <A extends Axis<?>,T extends AbstractAxisProperties<A>> T findAndInitializeAxisProperties(Class<T> axisPropertiesClass, Context context, A axis) {
        T axisProperties = context.getLinkedSource(axisPropertiesClass, axis);
        if (axisProperties != null) {
            axisProperties.initialize(axis);
        } else {
            Logger.getLogger(ChartMonitor.class.getName()).log(Level.WARNING, "axis properties not specified for axis of type {0}", axis.getClass().getSimpleName());
        }
        return axisProperties;
    }
}

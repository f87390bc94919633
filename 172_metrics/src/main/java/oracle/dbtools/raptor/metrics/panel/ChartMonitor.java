/*
 * Base monitor for XYChart containers, with a helper that gives each numeric axis its axis
 * properties.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public abstract class ChartMonitor extends AbstractMonitorObject {
    @Override
    protected Class<? extends Node> getBindToClass() {
        return XYChart.class;
    }
    
    protected <T extends AxisProperties> T findAndInitializeAxisProperties(Class<T> axisPropertiesClass, Context context, 
            NumberAxis axis, Supplier<T> axisPropertiesSupplier) {
        T axisProperties = context.getFacet(axisPropertiesClass, axis.getProperties());
        
        // With no such facet on the axis, the supplier's default is used; it is initialized either
        // way but not stored on the axis.
        if (axisProperties == null) {
            axisProperties = axisPropertiesSupplier.get();
        }
        
        axisProperties.initialize(axis);
        return axisProperties;
    }
}

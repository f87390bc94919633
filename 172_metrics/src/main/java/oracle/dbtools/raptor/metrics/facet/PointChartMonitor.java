/*
 * Drives an XY chart with number axes. Each axis has PointAxisProperties, and those convert
 * incoming cell values to doubles. After the data changes, it computes the x range from the first
 * series and the y range either from point-wise sums (for a StackedAreaChart) or from every point,
 * and hands both ranges to the axis properties.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * A general {@link XYChart Chart} {@link Monitor} that supports a collection plot
 * data entries with any axes with double points as axis value.
 */
@DefaultProperty("item")
public class PointChartMonitor extends GraphicalChartMonitor<Number, Number, Double, Double> {

    /**
     * Set in initializeAxes and checked for null before every use. Without them, axis values
     * become 0 and that axis's bounds are not updated.
     */
    private PointAxisProperties xAxisProperties;
    private PointAxisProperties yAxisProperties;
    /**
     * When true, updateBounds measures the y range as the sum of all series at each position
     * rather than as single values.
     */
    private boolean stacked;

    protected class Listener extends GraphicalChartMonitor<Number, Number, Double, Double>.Listener {

    }

    /**
     * Construct a new point chart monitor.
     */
    public PointChartMonitor() {
        init(new PointChartMonitor.Listener());
    }

    @Override
    protected void initializeAxes(Context context, XYChart<Number, Number> chart) {
        // The casts require both chart axes to be NumberAxis; any other axis type throws
        // ClassCastException.
        xAxisProperties = findAndInitializeAxisProperties(
                PointAxisProperties.class, context, (NumberAxis) chart.getXAxis());
        yAxisProperties = findAndInitializeAxisProperties(
                PointAxisProperties.class, context, (NumberAxis) chart.getYAxis());
        stacked = chart instanceof StackedAreaChart;
    }

    @Override
    protected Double getXValue(ObservableValue<?> value) {
        Double x = 0d;
        if (xAxisProperties != null) {
            x = xAxisProperties.convertValueToDouble(value.getValue());
        }
        return x;
    }

    /**
     * Data already held by the chart is numeric, so this overload needs no axis properties.
     */
    @Override
    protected Double getXValue(Number data) {
        return data.doubleValue();
    }

    @Override
    protected Double getYValue(ObservableValue<?> value) {
        Double y = 0d;
        if (yAxisProperties != null) {
            y = yAxisProperties.convertValueToDouble(value.getValue());
        }
        return y;
    }

    @Override
    protected void updateBounds(List<ObservableList<XYChart.Data<Number, Number>>> collectionOfData) {
        // Needs at least one series, because get(0) is called without a size check. If the first
        // series is empty, neither axis is updated.
        int sizeOfDataCollection = collectionOfData.get(0).size();
        if (sizeOfDataCollection > 0) {
            // Takes the x range from the first and last points of the first series, so that series
            // is expected to be in ascending x order.
            double min = collectionOfData.get(0).get(0).getXValue().doubleValue();
            double max = collectionOfData.get(0).get(sizeOfDataCollection - 1).getXValue().doubleValue();
            if (xAxisProperties != null) {
                xAxisProperties.update(min, max);
            }
            // Starting at the opposite extremes lets the first value seen replace both bounds.
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            int dataPoints = collectionOfData.size();
            if (stacked) {
                // Sums every series at each position of the first series, so each series needs at
                // least that many points. For series [1, 2] and [3, 4], the sums are 4 and 6,
                // giving a y range of 4 to 6. Unstacked, the same data gives 1 to 4.
                for (int pos = 0; pos < sizeOfDataCollection; pos++) {
                    double stackedValue = 0;
                    for (int s = 0; s < dataPoints; s++) {
                        XYChart.Data<Number, Number> data = collectionOfData.get(s).get(pos);
                        stackedValue += data.getYValue().doubleValue();
                    }
                    if (stackedValue < minY) {
                        minY = stackedValue;
                    }
                    if (stackedValue > maxY) {
                        maxY = stackedValue;
                    }
                }
            } else {
                for (int pos = 0; pos < dataPoints; pos++) {
                    List<XYChart.Data<Number, Number>> list = collectionOfData.get(pos);
                    for (int s = 0; s < sizeOfDataCollection; s++) {
                        double y = list.get(s).getYValue().doubleValue();
                        if (y > maxY) {
                            maxY = y;
                        }
                        if (y < minY) {
                            minY = y;
                        }
                    }
                }
            }
            if (yAxisProperties != null) {
                yAxisProperties.update(minY, maxY);
            }
        }
    }
}

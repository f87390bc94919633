/*
 * Feeds a category chart whose X axis holds text categories and whose Y axis holds numbers,
 * turning each observed X value into a category label and each Y value into a double.
 * initializeAxes must run first: it finds the axis properties linked to both axes, notes whether
 * the chart stacks its bars, and creates the X order list when an order column is configured.
 * updateBounds then hands the smallest and largest Y values, or per-category stacked sums, to the
 * Y axis properties. findInsertionIndex and onRemoveInsertionIndex keep xOrderValues in step with
 * the chart's categories, so a category's position in that list matches the index it was inserted
 * at.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;

/** Monitors a JavaFX chart with a CategoryAxis on the X axis and
 * a NumberAxis on the Y axis of type double, where the data must be
 * of type Number.
 */
@DefaultProperty("item")
public class CategoryChartMonitor extends GraphicalChartMonitor<String, Number, String, Double> {

    /** Construct a new chart monitor. */
    public CategoryChartMonitor() {
        init(new Listener());
    }

    protected class Listener extends GraphicalChartMonitor<String, Number, String, Double>.Listener {
    }

    private CategoryAxisProperties xAxisProperties;
    private PointAxisProperties yAxisProperties;
    /**
     * True only for a StackedBarChart, where the Y range must cover per-category sums rather than
     * single values.
     */
    private boolean stacked;

    /**
     * Casts the chart's axes to CategoryAxis and NumberAxis, so a chart with other axis types
     * fails here with a ClassCastException. Either properties object may come back null when none
     * is linked, and the other methods check for that.
     */
    protected void initializeAxes(Context context, XYChart<String, Number> chart) {
        xAxisProperties = findAndInitializeAxisProperties(CategoryAxisProperties.class,
                context, (CategoryAxis)chart.getXAxis());
        yAxisProperties = findAndInitializeAxisProperties(PointAxisProperties.class,
                context, (NumberAxis)chart.getYAxis());
        stacked = chart instanceof StackedBarChart;
        // Ordering by a column is on only when xOrderValues exists; otherwise findInsertionIndex
        // falls back to the base class.
        if (xAxisProperties != null && xAxisProperties.getXOrderColumn() != null) {
            xOrderValues = new ArrayList<Comparable<?>>();
        }
    }

    /**
     * Uses the value's toString as the category and replaces it with the NLS map's entry when one
     * exists; values without an entry pass through unchanged.
     */
    protected String getXValue(ObservableValue<?> value) {
        String category = value.getValue().toString();
        if (xAxisProperties != null) {
            String nlsCategory = xAxisProperties.getCategoryNlsMap().get(category);
            if (nlsCategory != null) {
                category = nlsCategory;
            }
        }
        return category;
    }

    protected String getXValue(String xValue) {
        return xValue;
    }

    /**
     * Without Y axis properties every point becomes 0.0.
     */
    protected Double getYValue(ObservableValue<?> value) {
        return (yAxisProperties != null)?
                yAxisProperties.convertValueToDouble(value.getValue()) : 0.0;
    }

    /**
     * Expects a non-empty list of series, each at least as long as the first, since every series
     * is indexed by the first one's size. When there are no points, nothing is sent to the axis.
     */
    protected void updateBounds(List<ObservableList<XYChart.Data<String, Number>>> list) {
        int size = list.get(0).size();
        if (size > 0) {
            int listSize = list.size();
            // Upper starts at the largest double and only falls, so it ends as the smallest value
            // seen. Lower starts at -Double.MAX_VALUE, the most negative double, and only
            // rises, so it ends as the largest value seen.
            double upper = Double.MAX_VALUE;
            double lower = -Double.MAX_VALUE;
            double sum;
            // Stacked bars pile up per category, so the range is taken over the sums across series
            // at each index. Example: series [1, 2] and [3, -5] give sums 4 and -3, so update
            // receives -3 and 4; unstacked, the same data gives -5 and 3.
            if (stacked) {
                for (int i = 0; i < size; i++) {
                    sum = 0.0;
                    for (int j = 0; j < listSize; j++) {
                        sum += list.get(j).get(i).getYValue().doubleValue();
                    }
                    if (sum < upper) {
                        upper = sum;
                    }
                    if (sum > lower) {
                        lower = sum;
                    }
                }
            } else {
                for (int i = 0; i < listSize; i++) {
                    List<XYChart.Data<String, Number>> values = list.get(i);
                    for (int j = 0; j < size; j++) {
                        double value = values.get(j).getYValue().doubleValue();
                        if (value > lower) {
                            lower = value;
                        }
                        if (value < upper) {
                            upper = value;
                        }
                    }
                }
            }
            // update receives the smallest value first and the largest second.
            if (yAxisProperties != null) {
                yAxisProperties.update(upper, lower);
            }
        }
    }

    /**
     * Order-column values of the categories inserted so far, kept ascending and index-aligned with
     * the chart's categories; null when no order column is set.
     */
    private List<Comparable<?>> xOrderValues;

    /**
     * Scans for the first stored value not less than the row's order value and inserts there, so
     * equal values land before the existing ones. Example: stored [10, 20, 30] and order 20 give
     * index 1, and the list becomes [10, 20, 20, 30].
     */
    protected int findInsertionIndex(String category, DXRow item) {
        int index;
        if (xAxisProperties != null && xOrderValues != null) {
            Comparable order = (Comparable)item.get(xAxisProperties.getXOrderColumn()).get();
            index = 0;
            for (Comparable<?> value : xOrderValues) {
                if (order.compareTo(value) <= 0) {
                    break;
                }
                index++;
            }
            xOrderValues.add(index, order);
        } else {
            index = super.findInsertionIndex(category, item);
        }
        return index;
    }

    /**
     * Drops the entry at the removed index so xOrderValues stays aligned with the chart after a
     * category goes.
     */
    protected void onRemoveInsertionIndex(int index) {
        if (xOrderValues != null) {
            xOrderValues.remove(index);
        }
    }
}

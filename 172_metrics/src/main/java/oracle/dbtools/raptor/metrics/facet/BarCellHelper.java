/*
 * Draws a bar made of several segments inside a table or tree-table cell, using numeric row
 * columns. Cell factories expose the four properties and call initializeBar once per cell, which
 * creates one styled element per element column. They then call updateBar on every item update to
 * size the bar and set each element's share. The element-column list is parsed on first use and
 * then shared by initializeBar, updateBar and getSecondaryChangeColumns.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;

import oracle.dbtools.raptor.metrics.control.MultiBar;
import oracle.dbtools.raptor.metrics.control.MultiBarElement;
import oracle.dbtools.raptor.metrics.observable.DXRow;

class BarCellHelper<C extends TableColumnBase<?,Object>, L extends IndexedCell<?>>
{
    private final StringProperty barValueColumnProperty = new SimpleStringProperty(this, "barValueColumn"); //$NON-NLS-1$
    private final StringProperty elementColumnProperty = new SimpleStringProperty(this, "elementColumn"); //$NON-NLS-1$
    private final DoubleProperty barHeightProperty = new SimpleDoubleProperty(this, "barHeight", 10d); //$NON-NLS-1$
    private final DoubleProperty maxBarWidthProperty = new SimpleDoubleProperty(this, "maxBarWidth", 50d); //$NON-NLS-1$

    private final StringProperty valueColumnProperty;

    /**
     * Parsed on first use from elementColumn, or from valueColumn when elementColumn is null or
     * empty, and kept from then on. updateBar reads it without initializing it, so initializeBar
     * must run first.
     */
    private List<String> cachedElementColumns;

    BarCellHelper(StringProperty valueColumnPropy)
    {
        this.valueColumnProperty = valueColumnPropy;
    }

    DoubleProperty barHeightProperty()
    {
        return barHeightProperty;
    }

    DoubleProperty maxBarWidthProperty()
    {
        return maxBarWidthProperty;
    }

    StringProperty barValueColumnProperty()
    {
        return barValueColumnProperty;
    }

    StringProperty elementColumnProperty()
    {
        return elementColumnProperty;
    }

    List<String> getSecondaryChangeColumns()
    {
        ensureCacheInitialized();
        return cachedElementColumns;
    }

    void initializeBar(MultiBar bar)
    {
        ensureCacheInitialized();
        List<MultiBarElement> elements = new ArrayList<MultiBarElement>(cachedElementColumns.size());
        for (String valueColumn : cachedElementColumns)
        {
            MultiBarElement elem = new MultiBarElement();
            // A column named cpu gives the style class element-cpu, so stylesheets can color each
            // segment by its column.
            elem.setStyleClass("element-" + valueColumn); //$NON-NLS-1$
            elements.add(elem);
        }
        bar.getElements().setAll(elements);
    }

    /**
     * Returns null when the width column or any element column has no value, so the caller clears
     * the cell graphic. Otherwise it returns the same bar, resized and refilled.
     */
    MultiBar updateBar(MultiBar bar, DXRow row)
    {
        boolean hide = false;
        double total = 0d;

        double widthFactor = 0d;
        Double widthValue = getValue(row, barValueColumnProperty.get());
        if (widthValue != null)
        {
            widthFactor = widthValue;

            for (String valueColumn : cachedElementColumns)
            {
                Double value = getValue(row, valueColumn);
                if (value == null)
                {
                    hide = true;
                    break;
                }
                total += value;
            }
        }
        else
            hide = true;

        if (!hide)
        {
            // Normalize the elements according to the total.
            double fraction = total != 0d ? 1 / total : 0d;

            List<MultiBarElement> elements = bar.getElements();
            // Each element gets its column value divided by the total, so values 2, 3 and 5 give
            // 0.2, 0.3 and 0.5. A zero total sets every element to 0. Element i matches column i
            // because initializeBar built the elements in the same order.
            for (int i = 0; i < elements.size(); i++)
                elements.get(i).setValue(fraction * getValue(row, cachedElementColumns.get(i)));

            // The primary direction is along the x-axis!
            double height = barHeightProperty.get();
            // The width column is meant to hold values from 0 to 1. With the default maximum of
            // 50, a value of 0.5 gives 25 pixels, while 0.01 gives 0.5 and is raised to the
            // 2-pixel floor below.
            double width = widthFactor * maxBarWidthProperty.get();
            if (width < 2)
                width = 2;

            // Equal minimum, preferred and maximum sizes pin the bar, so the cell layout cannot
            // stretch or shrink it.
            bar.setMinHeight(height);
            bar.setPrefHeight(height);
            bar.setMaxHeight(height);

            bar.setMinWidth(width);
            bar.setPrefWidth(width);
            bar.setMaxWidth(width);
        }

        return hide ? null : bar;
    }

    private Double getValue(DXRow row, String column)
    {
        ObjectProperty<?> value = row.get(column, Double.class);
        // Returns null when row.get yields no property or the property holds null.
        return value != null ? (Double)value.get() : null;
    }

    private void ensureCacheInitialized()
    {
        if (cachedElementColumns == null)
        {
            cachedElementColumns = new ArrayList<String>();
            String elementCols = elementColumnProperty.get();
            if (elementCols == null || elementCols.isEmpty())
                elementCols = valueColumnProperty.get();
            // Trims the ends, then splits on commas together with any whitespace around them, so "
            // a , b,c " becomes a, b and c.
            cachedElementColumns = Arrays.asList(elementCols.trim().split("\\s*,\\s*")); //$NON-NLS-1$
        }
    }
}

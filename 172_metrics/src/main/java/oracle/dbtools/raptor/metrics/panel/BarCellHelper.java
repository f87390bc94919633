package oracle.dbtools.raptor.metrics.panel;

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

/**
 * The BarCellHelper class provides the common functionality used by bar cell factories to create and initialize the
 * bar chart.
 */
class BarCellHelper<C extends TableColumnBase<?,Object>,L extends IndexedCell<?>>
{
    private final StringProperty barValueColumnProperty;
    private final StringProperty elementColumnProperty;
    private final DoubleProperty barHeightProperty;
    private final DoubleProperty maxBarWidthProperty;

    private final StringProperty valueColumnProperty;

    /**
     * Built once on first use and never rebuilt, so later changes to elementColumn or valueColumn
     * have no effect.
     */
    private List<String> cachedElementColumns;

    /**
     * Default constructor.
     *
     * @param valueColumnProperty  Value column property from parent column
     */
    BarCellHelper( final StringProperty valueColumnProperty )
    {
        this.barValueColumnProperty = new SimpleStringProperty( this, "barValueColumn" );
        this.elementColumnProperty = new SimpleStringProperty( this, "elementColumn" );
        // Defaults are 10 pixels high and 50 pixels wide for a bar value of 1.0.
        this.barHeightProperty = new SimpleDoubleProperty( this, "barHeight", 10.0 );
        this.maxBarWidthProperty = new SimpleDoubleProperty( this, "maxBarWidth", 50.0 );

        this.valueColumnProperty = valueColumnProperty;
    }

    /**
     * Get the bar height property.
     *
     * @return Bar height property
     */
    DoubleProperty barHeightProperty()
    {
        return this.barHeightProperty;
    }

    /**
     * Get the maximum bar width property.
     *
     * @return Maximum bar width property
     */
    DoubleProperty maxBarWidthProperty()
    {
        return this.maxBarWidthProperty;
    }

    /**
     * Get the bar value column name property.
     *
     * @return Bar value column name property
     */
    StringProperty barValueColumnProperty()
    {
        return this.barValueColumnProperty;
    }

    /**
     * Get the element column name property.
     *
     * @return Element column name property
     */
    StringProperty elementColumnProperty()
    {
        return this.elementColumnProperty;
    }

    /**
     * Get the list of secondary columns that can change state.
     *
     * @return Secondary change columns
     */
    List<String> getSecondaryChangeColumns()
    {
        this.ensureCacheInitialized();
        return this.cachedElementColumns;
    }

    /**
     * Initialize a multi bar object with elements.
     *
     * @param bar  MultiBar
     */
    void initializeBar( final MultiBar bar )
    {
        this.ensureCacheInitialized();

        // create one styled element per element column
        final List<MultiBarElement> elementList = new ArrayList<MultiBarElement>( this.cachedElementColumns.size() );
        for( final String elementColumn : this.cachedElementColumns )
        {
            final MultiBarElement element = new MultiBarElement();
            // The style class is taken from the column name, for example "cpu" becomes
            // "element-cpu".
            element.setStyleClass( "element-" + elementColumn );
            elementList.add( element );
        }

        // The number and order of elements must match cachedElementColumns, because updateBar
        // pairs them by index.
        bar.getElements().setAll( elementList );
    }

    /**
     * Update an initialized bar object for display.  Bar should only be updated during the updateItem method of the
     * table cell.
     *
     * @param bar  MultiBar previously initialized
     * @param row  Row data from which to update the bar
     *
     * @return MultiBar populated with data or null if the data was unavailable
     */
    MultiBar updateBar( final MultiBar bar, final DXRow row )
    {
        // If the bar value or any element value is missing, the whole bar is treated as having no
        // data; no partial bar is drawn.
        boolean noData = false;

        // get each number from the row
        double elementTotal = 0.0;
        double barValue = 0.0;

        // A null column name here is passed straight to DXRow.get.
        Double number = getValue( row, this.barValueColumnProperty.get() );
        if( number != null )
        {
            barValue = number;

            // first, compute the sum of the element values as it will be used to normalize the elements
            for( final String elementColumn : this.cachedElementColumns )
            {
                number = getValue( row, elementColumn );
                if( number != null )
                {
                    elementTotal += number;
                }

                // otherwise, the data was missing so treat the whole result as missing
                else
                {
                    noData = true;
                    break;
                }
            }
        }

        // otherwise, the data was missing so treat the whole result as missing
        else
        {
            noData = true;
        }

        // if we have data, then update the bar
        if( noData == false )
        {
            // get the normalization factor
            final double factor = ( elementTotal != 0.0 ? 1.0 / elementTotal : 0.0 );

            // set the width and values in each of the elements
            final List<MultiBarElement> elementList = bar.getElements();
            for( int n = 0; n < elementList.size(); n++ )
            {
                final MultiBarElement element = elementList.get( n );
                // Reads each value again rather than reusing the first pass.
                element.setValue( getValue( row, this.cachedElementColumns.get( n ) ) * factor );
            }

            // set the height and width of the bar
            final double realHeight = this.barHeightProperty.get();
            // Example: a bar value of 0.4 with maxBarWidth 50 gives 20 pixels; a value above 1.0
            // makes the bar wider than maxBarWidth.
            double realWidth = barValue * this.maxBarWidthProperty.get();

            // make sure the width is usable
            if( realWidth < 2.0 )
            {
                realWidth = 2.0;
            }

            // force the size of the cell based on our computations
            bar.setMinHeight( realHeight );
            bar.setPrefHeight( realHeight );
            bar.setMaxHeight( realHeight );

            bar.setMinWidth( realWidth );
            bar.setPrefWidth( realWidth );
            bar.setMaxWidth( realWidth );
        }

        return ( noData ? null : bar );
    }

    /**
     * Get a value from the row, returning null if the value is not present.
     *
     * @param row         Row
     * @param columnName  Column name
     *
     * @return Value for column or null
     */
    private Double getValue( final DXRow row, final String columnName )
    {
        final ObjectProperty<Double> property = row.get( columnName, Double.class );
        // A column that is missing and a value that is null both come back as null, meaning no
        // data.
        return ( property != null ? property.get() : null );
    }

    /**
     * Perform lazy initialization of a cache that is tied to element column names.
     */
    private void ensureCacheInitialized()
    {
        if( this.cachedElementColumns == null )
        {
            this.cachedElementColumns = new ArrayList<String>();

            String elements = this.elementColumnProperty.get();
            if( elements == null || elements.isEmpty() )
            {
                // With no element columns given, the value column is used as the only element.
                elements = this.valueColumnProperty.get();
            }

            // Example: " a , b,c " becomes [a, b, c]. If both properties are null, trim throws
            // NullPointerException. Arrays.asList gives a fixed-size list that is shared with
            // callers.
            this.cachedElementColumns = Arrays.asList( elements.trim().split( "\\s*,\\s*" ) );
        }
    }
}

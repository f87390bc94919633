package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.metrics.control.MultiBar;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * The BarCellFactory class is used to create MultiBar instances in a table column.  The value from the bar value
 * column sets the width of the bar.  The values from the element columns are normalized per row and specify the
 * shape of the bar.
 */
public class BarCellFactory extends TableCellFactory<TableCell<DXRow, Double>>
{
    /**
     * Holds the bar settings and the cached element columns shared by every cell this factory
     * creates.
     */
    private final BarCellHelper helper;

    /**
     * Default constructor.
     */
    public BarCellFactory()
    {
        // Passes the value column property so the element columns can fall back to it when none
        // are given.
        this.helper = new BarCellHelper( this.valueColumnProperty() );
    }

    /**
     * Get the bar height in pixels.
     *
     * @return Bar height
     */
    public double getBarHeight()
    {
        return this.helper.barHeightProperty().get();
    }

    /**
     * Set the bar height in pixels.
     *
     * @param barHeight  Bar height
     */
    public void setBarHeight( final double barHeight )
    {
        this.helper.barHeightProperty().set( barHeight );
    }

    /**
     * Get the bar height property.
     *
     * @return Bar height property
     */
    public DoubleProperty barHeightProperty()
    {
        return this.helper.barHeightProperty();
    }

    /**
     * Get the maximum bar width in pixels.  This is defined as the width represented by the 1.0 value from the value
     * column.  The real width of the bar is calculated at run time based on the value in the value column.
     *
     * @return Maximum bar width
     */
    public double getMaxBarWidth()
    {
        return this.helper.maxBarWidthProperty().get();
    }

    /**
     * Set the maximum bar width in pixels.  This is defined as the width represented by the 1.0 value from the value
     * column.  The real width of the bar is calculated at run time based on the value in the value column.
     *
     * @param maxBarWidth  Maximum bar width
     */
    public void setMaxBarWidth( final double maxBarWidth )
    {
        this.helper.maxBarWidthProperty().set( maxBarWidth );
    }

    /**
     * Get the maximum bar width property.
     *
     * @return Maximum bar width property
     */
    public DoubleProperty maxBarWidthProperty()
    {
        return this.helper.maxBarWidthProperty();
    }

    /**
     * Get the bar value column name.
     *
     * @return Bar value column name
     */
    public String getBarValueColumn()
    {
        return this.helper.barValueColumnProperty().get();
    }

    /**
     * Set the bar value column name.
     *
     * @param barValueColumn  Bar value column name
     */
    public void setBarValueColumn( final String barValueColumn )
    {
        this.helper.barValueColumnProperty().set( barValueColumn );
    }

    /**
     * Get the bar value column name property.
     *
     * @return Bar value column name property
     */
    public StringProperty barValueColumnProperty()
    {
        return this.helper.barValueColumnProperty();
    }

    /**
     * Get the element column name.
     *
     * @return Element column name
     */
    public String getElementColumn()
    {
        return this.helper.elementColumnProperty().get();
    }

    /**
     * Set the element column name.
     *
     * @param elementColumn  Element column name
     */
    public void setElementColumn( final String elementColumn )
    {
        this.helper.elementColumnProperty().set( elementColumn );
    }

    /**
     * Get the element column name property.
     *
     * @return Element column name property
     */
    public StringProperty elementColumnProperty()
    {
        return this.helper.elementColumnProperty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TableCell<DXRow, Double> createCell()
    {
        // Each cell owns one MultiBar that is reused on every updateItem instead of being rebuilt.
        return new TableCell<DXRow, Double>()
        {
            private final MultiBar bar;

            {
                // create the bar and its elements
                this.bar = new MultiBar();
                // Runs the element column lookup; after the first cell is built, later changes to
                // elementColumn are ignored.
                BarCellFactory.this.helper.initializeBar( this.bar );
            }

            @Override
            public void updateItem( final Double item, final boolean empty )
            {
                // Must run first so the cell's empty state and item are current before the graphic
                // and text are derived.
                super.updateItem( item, empty );
                if( empty )
                {
                    this.setGraphic( null );
                }

                else
                {
                    // set the width and values in each of the elements
                    this.setGraphic( BarCellFactory.this.helper.updateBar( this.bar, BarCellFactory.this.getRow( this ) ) );
                }

                // Text and tooltip are refreshed for empty cells as well, so they are cleared
                // along with the graphic.
                BarCellFactory.this.updateCellText( this, empty );
                BarCellFactory.this.updateCellTooltip( this, empty );
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn()
    {
        // The cell value is the bar's width fraction, so it is not used as the default text.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getSecondaryChangeColumns()
    {
        // The element columns count as change columns, so a change to any of them refreshes the
        // bar.
        return this.helper.getSecondaryChangeColumns();
    }
}

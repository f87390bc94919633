package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import oracle.dbtools.raptor.metrics.control.MultiBar;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link TreeTableColumn}</DD>
 * </DL>
 */
public class BarTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, Double>>
{
    protected class Listener extends AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Double>>.Listener
    {
        protected Listener()
        {
            super();
        }
    }

    
    /**
     * Constructor
     */
    public BarTreeCellFactory()
    {
        init(new BarTreeCellFactory.Listener());
    }

    
    /**
     * Shares this factory's value column property, which the helper falls back to when no element
     * column is set.
     */
    private final BarCellHelper<?,?> helper = new BarCellHelper<TableColumnBase<?, Object>, TreeTableCell<DXRow, Double>>(valueColumnProperty());

    public double getBarHeight()
    {
        return helper.barHeightProperty().get();
    }

    public void setBarHeight(double value)
    {
        helper.barHeightProperty().set(value);
    }

    /**
     * <DL>
     * <DT><B>Default Value:</B></DT>
     * <DD><tt>10 pixels</tt></DD>
     * </DL>
     */
    public DoubleProperty barHeightProperty()
    {
        return helper.barHeightProperty();
    }

    /**
     * Returns the maximum bar width. The width of the bar will be a fraction of the maximum bar width property.
     */
    public double getMaxBarWidth()
    {
        return helper.maxBarWidthProperty().get();
    }

    /**
     * Sets the maximum bar width. The width of the bar will be a fraction of the maximum bar width property.
     */
    public void setMaxBarWidth(double value)
    {
        helper.maxBarWidthProperty().set(value);
    }

    /**
     * Returns the maximum bar width. The width of the bar will be a fraction of the maximum bar width property.
     * 
     * <DL>
     * <DT><B>Default Value:</B></DT>
     * <DD><tt>50.0</tt>
     * </DL>
     */
    public DoubleProperty maxBarWidthProperty()
    {
        return helper.maxBarWidthProperty();
    }

    public String getBarValueColumn()
    {
        return helper.barValueColumnProperty().get();
    }

    public void setBarValueColumn(String value)
    {
        helper.barValueColumnProperty().set(value);
    }

    /**
     * Defines the name of the {@link DXRow} column that provides the bar width. Possible values are between 0 and 1, so 
     * be sure to normalize the values before assigning a column.
     */
    public StringProperty barValueColumnProperty()
    {
        return helper.barValueColumnProperty();
    }

    public String getElementColumn()
    {
        return helper.elementColumnProperty().get();
    }

    public void setElementColumn(String value)
    {
        helper.elementColumnProperty().set(value);
    }

    /**
     * Defines the name of the {@link DXRow} columns that provide the fractions of the total bar width. These values do not
     * necessarily have to be normalized. If this property is null/empty then the row value of property {@link #valueColumnProperty()}
     * will be used.
     */
    public StringProperty elementColumnProperty()
    {
        return helper.elementColumnProperty();
    }


    @Override
    protected TreeTableCell<DXRow, Double> createCell()
    {
        return new TreeTableCell<DXRow, Double>()
        {
            // Each cell keeps one bar and reuses it across updates, so its elements are built only
            // once.
            private final MultiBar bar = new MultiBar();
            
            { // Instance initializer
                helper.initializeBar(bar);
            }
            
            @Override
            public void updateItem(Double item, boolean empty)
            {
                super.updateItem(item, empty);
                // A null result from updateBar clears the graphic when the row lacks values.
                setGraphic(empty ? null : helper.updateBar(bar, getRow(this)));
                updateCellText(this, empty);
                updateCellTooltip(this, empty);
            }
        };
    }
    
    /**
     * Methods returns {@code false} since value columns of this cell factory do not hold text value.
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn()
    {
        return false;
    }


    /**
     * {@inheritDoc}
     * <p><b>Bind State Properties:</b>
     * <ul>
     *   <li>{@link #valueColumnProperty Value column}
     *   <li>{@link #barValueColumnProperty Width column}
     *   <li>{@link #elementColumnProperty Element column}
     * </ul>
     */
    @Override
    protected List<String> getSecondaryChangeColumns()
    {
        return helper.getSecondaryChangeColumns();
    }
}

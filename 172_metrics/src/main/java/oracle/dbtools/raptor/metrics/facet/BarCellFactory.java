/*
 * Table cell factory whose cells draw a MultiBar graphic for each row. The bar settings live in
 * one BarCellHelper built on the factory's value column property, and every public bar property
 * here delegates to that helper. Each cell sets up its own bar once and refreshes it on every
 * update. Cell text and tooltip are updated through the base class on every update.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.control.MultiBar;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class BarCellFactory extends TableCellFactory<TableCell<DXRow, Double>> {

    /**
     * A single helper serves every cell created by this factory, so all cells read the same bar
     * settings.
     */
    private final BarCellHelper<?,?> helper = new BarCellHelper<>(valueColumnProperty());

    // properties

    public double getBarHeight() {
        return helper.barHeightProperty().get();
    }
    public void setBarHeight(double barHeight) {
        helper.barHeightProperty().set(barHeight);
    }
    public DoubleProperty barHeightProperty() {
        return helper.barHeightProperty();
    }

    public double getMaxBarWidth() {
        return helper.maxBarWidthProperty().get();
    }
    public void setMaxBarWidth(double maxBarWidth) {
        helper.maxBarWidthProperty().set(maxBarWidth);
    }
    public DoubleProperty maxBarWidthProperty() {
        return helper.maxBarWidthProperty();
    }

    public String getBarValueColumn() {
        return helper.barValueColumnProperty().get();
    }
    public void setBarValueColumn(String barValueColumn) {
        helper.barValueColumnProperty().set(barValueColumn);
    }
    public StringProperty barValueColumnProperty() {
        return helper.barValueColumnProperty();
    }

    public String getElementColumn() {
        return helper.elementColumnProperty().get();
    }
    public void setElementColumn(String elementColumn) {
        helper.elementColumnProperty().set(elementColumn);
    }
    public StringProperty elementColumnProperty() {
        return helper.elementColumnProperty();
    }

    @Override protected TableCell<DXRow, Double> createCell() {
        return new TableCell<DXRow, Double>() {
            // Each cell keeps one MultiBar for its whole life. The initializer block configures it
            // once, before any updateItem call.
            private final MultiBar bar = new MultiBar();
            {
                helper.initializeBar(bar);
            }
            @Override public void updateItem(Double item, boolean empty) {
                super.updateItem(item, empty);
                // Clearing the graphic on empty stops a reused cell from showing a bar from an
                // earlier row.
                if (empty) {
                    setGraphic(null);
                } else {
                    setGraphic(helper.updateBar(bar,getRow(this)));
                }
                // Text and tooltip are updated for empty and non-empty cells alike, after the
                // graphic.
                updateCellText(this, empty);
                updateCellTooltip(this, empty);
            }
        };
    }

    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        return false;
    }

    /**
     * Takes the extra columns that count as changes for this cell from the helper.
     */
    @Override protected List<String> getSecondaryChangeColumns() {
        return helper.getSecondaryChangeColumns();
    }

    protected class Listener extends AbstractCellFactory<TableColumn<DXRow, Object>, TableCell<DXRow, Double>>.Listener {}

    /**
     * Registers the listener, which adds nothing to the base cell-factory listener.
     */
    public BarCellFactory() {
        init(new Listener());
    }

}

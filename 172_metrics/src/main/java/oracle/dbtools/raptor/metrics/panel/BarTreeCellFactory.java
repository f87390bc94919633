/*
 * Supplies tree-table cells that draw each non-empty row as a MultiBar graphic. Bar height,
 * maximum bar width, bar value column and element column all live in one shared BarCellHelper, and
 * each accessor forwards to it, so every cell built by this factory reads the same settings. Each
 * cell creates its bar once and the helper prepares it. On every update the helper refreshes that
 * bar from the cell's row, and then the inherited routines update the cell's text and tooltip.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TreeTableCell;

import oracle.dbtools.raptor.metrics.control.MultiBar;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class BarTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, Double>> {
    /**
     * Built during field initialization with the factory's value column property, so the helper
     * holds that property before any cell exists.
     */
    private final BarCellHelper helper = new BarCellHelper(valueColumnProperty());
    
    public double getBarHeight() {
        return helper.barHeightProperty().get();
    }
    
    public void setBarHeight(double height) {
        helper.barHeightProperty().set(height);
    }
    
    public DoubleProperty barHeightProperty() {
        return helper.barHeightProperty();
    }
    
    public double getMaxBarWidth() {
        return helper.maxBarWidthProperty().get();
    }
    
    public void setMaxBarWidth(double width) {
        helper.maxBarWidthProperty().set(width);
    }
    
    public DoubleProperty maxBarWidthProperty() {
        return helper.maxBarWidthProperty();
    }
    
    public String getBarValueColumn() {
        return helper.barValueColumnProperty().get();
    }
    
    public void setBarValueColumn(String name) {
        helper.barValueColumnProperty().set(name);
    }
    
    public StringProperty barValueColumnProperty() {
        return helper.barValueColumnProperty();
    }
    
    public String getElementColumn() {
        return helper.elementColumnProperty().get();
    }
    
    public void setElementColumn(String name) {
        helper.elementColumnProperty().set(name);
    }
    
    public StringProperty elementColumnProperty() {
        return helper.elementColumnProperty();
    }
    
    public BarTreeCellFactory() {
    }
    
    @Override
    protected TreeTableCell<DXRow, Double> createCell() {
        return new TreeTableCell<DXRow, Double>() {
            private final MultiBar bar = new MultiBar();
        
            {
                // Runs once per cell, and the same bar is refilled on every later update rather
                // than rebuilt.
                helper.initializeBar(bar);
            }
            
            @Override
            public void updateItem(Double item, boolean empty) {
                super.updateItem(item, empty);
                
                // An empty cell drops its graphic so that a reused cell does not keep showing an
                // earlier row's bar.
                if (empty) {
                    setGraphic(null);
                } else {
                    setGraphic(helper.updateBar(bar, getRow(this)));
                }
                
                updateCellText(this, empty);
                updateCellTooltip(this, empty);
            }
        };
    }
    
    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        return false;
    }
    
    @Override
    protected List<String> getSecondaryChangeColumns() {
        return helper.getSecondaryChangeColumns();
    }
}

/*
 * Builds table cells that show, for each string value, a graphic panel chosen by matching the
 * value against a list of enum items. When a cell is built it gets its own map from value to panel
 * instance, made from the items' templates through the shared helper. The listener then switches
 * the data streams of all those panels on at start and off at stop. The inherited text and tooltip
 * updates still run after the graphic is set.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * An enumerated closed cell factory.
 */
@DefaultProperty("enumItems")
public class EnumCellFactory extends TableCellFactory<TableCell<DXRow, String>> {
    
    protected class Listener extends AbstractCellFactory<TableColumn<DXRow, Object>, TableCell<DXRow, String>>.Listener {

        protected Listener() {
            // blank
        }

        @Override
        public void onStart(Context context, DXListenerList listenerList) {
            // This covers every panel that any cell of this factory has created so far, not only
            // panels in visible cells.
            helper.startPanelMaps();
        }

        @Override
        public void onStop(Context context, DXListenerList listenerList) {
            helper.stopPanelMaps();
        }
    }

    public EnumCellFactory() {
        init(new Listener());
    }

    /* ---------- > helper ---------- */

    /**
     * The {@link EnumCellHelper} helper object.
     */
    private final EnumCellHelper<?,?> helper = new EnumCellHelper<>();

    /* ---------- < helper ---------- */

    /* ---------- > enumItems: ObservableList < EnumItem > ---------- */

    /**
     * The enumeration items.
     */
    public ObservableList<EnumItem> getEnumItems() {
        return helper.getEnumItems();
    }

    /* ---------- < enumItems: ObservableList < EnumItem > ---------- */

    @Override
    protected TableCell<DXRow, String> createCell() {
        return new TableCell<DXRow, String>() {

            // The map is built once per cell, so items added to the enum list later do not reach
            // cells that already exist.
            private final Map<String,TemplateInstance<Parent>> panelMap = helper.createPanelMap();

            @Override
            public void updateItem(String item, boolean isEmpty) {
                super.updateItem(item, isEmpty);
                if (isEmpty) {
                    setGraphic(null);
                } else {
                    TemplateInstance<Parent> instance;
                    // A value with no matching item, or whose item had no template or produced no
                    // panel, finds null and shows no graphic.
                    instance = panelMap.get(item);
                    setGraphic((instance != null)
                            ? instance.getRootObject()
                            : null);
                }

                updateCellText(this, isEmpty);
                updateCellTooltip(this, isEmpty);
            }
        };
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.facet.TableCellFactory#useValueColumnAsDefaultTextColumn()
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        return false;
    }
}

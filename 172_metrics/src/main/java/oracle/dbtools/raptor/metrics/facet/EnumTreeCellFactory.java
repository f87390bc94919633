/*
 * Tree-table counterpart of the enum table cell factory: each tree cell shows, for its string
 * value, the root of a panel instance made from the matching enum item's template. A helper owned
 * by this factory builds a separate value-to-panel map for every cell it creates and remembers all
 * those panels. This lets the listener enable their data streams when the context starts and
 * disable them when it stops. The graphic is chosen first, and then the inherited text and tooltip
 * updates run.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * An enumerated closed tree cell factory.
 */
@DefaultProperty("enumItems")
public class EnumTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, String>> {
    
    protected class Listener extends AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, String>>.Listener {

        protected Listener() {
            // blank
        }

        @Override
        public void onStart(Context context, DXListenerList listenerList) {
            // This also applies to panels of cells that were created before the start.
            helper.startPanelMaps();
        }

        @Override
        public void onStop(Context context, DXListenerList listenerList) {
            helper.stopPanelMaps();
        }
    }

    public EnumTreeCellFactory() {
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
    protected TreeTableCell<DXRow, String> createCell() {
        return new TreeTableCell<DXRow, String>() {

            // A snapshot of the enum items taken when the cell is created; later changes to the
            // list do not rebuild it.
            private final Map<String,TemplateInstance<Parent>> panelMap = helper.createPanelMap();

            @Override
            public void updateItem(String item, boolean isEmpty) {
                super.updateItem(item, isEmpty);
                // Empty rows drop the graphic so that a reused cell does not keep showing a panel
                // from its previous row.
                if (isEmpty) {
                    setGraphic(null);
                } else {
                    TemplateInstance<Parent> instance;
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
     * @see oracle.dbtools.raptor.metrics.facet.TreeTableCellFactory#useValueColumnAsDefaultTextColumn()
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        return false;
    }
}

/*
 * Builds table cells whose graphic is a panel chosen by the cell's string value. Enum items pair
 * values with panel factories. Each cell gets its own map of started panel instances from the
 * shared helper. The factory's start, stop and close calls are forwarded to the helper, so every
 * instance created so far follows the context's lifecycle. The items' panel factories are also
 * reported as this factory's related objects.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.metrics.observable.DXRow;

@DefaultProperty("enumItems")
public class EnumCellFactory extends TableCellFactory<TableCell<DXRow, String>> {
    /**
     * A raw type shared by all cells of this factory, so it can track every panel instance they
     * create.
     */
    private final EnumCellHelper helper = new EnumCellHelper<>();

    public ObservableList<EnumItem> getEnumItems() {
        return helper.getEnumItems();
    }

    @Override
    protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> consumer) {
        // Items without a panel factory are skipped. The consumer receives the list even when it
        // is empty.
        List<PanelFactory> related = new ArrayList<>();

        for (EnumItem enumItem : getEnumItems()) {
            PanelFactory panelFactory = enumItem.getPanelFactory();

            if (panelFactory != null) {
                related.add(panelFactory);
            }
        }

        consumer.accept(related);
    }

    @Override
    protected void onStart(Context context) {
        helper.startPanelMaps();
    }

    @Override
    protected void onStop(Context context) {
        helper.stopPanelMaps();
    }

    @Override
    protected void onClose(Context context) {
        helper.closePanelMaps();
    }

    @Override
    protected TableCell<DXRow, String> createCell() {
        return new TableCell<DXRow, String>() {
            // Built when the cell is constructed, so enum items added afterwards never reach cells
            // that already exist.
            private final Map<String, PanelFactory<Node>.Instance> panelMap = helper.createPanelMap();

            @Override
            public void updateItem(String value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setGraphic(null);
                } else {
                    // A value with no matching item shows no graphic. Text and tooltip are updated
                    // in every case.
                    PanelFactory.Instance instance = panelMap.get(value);
                    setGraphic(instance != null ? instance.getPanel() : null);
                }

                updateCellText(this, empty);
                updateCellTooltip(this, empty);
            }
        };
    }

    /**
     * Returning false stops this factory from taking the value column as its default text column.
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        return false;
    }
}

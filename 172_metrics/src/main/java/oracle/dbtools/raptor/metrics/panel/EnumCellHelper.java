/*
 * Owns the enum items and every panel instance created for them. createPanelMap starts one panel
 * for each item that has a factory and records the resulting instances. The start, stop and close
 * methods then act on all recorded instances at once, across every map handed out.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;

class EnumCellHelper<C extends TableColumnBase<?, Object>, L extends IndexedCell<?>> {
    private final ObservableList<EnumItem> enumItems = FXCollections.observableArrayList();
    private final List<PanelFactory<Node>.Instance> panelInstances = new ArrayList<>();

    ObservableList<EnumItem> getEnumItems() {
        return enumItems;
    }

    Map<String, PanelFactory<Node>.Instance> createPanelMap() {
        Map<String, PanelFactory<Node>.Instance> panelInstanceMap = new HashMap<>();

        for (EnumItem enumItem : enumItems) {
            // Items that share a value overwrite one another in the map, so only the last one's
            // panel is kept, and only panels still in the map are recorded below.
            String key = enumItem.getValue();
            PanelFactory<Node> panelFactory = enumItem.getPanelFactory();

            if (panelFactory != null) {
                PanelFactory<Node>.Instance panel = panelFactory.createPanel();
                // Each new panel is started immediately; later lifecycle calls reach it through
                // panelInstances.
                panel.start();
                panelInstanceMap.put(key, panel);
            }
        }

        // Recording here is what lets start, stop and close reach the panels of every cell created
        // so far. The list only grows and is never pruned.
        panelInstances.addAll(panelInstanceMap.values());

        return panelInstanceMap;
    }

    void startPanelMaps() {
        for (PanelFactory<Node>.Instance panelInstance : panelInstances) {
            panelInstance.start();
        }
    }

    void stopPanelMaps() {
        for (PanelFactory<Node>.Instance panelInstance : panelInstances) {
            panelInstance.stop();
        }
    }

    void closePanelMaps() {
        for (PanelFactory<Node>.Instance panelInstance : panelInstances) {
            panelInstance.close();
        }
    }
}

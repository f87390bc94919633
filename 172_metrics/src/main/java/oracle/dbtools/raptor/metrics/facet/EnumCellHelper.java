/*
 * Shared by the table and tree enum cell factories. It owns the enum item list, turns it into
 * per-cell maps of panel instances, and keeps every instance it has made so that their data
 * streams can be switched on and off together.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;

import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * An enum cell helper.
 */
class EnumCellHelper <C extends TableColumnBase<?, Object>, L extends IndexedCell<?>> {

    /* ---------- > enumItems: ObservableList < EnumItem > ---------- */

    /**
     * The enumeration items.
     */
    private final ObservableList<EnumItem> enumItems = FXCollections.observableArrayList();

    /**
     * Gets the enum items.
     */
    ObservableList<EnumItem> getEnumItems() {
        return enumItems;
    }

    /* ---------- < enumItems: ObservableList < EnumItem > ---------- */

    /**
     * The panel instances.
     */
    private final List<TemplateInstance<Parent>> panelInstances = new ArrayList<>();

    /**
     * Creates a panel map for this cell helper.
     */
    Map<String, TemplateInstance<Parent>> createPanelMap() {
        // Each call makes one new panel per item, so each cell owns separate instances; when two
        // items share a value, the later one replaces the earlier in the map and the replaced
        // instance is not kept.
        final Map<String, TemplateInstance<Parent>> map = new HashMap<>();
        for (EnumItem item : enumItems) {
            String value = item.getValue();
            PanelTemplate template = item.getPanelTemplate();
            if (template != null) {
                TemplateInstance<Parent> instance = template.newPanel();
                if (instance != null) {
                    // New panels start with their stream enabled, whether or not start has been
                    // called yet.
                    instance.getContext().setDataStreamEnabled(true);
                    map.put(value, instance);
                }
            }
        }
        // Only panels that ended up in the map are remembered; this list grows with every map
        // created.
        panelInstances.addAll(map.values());
        return map;
    }

    /**
     * Starts the panels.
     */
    void startPanelMaps() {
        for (TemplateInstance instance : panelInstances) {
            instance.getContext().setDataStreamEnabled(true);
        }
    }

    /**
     * Stops the panels.
     */
    void stopPanelMaps() {
        for (TemplateInstance instance : panelInstances) {
            instance.getContext().setDataStreamEnabled(false);
        }
    }
}

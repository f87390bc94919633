/*
 * Fills a SplitPane with one panel per configured PanelFactory and passes the monitor's start,
 * stop and close hooks on to those panels. Factories are listed in panelFactories, the default
 * property, so nested FXML elements land there. onInit creates one instance per factory and
 * installs their regions as the pane's items in list order. onStart, onStop and onClose then walk
 * the instances that onInit created.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Region;

/**
 * A monitor of a {@link SplitPane} that contains other {@link PanelFactory panels}.
 */
@DefaultProperty(value = "panelFactories")
public class SplitPaneMonitor extends AbstractMonitorObject {
    /**
     * Factories in declaration order; scanRelated passes this list to the adder as the monitor's
     * related objects.
     */
    private final ObservableList<PanelFactory> panelFactories = FXCollections.observableArrayList();

    /**
     * Filled by onInit and read by the later hooks; onClose closes each instance and then empties
     * the list.
     */
    private final List<PanelFactory<Region>.Instance> instances = new ArrayList<>();

    public ObservableList<PanelFactory> getPanelFactories() {
        return panelFactories;
    }

    @Override
    protected Class<? extends Node> getBindToClass() {
        return SplitPane.class;
    }

    @Override
    protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> adder) {
        adder.accept(getPanelFactories());
    }

    @Override
    protected void onInit(Context context) {
        SplitPane splitPane = context.getContainer(SplitPane.class);

        List<Region> regions = new ArrayList<>(instances.size());
        for (PanelFactory factory : getPanelFactories()) {
            PanelFactory<Region>.Instance instance = factory.createPanel();
            instances.add(instance);
            regions.add(instance.getPanel());
        }

        // setAll replaces any existing items rather than appending, so the pane shows exactly the
        // created panels in factory order.
        splitPane.getItems().setAll(regions);
    }

    @Override
    protected void onStart(Context context) {
        for (PanelFactory.Instance instance : instances) {
            instance.start();
        }
    }

    @Override
    protected void onStop(Context context) {
        for (PanelFactory.Instance instance : instances) {
            instance.stop();
        }
    }

    @Override
    protected void onClose(Context context) {
        for (PanelFactory.Instance instance : instances) {
            instance.close();
        }
        instances.clear();
    }
}

/*
 * Shows a panel that comes from a PanelFactory. Init creates one panel instance, show and hide
 * start and stop it, and close closes it after the base class has closed. The panel factory is
 * also reported as the single related object during scanning.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

/**
 * TODO: There's a lot of ad hoc stuff happening here. The Panel stuff should be moved to some other object (like Perspective or something).
 */
@DefaultProperty("panelFactory")
public class Content extends AbstractContent {
    private final ObjectProperty<PanelFactory> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");
    private PanelFactory.Instance instance;

    public PanelFactory getPanelFactory() {
        return panelFactoryProperty.get();
    }

    public void setPanelFactory(PanelFactory panelFactory) {
        panelFactoryProperty.set(panelFactory);
    }

    public ObjectProperty<PanelFactory> panelFactoryProperty() {
        return panelFactoryProperty;
    }
    
    @Override
    public Node getContentPanel() {
        // Valid only after onInit, since instance stays null until then.
        return instance.getPanel();
    }
    
    @Override
    protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> consumer) {
        consumer.accept(Collections.singletonList(getPanelFactory()));
    }
    
    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The base init runs first, and then one instance is created per init.
        instance = getPanelFactory().createPanel();
    }
    
    @Override
    protected void onShow() {
        instance.start();
    }
    
    @Override
    protected void onHide() {
        instance.stop();
    }
    
    @Override
    protected void onClose(Context context) {
        // The base close runs before the instance is closed, the reverse of init, where the base
        // runs before the instance is created.
        super.onClose(context);
        instance.close();
    }
}

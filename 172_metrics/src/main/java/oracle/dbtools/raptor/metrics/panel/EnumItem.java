/*
 * Pairs a string value with the panel factory used to render it. EnumCellHelper keys each cell's
 * panel map by this value. Because panelFactory is the default property, a factory element nested
 * inside an item in FXML fills it.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

@DefaultProperty("panelFactory")
public class EnumItem {
    private final StringProperty valueProperty = new SimpleStringProperty(this, "value");
    /**
     * May be null. In that case the value gets no panel and the factory is not reported as
     * related.
     */
    private final ObjectProperty<PanelFactory<Node>> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");

    public String getValue() {
        return valueProperty.get();
    }

    public void setValue(String value) {
        valueProperty.set(value);
    }

    public StringProperty valueProperty() {
        return valueProperty;
    }

    public PanelFactory<Node> getPanelFactory() {
        return panelFactoryProperty.get();
    }

    public void setPanelFactory(PanelFactory<Node> factory) {
        panelFactoryProperty.set(factory);
    }

    public ObjectProperty<PanelFactory<Node>> panelFactoryProperty() {
        return panelFactoryProperty;
    }
}

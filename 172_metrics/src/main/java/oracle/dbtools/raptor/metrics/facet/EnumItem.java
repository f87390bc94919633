package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Parent;

import oracle.dbtools.raptor.metrics.panel.PanelTemplate;

/**
 * An enumeration mapping.
 *
 * <pre>
 * {@code
 * 
 * <EnumItem value="PRO">
 *   <PanelTemplate>
 *     <Label text="PRO"/>
 *   </PanelTemplate>
 * </EnumItem>
 * }
 * </pre>
 */
@DefaultProperty("panelTemplate")
public class EnumItem {

    /* ---------- > valueProperty: StringProperty ---------- */

    /**
     * The incoming value for this item.
     */
    private final StringProperty valueProperty = new SimpleStringProperty(this, "value") ;

    /**
     * Gets the property for this EnumItem.
     */
    public String getValue() {
        // Key compared with the cell's string item; null until set.
        return valueProperty.get();
    }

    /**
     * Sets the property for this EnumItem.
     */
    public void setValue(String value) {
        // Changes after panel maps are built do not re-key them.
        valueProperty.set(value);
    }

    /**
     * Gets the property for this EnumItem.
     */
    public StringProperty valueProperty() {
        // Exposed for binding or setting from markup by the name "value".
        return valueProperty;
    }

    /* ---------- < valueProperty: StringProperty ---------- */

    /* ---------- > panelTemplateProperty: ObjectProperty < PanelTemplate  > ---------- */

    /**
     * The panel Template for this item.
     */
    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<>(this, "panelTemplate");

    /**
     * Gets the panel Template property for this EnumItem.
     */
    public PanelTemplate<Parent> getPanelTemplate() {
        // A null template means this value shows no panel.
        return panelTemplateProperty.get();
    }

    /**
     * Sets the panel Template property for this EnumItem.
     */
    public void setPanelTemplate(PanelTemplate<Parent>panelTemplate) {
        // Takes effect only for panel maps built after the call.
        panelTemplateProperty.set(panelTemplate);
    }

    /**
     * Gets the panel Template property for this EnumItem.
     */
    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() {
        // Default property, so a nested PanelTemplate in markup sets it.
        return panelTemplateProperty;
    }

    /* ---------- < panelTemplateProperty: ObjectProperty < PanelTemplate > ---------- */
}

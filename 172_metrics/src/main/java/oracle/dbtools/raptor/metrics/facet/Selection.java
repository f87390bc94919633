package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Parent;

import oracle.dbtools.raptor.metrics.panel.PanelTemplate;

/**
 * Defines a customised template selection
 *
 */
@DefaultProperty(value = "panelTemplate")
public class Selection
{
    /**
     * Create a Selector
     */
    public Selection()
    {
    }

    /**
     * Selection monitors compare their selector key against this value to pick this selection's
     * template.
     */
    private final StringProperty selectorProperty = new SimpleStringProperty(this, "selector");

    /**
     * The value to select
     *
     * @return The selector
     */
    public String getSelector()
    {
        return selectorProperty.get();
    }

    /**
     * The selector to select
     *
     * @param selector The selector value to set
     */
    public void setSelector(String selector)
    {
        selectorProperty.set(selector);
    }

    /**
     * Return the propety used to hold the selector.
     *
     * @return The selector property.
     */
    public StringProperty selectorProperty()
    {
        return selectorProperty;
    }

    /**
     * This is the default property, so a nested template in markup fills it.
     */
    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<>(this, "panelTemplate");

    /**
     * The template to use for this specific selection
     *
     * @return The panel template
     */
    public PanelTemplate<Parent> getPanelTemplate()
    {
        return panelTemplateProperty.get();
    }

    /**
     * The template to use for this selection
     *
     * @param template The template to use for the selection
     */
    public void setPanelTemplate(PanelTemplate<Parent> template)
    {
        panelTemplateProperty.set(template);
    }

    /**
     * The template property to use.
     *
     * @return The template property
     */
    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty()
    {
        return panelTemplateProperty;
    }
}

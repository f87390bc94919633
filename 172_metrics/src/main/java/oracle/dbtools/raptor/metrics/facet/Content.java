package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.Parent;

import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/** Shows/hides panel content according to whether this facet is visible.
 */
@DefaultProperty("panelTemplate")
public class Content extends AbstractContent {

    /** Construct a new panel content facet. */
    public Content() {
        init(new Listener());
    }

    protected class Listener extends AbstractContent.Listener {
    }

    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty =
            new SimpleObjectProperty<PanelTemplate<Parent>>(this, "panelTemplate");
    private TemplateInstance<Parent> instance;

    /** Returns the panel template.
     * @return the panel template. */
    public PanelTemplate<Parent> getPanelTemplate() {
        return panelTemplateProperty.get();
    }

    /** Specifies the panel template.
     * @param panelTemplate the new panel template. */
    public void setPanelTemplate(PanelTemplate<Parent> panelTemplate) {
        panelTemplateProperty.set(panelTemplate);
    }

    /** Returns the panel template property.
     * @return the panel template property. */
    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() {
        return panelTemplateProperty;
    }

    @Override
    public Node getContentPanel() {
        return (Node)getInstance().getRootObject();
    }

    @Override
    protected void onShow() {
        getInstance().getContext().setDataStreamEnabled(true);
    }

    @Override
    protected void onHide() {
        // Does not create a panel just to hide it.
        if (instance != null) {
            instance.getContext().setDataStreamEnabled(false);
        }
    }

    /**
     * Lazily builds the panel once from the template, so the template must be set before first
     * use.
     */
    private TemplateInstance<Parent> getInstance() {
        if (instance == null) {
            instance = getPanelTemplate().newPanel();
        }
        return instance;
    }
}

package oracle.dbtools.raptor.metrics.facet;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Pagination;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * A {@link Pagination} {@link Monitor} that provides a page panel factory for its rendering.
 */
public class PaginationMonitor implements Monitor {

    private TemplateInstance<Parent> panelInstance;

    protected class Listener implements InstanceListener {

        @Override
        public void onLoad(Context context) {
            Pagination pagination = context.getLinkedTarget(Pagination.class, PaginationMonitor.this);
            // Pages are created lazily by the Pagination control, one panel instance per requested
            // page index.
            pagination.setPageFactory((pageNo) -> PaginationMonitor.this.createPanel(pageNo));
        }

        @Override
        public void onClose(Context context) {
            panelInstance = null;
        }
    }

    /**
     * Construct a new pagination monitor.
     */
    public PaginationMonitor() {
        init(new Listener());
    }

    private final StringProperty styleClassProperty = new SimpleStringProperty(this, "styleClass");
    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<>(this, "panelTemplate");

    /**
     * Get the style class that this monitor will add to the panel root object.
     */
    public String getStyleClass() {
        return styleClassProperty.get();
    }

    /**
     * Set the style class that this monitor will add to the panel root object.
     *
     * @param styleClass Style class name
     */
    public void setStyleClass(String styleClass) {
        styleClassProperty.set(styleClass);
    }

    public StringProperty styleClassProperty() {
        return styleClassProperty;
    }

    /**
     * The panel template that is creating pages
     */
    public PanelTemplate<Parent> getPanelTemplate() {
        return panelTemplateProperty.get();
    }

    public void setPanelTemplate(PanelTemplate<Parent> panelTemplate) {
        panelTemplateProperty.set(panelTemplate);
    }

    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() {
        return panelTemplateProperty;
    }

    @Override
    public Class<?> getBindToClass() {
        return Pagination.class;
    }


    /**
     * Only the most recently created page is kept in panelInstance, so earlier pages are no longer
     * referenced from this monitor.
     */
    private Node createPanel(int pageNo) {
        panelInstance = null;
        PanelTemplate<Parent> panelTemplate = getPanelTemplate();
        Map<String, Object> env = new HashMap<String, Object>();
        env.put("pageNo", pageNo);
        // The zero-based page number goes into the template environment as "pageNo".
        panelInstance = panelTemplate.newPanel(env);
        if (panelInstance != null) {
            String styleClass = getStyleClass();
            if (styleClass != null) {
                panelInstance.getRootObject().getStyleClass().add(styleClass);
            }
            // Enable data streaming for the created page
            panelInstance.getContext().setDataStreamEnabled(true);
            return panelInstance.getRootObject();
        } else {
            // A null template result makes the Pagination show no content for that page.
            return null;
        }
    }
}

package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Parent;
import javafx.scene.Scene;

import oracle.dbtools.raptor.metrics.engine.DXService;

/**
 * Represents a template that defines a specific panel, i.e. a chunk of the user interface that is a part of a bigger
 * interface. An instance of such template is typically placed inside some container, such a VBox, and is designed to
 * perform one specific role.
 */
// TODO: ThemeManager check if there is more stuff we need here - including handling of inherited properties
public class PanelTemplate<P extends Parent> extends AbstractTemplate<P> {

    /**
     * Registers a listener with AbstractTemplate.
     */
    public PanelTemplate() {
        init(new Listener());
    }

    public String getStylesheet() {
        return stylesheetProperty.get();
    }

    public void setStylesheet(String stylesheet) {
        this.stylesheetProperty.set(stylesheet);
    }

    public StringProperty stylesheetProperty() {
        return stylesheetProperty;
    }

    public TemplateInstance<P> newPanel() {
        // Creates a panel with no attributes.
        return newPanel(Collections.emptyMap());
    }

    public TemplateInstance<P> newPanel(Map<String, Object> attributes) {
        // Returns null when newInstance returns a null controller.
        return initializePanel(newInstance(attributes));
    }

    private TemplateInstance<P> initializePanel(InstanceController<P> ic) {
        TemplateInstance<P> instance = null;
        if (ic != null) {
            instance = ic.getInstance();
            // Facet bindings are checked before the listener is added, so an invalid binding
            // throws before any instance is opened.
            checkFacetObjects(instance.getContext());
            Parent p = instance.getRootObject();
            // the instance is opened when the root object enters a scene and closed when it leaves it
            p.sceneProperty().addListener((obs, oldScene, newScene) -> {
                // Opening is the reverse of closing: models and stylesheets are set up before
                // openInstance and removed after closeInstance. A switch straight from one scene
                // to another triggers neither branch.
                if (oldScene == null && newScene != null) {
                    mergeMetricsModels(ic);
                    attachStylesheets(newScene, ic);
                    ic.openInstance();
                } else if (oldScene != null && newScene == null) {
                    ic.closeInstance();
                    detachStylesheets(oldScene, ic);
                    releaseMetricsModels(ic);
                }
            });
        }
        return instance;
    }

    private void mergeMetricsModels(InstanceController<P> ic) {
        // Only pages merge metrics models, matching the check in releaseMetricsModels so each use
        // has a matching release.
        InstanceService is = ic.getInstance().getContext();
        if (is.isPage()) {
            ClassLoader loader = is.getClassLoader();
            for (String source : findMetricsModels(is)) {
                DXService.useMergeSet(loader, source, null);
            }
        }
    }

    private void releaseMetricsModels(InstanceController<P> ic) {
        InstanceService is = ic.getInstance().getContext();
        if (is.isPage()) {
            ClassLoader loader = is.getClassLoader();
            // The model list is searched again, so a resource that appears or disappears while the
            // page is shown can leave use and release calls unbalanced.
            for (String source : findMetricsModels(is)) {
                DXService.releaseMergeSet(loader, source, null);
            }
        }
    }

    private void attachStylesheets(Scene s, InstanceController<P> ic) {
        TemplateInstance<P> instance = ic.getInstance();
        InstanceService is = instance.getContext();
        if (is.isPage()) {
            // Only pages add stylesheets to the scene; all panels add them to their root.
            s.getStylesheets().addAll(findSceneStylesheets(is));
        }
        Parent p = instance.getRootObject();
        p.getStylesheets().addAll(findRootObjectStylesheets(is));
    }

    private List<String> findMetricsModels(InstanceService is) {
        List<String> result = new ArrayList<>();
        for (String metricsModel : is.getMetricsModels()) {
            // Missing models are logged and skipped, not thrown.
            if (getResourceURL(is, metricsModel) != null) {
                result.add(metricsModel);
            } else {
                Logger.getLogger(PanelTemplate.class.getName()).log(Level.WARNING, "metrics model ''{0}'' not found", metricsModel);
            }
        }
        // search for the default name, i.e. if template file has the same path and name as fxml but with an added
        // extension "metrics.fxml" 
        String defaultResourceName = getDefaultResourceBase(is) + ".metrics.fxml";
        if (getResourceURL(is, defaultResourceName) != null) {
            result.add(defaultResourceName);
        }
        return result;
    }

    private List<String> findSceneStylesheets(InstanceService is) {
        List<String> result = new ArrayList<>();
        for (String stylesheet : is.getPageStylesheets()) {
            URL url = getResourceURL(is, stylesheet);
            if (url != null) {
                result.add(url.toExternalForm());
            } else {
                Logger.getLogger(PanelTemplate.class.getName()).log(Level.WARNING, "stylesheet ''{0}'' not found", stylesheet);
            }
        }
        // search for the default name, i.e. if template file has the same path and name as fxml but with an added
        // extension ".css" 
        String defaultResourceName = getDefaultResourceBase(is) + ".css";
        URL url = getResourceURL(is, defaultResourceName);
        if (url != null) {
            result.add(url.toExternalForm());
        }
        return result;
    }

    private List<String> findRootObjectStylesheets(InstanceService is) {
        List<String> result = new ArrayList<>();
        String stz = getStylesheet();
        if (stz != null) {
            // The stylesheet property is a comma list with spaces ignored, for example "a.css ,
            // b.css" gives a.css and b.css.
            for (String stylesheet : stz.trim().split("\\s*,\\s*")) {
                URL url = getResourceURL(is, stylesheet);
                if (url != null) {
                    result.add(url.toExternalForm());
                } else {
                    Logger.getLogger(PanelTemplate.class.getName()).log(Level.WARNING, "stylesheet ''{0}'' not found", stylesheet);
                }
            }
        }
        // search for the default name, i.e. if template file has the same path and name as fxml but with an added
        // extension "branch.css" 
        String defaultResourceName = getDefaultResourceBase(is) + ".branch.css";
        URL url = getResourceURL(is, defaultResourceName);
        if (url != null) {
            result.add(url.toExternalForm());
        }
        return result;
    }

    private void detachStylesheets(Scene s, InstanceController<P> ic) {
        TemplateInstance<P> instance = ic.getInstance();
        InstanceService is = instance.getContext();
        if (is.isPage()) {
            // Removes one occurrence of each scene stylesheet that attachStylesheets added.
            for (String stylesheet : findSceneStylesheets(is)) {
                s.getStylesheets().remove(stylesheet);
            }
        }
        Parent p = instance.getRootObject();
        // Removes one occurrence of each root stylesheet that this template added.
        for (String stylesheet : findRootObjectStylesheets(is)) {
            p.getStylesheets().remove(stylesheet);
        }
    }

    private URL getResourceURL(InstanceService is, String relativeResourcePath) {
        return is.getResourceURL(is.getAbsoluteResourcePath(relativeResourcePath));
    }

    private String getDefaultResourceBase(InstanceService is) {
        // The absolute path of the fxml resource name, which the finders extend with a suffix.
        return is.getAbsoluteResourcePath(is.getResourceName(is.getFxml()));
    }

    private void checkFacetObjects(Context ctx) {
        // TODO: in the current model, facets must be linked to each other separately to control for duplication.
        //       perhaps the model should use trees of images and trees of links: the link tree would bind
        //       an image to another image or to an object by reference (i.e. mainImage="image" and binding="label")
        //       and then we would not have duplication of images and binding and there would be no need to check
        //       the facet objects (in theory).
        
        Collection<Facet> facets = ctx.getTemplateObjects(Facet.class);
        // Counts, per target object, how many facets bind as each class.
        Map<Object, Map<Class<?>, Integer>> bindAsCountMap = new HashMap<>(); 
        for (Facet f: facets) {
            // Passes o to isAssignableFrom and getClass below, so every facet is expected to be
            // linked to a target.
            Object o = ctx.getLinkedTarget(Object.class, f);
            Map<Class<?>, Integer> bindAsCounts = bindAsCountMap.get(o);
            if (bindAsCounts == null) {
                bindAsCounts = new HashMap<>();
                bindAsCountMap.put(o, bindAsCounts);
            }
            Class<?> resolveAsClass = f.getBindAsClass();
            int maxBindingCount = f.getBindCardinality();
            boolean ok = false;
            if (f.getBindToClass().isAssignableFrom(o.getClass())) {
                int c = 0;
                Integer ci = bindAsCounts.get(resolveAsClass);
                if (ci != null) {
                    c = ci + 1;
                } else {
                    c = 1;
                }
                // Going over the facet's cardinality fails the whole panel with
                // IllegalArgumentException.
                if (c <= maxBindingCount) {
                    bindAsCounts.put(resolveAsClass, c);
                    ok = true;
                }
            }
            if (!ok) {
                throw new IllegalArgumentException("invalid binding of '" + f.getClass().getSimpleName() + "' to '" + o.getClass().getSimpleName() + "'");
            }
        }
    }

    private final StringProperty stylesheetProperty = new SimpleStringProperty(this, "stylesheet");

    private class Listener extends AbstractTemplate<P>.Listener {

        private Listener() {
            super();
        }

    }

}

/*
 * Supplies a base for template objects, with JavaFX properties for fxml, bundle, globals and the
 * inherit-globals flag plus an observable parameters map. It also holds the parent context
 * captured by Listener.onLoad. Subclasses create child instances through newInstance, which only
 * works after that load event has stored the context.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

/**
 * An abstract template for subclassing.
 *
 */
public abstract class AbstractTemplate<T> implements TemplateObject {

    /** Instance listener that captures the loaded event and saves the context */
    protected abstract class Listener implements InstanceListener {

        /**
         * Subclasses extend this listener so the load event records the context that newInstance
         * and getContext later read.
         */
        @Override
        public void onLoad(Context context) {
            AbstractTemplate.this.context = context;
        }

    }

    /**
     * Each property is built with this template as its bean and a fixed name, so listeners can
     * tell which template property changed.
     */
    private final StringProperty fxmlProperty = new SimpleStringProperty(this, "fxml");

    public String getFxml() {
        return fxmlProperty.get();
    }

    public void setFxml(String value) {
        fxmlProperty.set(value);
    }

    public StringProperty fxmlProperty() {
        return fxmlProperty;
    }

    private final StringProperty bundleProperty = new SimpleStringProperty(this, "bundle");

    public String getBundle() {
        return bundleProperty.get();
    }

    public void setBundle(String value) {
        bundleProperty.set(value);
    }

    public StringProperty bundleProperty() {
        return bundleProperty;
    }

    private final StringProperty globalsProperty = new SimpleStringProperty(this, "globals");

    public String getGlobals() {
        return globalsProperty.get();
    }

    public void setGlobals(String value) {
        globalsProperty.set(value);
    }

    public StringProperty globalsProperty() {
        return globalsProperty;
    }

    /**
     * Parameters are held in a final observable map that callers change in place rather than
     * replace.
     */
    private final ObservableMap<String, Object> parameters = FXCollections.observableHashMap();

    public ObservableMap<String, Object> getParameters() {
        return parameters;
    }

    private final BooleanProperty disableInheritGlobalsProperty = new SimpleBooleanProperty(this, "disableInheritGlobals");

    public boolean isDisableInheritGlobals() {
        return disableInheritGlobalsProperty.get();
    }

    public void setDisableInheritGlobals(boolean value) {
        disableInheritGlobalsProperty.set(value);
    }

    public BooleanProperty disableInheritGlobalsProperty() {
        return disableInheritGlobalsProperty;
    }

    /**
     * The parent context; null until the onLoad event is fired
     */
    private Context context;

    // BEGIN: protected API

    /**
     * Creates a new instance of this template with the given map of template instance arguments.
     *
     * @param arguments the template instance argument map
     */
    protected InstanceController<T> newInstance(Map<String, Object> arguments) {
        // This throws NullPointerException if called before onLoad has set context.
        return context.newChildInstance(this, arguments);
    }

    /**
     * Returns null until the load event has fired.
     */
    protected Context getContext() {
        return context;
    }

}

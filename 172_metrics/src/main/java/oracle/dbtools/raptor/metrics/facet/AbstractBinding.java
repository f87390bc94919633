/*
 * Connects a source object and a named source property to this binding's target, but only once the
 * subclass can resolve the properties in the given context. The nested Listener drives this. On
 * open it binds if resolution succeeds and watches the source object and the inherited object
 * property, rebinding on any change. On close it stops watching and unbinds. The resolved flag
 * keeps bind and unbind paired so that neither runs twice in a row.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * Base class for object, property value bindings.
 *
 */
public abstract class AbstractBinding
    extends AbstractPropertyReflectionObject {

  /**
   * Base instance listener for appropriately connecting/disconnecting to source
   * object properties when a binding is opened/closed.
   */
  protected abstract class Listener implements InstanceListener {

    private InvalidationListener rebindListener;

    @Override
    public void onOpen(Context _context) {

      // The listener instance is kept so that onClose can remove exactly this one from both
      // properties.
      rebindListener = _observable -> rebind(_context);
      sourceObjectProperty().addListener(rebindListener);
      objectProperty().addListener(rebindListener);

      bindIf(_context);

    }

    @Override
    public void onClose(Context _context) {
      if (rebindListener != null) {
        sourceObjectProperty().removeListener(rebindListener);
        objectProperty().removeListener(rebindListener);
        rebindListener = null;
      }
      unbindIf();
    }

    private void rebind(Context _context) {

      // Unbinding first resets resolved, so bindIf retries resolution against the new object
      // instead of skipping.
      unbindIf();
      bindIf(_context);

    }

    private void bindIf(Context _context) {

      // Resolution is retried on each call until it succeeds; while it fails, bind is never
      // called.
      if (!resolved) {

        resolved = resolveProperties(_context);

        if (resolved) {
          AbstractBinding.this.bind();
        }

      }

    }

    private void unbindIf() {

      // resolved is cleared after unbinding, so the next bindIf resolves the properties again.
      if (resolved) {

        unbind();
        resolved = false;

      }

    }

  }

  private final ObjectProperty<Object> sourceObjectProperty =
      new SimpleObjectProperty<>();

  public Object getSourceObject() {
    return sourceObjectProperty.get();
  }

  public void setSourceObject(Object _sourceObject) {
    sourceObjectProperty.set(_sourceObject);
  }

  public ObjectProperty<Object> sourceObjectProperty() {
    return sourceObjectProperty;
  }

  private final StringProperty sourcePropertyProperty =
      new SimpleStringProperty();

  public String getSourceProperty() {
    return sourcePropertyProperty.get();
  }

  public void setSourceProperty(String _sourceProperty) {
    sourcePropertyProperty.set(_sourceProperty);
  }

  public StringProperty sourcePropertyProperty() {
    return sourcePropertyProperty;
  }

  /**
   * True exactly while bind has run without a matching unbind; only the Listener changes it.
   */
  private boolean resolved;

  /**
   * Returns whether the source object and source property could be resolved in the context; bind
   * runs only after this returns true.
   */
  protected abstract boolean resolveProperties(Context _context);

  protected abstract void bind();

  protected abstract void unbind();

}

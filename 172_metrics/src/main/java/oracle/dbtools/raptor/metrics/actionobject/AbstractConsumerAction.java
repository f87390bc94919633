/*
 * Base for actions that work on a source object held in an observable property. get hands the
 * current source to onInvokeAction, and returns false without calling it when no source is set.
 * Once opened, the nested Listener reports each source change to the subclass as an unset of the
 * old value followed by a set of the new one.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public abstract class AbstractConsumerAction<T> implements Action {
  protected abstract class Listener implements InstanceListener {

    @Override
    public void onOpen(Context context) {
      // The current source is replayed first, so a source assigned before opening still reaches
      // onSetSource.
      onResetSource(null, sourceProperty.get());
      sourceProperty.addListener((value, oldSource, newSource) -> {
        onResetSource(oldSource, newSource);
      });
    }

  }

  private final ObjectProperty<T> sourceProperty = new SimpleObjectProperty<>();

  public T getSource() {
    return sourceProperty.get();
  }

  public void setSource(T source) {
    sourceProperty.set(source);
  }

  public ObjectProperty<T> sourceProperty() {
    return sourceProperty;
  }

  protected AbstractConsumerAction() {
  }

  @Override
  public Boolean get() {
    boolean success = false;

    T source = getSource();
    if (source != null) {
      success = onInvokeAction(source);
    }

    return success;
  }

  protected abstract boolean onInvokeAction(T source);

  protected void onSetSource(T source) {
  }

  protected void onUnsetSource(T source) {
  }

  /**
   * Nulls are skipped on either side: changing A to null calls only onUnsetSource(A).
   */
  private void onResetSource(T oldSource, T newSource) {
    if (oldSource != null) {
      onUnsetSource(oldSource);
    }

    if (newSource != null) {
      onSetSource(newSource);
    }
  }

}

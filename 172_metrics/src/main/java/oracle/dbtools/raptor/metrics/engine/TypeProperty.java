package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Base class for {@link EngineObjectProperty}s which expose their value as
 * objects based on a scalar type.
 *
 * <h2>Persistence</h2>
 *
 * <p>
 * <code>TypeProperty</code>s are always looked up using the property name and
 * type of the object when being initialized to see if a persisted value
 * exists.
 *
 */
public abstract class TypeProperty<T> extends EngineObjectProperty<T> {

  private final MetaProperty<T> meta;

  protected TypeProperty(MetaProperty<T> meta) {
    this.meta = meta;
  }

  protected TypeProperty(TypeProperty<T> property) {
    this.meta = property.meta;
  }

  @Override
  public MetaProperty<T> getMeta() {
    return meta;
  }

  @Override
  T getDefaultValue() {
    return meta.getHardDefault();
  }

  @Override
  EngineObjectProperty<T>.ValueHolder createInitialValue() {

    boolean usePersistedValue = false;

    // A persisted value is used only when the store has one and it passes validation; otherwise
    // the hard default applies.
    Object value = getContext().getPropertyStore().get(getMeta().getType(), getId(), getMeta().getName(), null);

    if (value != null) {

      try {
        meta.validate((T) value);
        usePersistedValue = true;
      } catch (IllegalArgumentException iae) {
        getContext().getLogger().log(Level.WARNING, "persisted property value cannot be validated"); //$NON-NLS-1$
      }

    }

    EngineObjectProperty<T>.ValueHolder valueHolder;

    // The boolean passed to the holder records whether the value came from the store.
    if (usePersistedValue) {

      valueHolder = new ValueHolder(new SimpleObjectProperty<T>((T) value), true);

    } else {

      valueHolder = new ValueHolder(new SimpleObjectProperty<T>(getDefaultValue()), false);

    }

    return valueHolder;
  }

}

/*
 * Base class for console views of engine objects, built from change events. onAdd records the
 * object's focus id and wraps each property value in a ViewPropertyImpl, keeping the engine's
 * order. onUpdate then refreshes those wrappers by position. Each wrapper holds the value, its
 * overridden flag, and a string binding formatted by the property's MetaProperty. The path is a
 * binding derived from the id, so it follows the id. Subclasses extend onAdd and onUpdate and call
 * super first.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.MetaProperty;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class ViewObject<A extends EngineObjectChange> {
	
	public List<? extends ViewProperty<?>> getProperties() {
		return properties;
	}
	
	@Override
	public String toString() {
		return DXIds.getPath(idProperty.get());
	}
	
	public URI getId() {
		return idProperty.get();
	}
	
	public ObservableObjectValue<URI> idProperty() {
		return idProperty;
	}
	
	public String getPath() {
		return pathProperty.get();
	}
	
	public ObservableStringValue pathProperty() {
		return pathProperty;
	}
	
	/**
	 * Supplied to onAdd so a view can resolve other already-known views by class and id, as
	 * SourceView does for its source type.
	 */
	abstract static class Context {
		
		abstract <V extends ViewObject<? extends EngineObjectChange>> V lookupObject(Class<V> viewClass, URI id);
	}
	
	class ViewPropertyImpl<T> implements ViewProperty<T> {

		private final MetaProperty<T> meta;
		private final ObjectProperty<T> valueProperty;
		private final StringBinding asStringBinding;
		private final BooleanProperty overriddenProperty;
		
		ViewPropertyImpl(PropertyValue<T> propertyValue) {
			
			this.meta = propertyValue.getMeta();
			overriddenProperty = new SimpleBooleanProperty(propertyValue.isOverridden());
			valueProperty = new SimpleObjectProperty<>(propertyValue.getValue());
			// The text is recomputed through meta.toString whenever the value property changes, so
			// asString stays current after updateFrom.
			asStringBinding = Bindings.createStringBinding(
					() -> meta.toString(valueProperty.get()), valueProperty);
		}
		
		@Override
		public MetaProperty<T> getMeta() {
			return meta;
		}

		@Override
		public T get() {
			return valueProperty.get();
		}
		
		@Override
		public ObservableObjectValue<T> getObservable() {
			return valueProperty;
		}
		
		@Override
		public ObservableStringValue asString() {
			return asStringBinding;
		}
		
		@Override
		public boolean isOverridden() {
			return overriddenProperty.get();
		}
		
		@Override
		public ObservableBooleanValue overriddenProperty() {
			return overriddenProperty;
		}
		
		/**
		 * The wrapper is kept and mutated in place, so bindings taken from it earlier stay
		 * attached and see the new value.
		 */
		void updateFrom(PropertyValue<T> propertyValue) {
			valueProperty.set(propertyValue.getValue());
			overriddenProperty.set(propertyValue.isOverridden());
		}
	}
	
	private final List<ViewPropertyImpl<?>> properties = new ArrayList<>();
	private final ObjectProperty<URI> idProperty = new SimpleObjectProperty<>(this, "id");
	private final StringBinding pathProperty =
			Bindings.createStringBinding(() -> DXIds.getPath(idProperty.get()), idProperty);
	
	ViewObject() { }
	
	void onAdd(Context context, A change) {
	
		idProperty.set(change.getFocusId());

		// Each call appends, so onAdd is meant to run once per object. A second call would
		// duplicate every property.
		for(PropertyValue<?> propertyValue : change.getPropertyValues()) {
			properties.add(new ViewPropertyImpl<>(propertyValue));
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void onUpdate(A change) {
		
		// Matching is by position. The update must list the values in the same order as the add,
		// with at least as many entries, or the wrong wrapper is updated or get throws
		// IndexOutOfBoundsException.
		List<PropertyValue<?>> values = change.getPropertyValues();
		
		for(int i = 0; i < properties.size(); i++) {
			PropertyValue<?> value = values.get(i);
			((ViewPropertyImpl) properties.get(i)).updateFrom(value);
		}		
	}
	
	void onRemove() { }
}

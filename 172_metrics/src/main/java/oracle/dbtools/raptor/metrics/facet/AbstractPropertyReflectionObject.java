/*
 * Resolves JavaFX observables on an arbitrary object by reflection and binds collection contents
 * between them. The target object and a property name are kept as JavaFX properties.
 * resolveObservable calls a "<name>Property()" method, and resolveObservableCollection calls a
 * bean-style "get<Name>()" getter. When the name is null, both fall back to a VarDataObject: the
 * first returns its value property, the second the value that property holds.
 * compatibleCollections confirms that two observables are the same collection kind before
 * bindCompatibleCollections links their contents.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;

import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.VarDataObject;

public abstract class AbstractPropertyReflectionObject implements Decorator {
	/**
	 * The object and the property name are JavaFX properties, so they can be set or bound like any
	 * other bean property.
	 */
	private final ObjectProperty<Object> objectProperty = new SimpleObjectProperty<>();

	public Object getObject() {
		return objectProperty.get();
	}

	public void setObject(Object object) {
		objectProperty.set(object);
	}

	public ObjectProperty<Object> objectProperty() {
		return objectProperty;
	}

	private final StringProperty propertyProperty = new SimpleStringProperty();

	public String getProperty() {
		return propertyProperty.get();
	}

	public void setProperty(String property) {
		propertyProperty.set(property);
	}

	public StringProperty propertyProperty() {
		return propertyProperty;
	}

	@Override
	public Class<?> getBindToClass() {
		return Object.class;
	}

	@Override
	public Class<? extends Facet> getBindAsClass() {
		return AbstractPropertyReflectionObject.class;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Observable> T resolveObservable(Object object, String property) {
		Observable observable = null;
		if (object != null) {
			if (property == null) {
				if (object instanceof VarDataObject) {
					VarDataObject varDataObject = (VarDataObject) object;
					observable = (Observable) varDataObject.valueProperty();
				}
			} else {
				try {
					String getterName = property + "Property";
					// getMethod finds public methods only, inherited ones included; a method that
					// returns null passes null through.
					observable = (Observable) object.getClass().getMethod(getterName).invoke(object);
				} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
						| SecurityException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
							"unable to resolve property '" + property + "' on '" + object.getClass().getSimpleName()
									+ "'",
							e);
				}
			}
		}
		return (T) observable;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Observable> T resolveObservableCollection(Object object, String property) {
		Observable observable = null;
		if (property == null) {
			if (object instanceof VarDataObject) {
				VarDataObject varDataObject = (VarDataObject) object;
				Property<Object> valueProperty = varDataObject.valueProperty();
				if (valueProperty != null) {
					observable = (Observable) valueProperty.getValue();
				}
			}
		} else if (object != null) {
			try {
				String getterName = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
				observable = (Observable) object.getClass().getMethod(getterName).invoke(object);
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
					| SecurityException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
						"unable to resolve property '" + property + ",", e);
			}
		}
		return (T) observable;
	}

	/**
	 * True only when both observables are non-null and are the same kind: both List, both Set or
	 * both Map. For example, a List paired with a Set gives false.
	 */
	protected boolean compatibleCollections(Observable observable, Observable observable2) {
		if (observable == null || observable2 == null) {
			return false;
		}
		if (observable instanceof List && observable2 instanceof List) {
			return true;
		}
		if (observable instanceof Set && observable2 instanceof Set) {
			return true;
		}
		if (observable instanceof Map && observable2 instanceof Map) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	protected void bindCompatibleCollections(boolean bidirectional, Observable observable, Observable observable2) {
		if (observable instanceof List) {
			if (bidirectional) {
				Bindings.bindContentBidirectional((ObservableList<Object>) observable,
						(ObservableList<Object>) observable2);
			} else {
				Bindings.bindContent((List<Object>) observable, (ObservableList<Object>) observable2);
			}
		}
		if (observable instanceof Set) {
			if (bidirectional) {
				Bindings.bindContentBidirectional((ObservableSet<Object>) observable,
						(ObservableSet<Object>) observable2);
			} else {
				Bindings.bindContent((Set<Object>) observable, (ObservableSet<Object>) observable2);
			}
		}
		if (observable instanceof Map) {
			if (bidirectional) {
				Bindings.bindContentBidirectional((ObservableMap<Object, Object>) observable,
						(ObservableMap<Object, Object>) observable2);
			} else {
				Bindings.bindContent((Map<Object, Object>) observable, (ObservableMap<Object, Object>) observable2);
			}
		}
	}
}

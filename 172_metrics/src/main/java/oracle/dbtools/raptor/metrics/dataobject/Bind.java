/*
 * Pairs a source variable with a target name, each held in a JavaFX property so either can be
 * observed or bound. The static setBind methods on the variable classes take instances of it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Bind<V extends AnyVar> {

	/**
	 * Empty until setSource is called; get returns null until then.
	 */
	private final ObjectProperty<V> sourceProperty = new SimpleObjectProperty<V>();
	/**
	 * Holds only a name string, not a reference to the target object.
	 */
	private final StringProperty targetProperty = new SimpleStringProperty();
	
	public V getSource() {
		return sourceProperty.get();
	}
	
	public void setSource(V source) {
		sourceProperty.set(source);
	}
	
	public ObjectProperty<V> sourceProperty() {
		return sourceProperty;
	}
	
	public String getTarget() {
		return targetProperty.get();
	}
	
	public void setTarget(String target) {
		targetProperty.set(target);
	}
	
	public StringProperty targetProperty() {
		return targetProperty;
	}
}

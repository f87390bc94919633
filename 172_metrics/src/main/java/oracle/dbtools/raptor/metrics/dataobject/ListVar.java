/*
 * Holds an observable list in a property and is registered through addListBind rather than the
 * atomic helper the scalar variables use. It has no setter or typed property accessor, so only
 * getProperty gives access to replace the list.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ListVar extends AnyVar {

	public static void setBind(Object object, Bind<ListVar> bind) {
		addListBind(object, bind);
	}

	/**
	 * Starts with an empty observable list, so getValue is non-null until the property is replaced
	 * through getProperty.
	 */
	private final ObjectProperty<ObservableList> valueProperty = new SimpleObjectProperty<ObservableList>(
			FXCollections.observableArrayList());

	public ObservableList getValue() {
		return valueProperty.get();
	}

	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}
}

/*
 * Holds a settable observable list in a ListProperty that starts by wrapping an empty array-backed
 * list.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.VarGenericListDataObject;

/**
 *
 * <P>
 * VarGenericList is a VarGenericListDataObject
 */
@SuppressWarnings("exports")
public class VarGenericList<E> extends AbstractVarDataObject<ObservableList<E>> implements VarGenericListDataObject<E> {
	public VarGenericList() { init(); }
	
	private final ListProperty<E> valueProperty;
	
	{
		valueProperty = new SimpleListProperty<E>(FXCollections.observableArrayList());
	}

    @Override
    public void setValue(ObservableList<E> list) {
    	// Replaces the wrapped list rather than copying its elements, so the property then reports
    	// the new list's contents and any later changes made to it.
    	valueProperty.set(list);
    }
    
    @Override
    public ObservableList<E> getValue() {
    	return valueProperty.get();
    }

    @Override
    public ListProperty<E> valueProperty() {
    	return valueProperty;
    }
}

/*
 * Writable list data object whose ObservableList value sits in a JavaFX ListProperty and is
 * replaceable through setValue.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ListProperty;
import javafx.collections.ObservableList;

public interface VarGenericListDataObject<E> extends VarDataObject<ObservableList<E>>, GenericListDataObject<E>
{
    public ListProperty<E> valueProperty();

    public void setValue(ObservableList<E> value);
}

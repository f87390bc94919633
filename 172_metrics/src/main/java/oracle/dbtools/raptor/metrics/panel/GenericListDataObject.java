package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.ListExpression;
import javafx.collections.ObservableList;

/**
 * Data object whose value is an observable list, exposed as a ListExpression.
 */
public interface GenericListDataObject<E> extends DataObject<ObservableList<E>> {

    // TODO: do we actually need getValue()?
    ObservableList<E> getValue();

    // TODO: rename to "value", and value to "getStaticValue"
    @Override
    ListExpression<E> valueProperty();

}

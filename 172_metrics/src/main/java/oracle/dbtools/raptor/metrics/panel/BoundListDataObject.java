package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * An list data object source that fetches the contents of a data exchange item using URI data.
 *
 */
public interface BoundListDataObject extends BoundDataObject<ObservableList<DXRow>>, GenericListDataObject<DXRow> {

    /**
     * Indicates whether there is an active update transaction.
     *
     * @return true if there is an active update transaction; false otherwise
     */
    boolean isUpdating();

    /**
     * Returns a expression indicating whether there is an active update transaction.
     *
     * @return a boolean expression indicating whether there is an active update transaction; never null
     */
    BooleanExpression updatingProperty();

}

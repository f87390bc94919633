package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * An map data object source that fetches the contents of a data exchange item using URI data.
 *
 */
public interface BoundMapDataObject extends BoundDataObject<ObservableMap<DXKey, DXRow>>, GenericMapDataObject<DXKey, DXRow> {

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

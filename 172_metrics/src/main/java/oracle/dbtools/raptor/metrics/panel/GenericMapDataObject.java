package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.MapExpression;
import javafx.collections.ObservableMap;

/**
 * Data object whose value is an observable map, exposed as a MapExpression.
 */
public interface GenericMapDataObject<K, V> extends DataObject<ObservableMap<K, V>> {

    // TODO: do we actually need getValue()?
    ObservableMap<K, V> getValue();

    // TODO: rename to "value", and value to "getStaticValue"
    @Override
    MapExpression<K, V> valueProperty();

}

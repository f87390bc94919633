package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.LongExpression;

/**
 * A bound data object with an integer value.
 *
 */
public interface BoundIntegerDataObject extends BoundNumberDataObject, IntegerDataObject {

    /**
     * Returns the integer value property.
     *
     * @return the integer value property; never null
     */
    @Override
    LongExpression valueProperty();

}

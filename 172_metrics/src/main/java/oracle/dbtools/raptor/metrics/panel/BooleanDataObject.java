package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;

/**
 * A optionally-connected observable boolean data object.
 *
 */
public interface BooleanDataObject extends DataObject<Boolean> {

    /**
     * Returns the current value.
     *
     * @return the current value; may be null
     */
    Boolean getValue();

    /**
     * Returns the true/false value property.
     *
     * @return the property; never null
     */
    @Override
    BooleanExpression valueProperty();

}

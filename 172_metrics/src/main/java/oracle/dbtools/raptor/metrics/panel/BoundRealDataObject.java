package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.DoubleExpression;

/**
 * A bound data object with a real value.
 *
 */
public interface BoundRealDataObject extends BoundNumberDataObject, RealDataObject {

    /**
     * Returns the real value property.
     *
     * @return the real number value property; never null
     */
    @Override
    DoubleExpression valueProperty();

}

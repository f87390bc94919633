/*
 * Narrows a numeric data object to Double values and a DoubleExpression property.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.DoubleExpression;

public interface RealDataObject extends NumberDataObject {

    Double getValue();

    @Override
    DoubleExpression valueProperty();

}

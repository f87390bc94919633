/*
 * Narrows a numeric data object to Long values and a LongExpression property.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.LongExpression;

public interface IntegerDataObject extends NumberDataObject {

    Long getValue();

    @Override
    LongExpression valueProperty();

}

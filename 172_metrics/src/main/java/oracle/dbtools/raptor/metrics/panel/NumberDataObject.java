/*
 * Data object holding a Number, exposed through a NumberExpression property.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.NumberExpression;

public interface NumberDataObject extends DataObject<Number> {

    @Override
    NumberExpression valueProperty();

}

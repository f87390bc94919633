/*
 * Data object holding a String, exposed through a StringExpression property.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.StringExpression;

public interface StringDataObject extends DataObject<String> {

    String getValue();

    @Override
    StringExpression valueProperty();

}

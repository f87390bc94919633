/*
 * Extends DataObject with one accessor for an observable boolean named updating.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;

public interface StructuredDataObject extends DataObject
{
    public BooleanExpression getUpdating();
}

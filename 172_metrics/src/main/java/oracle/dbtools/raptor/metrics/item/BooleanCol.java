/*
 * Describes a table column of boolean values, making a TableValue from its name, mapping and a new
 * BooleanType.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.BooleanType;

public class BooleanCol extends Column {

    @Override
    public TableValue createTypeObject(ClassLoader itemsClassLoader) {
        return new TableValue(itemsClassLoader, getName(), getMapTo(), new BooleanType());
    }
    
}

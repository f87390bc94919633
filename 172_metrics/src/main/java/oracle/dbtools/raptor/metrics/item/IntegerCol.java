/*
 * Describes a table column of integer values, making a TableValue from its name, mapping and a new
 * IntegerType.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.IntegerType;

public class IntegerCol extends Column {

    @Override
    public TableValue createTypeObject(ClassLoader itemsClassLoader) {
        return new TableValue(itemsClassLoader, getName(), getMapTo(), new IntegerType());
    }
    
}

/*
 * Describes a table column of string values, making a TableValue from its name, mapping and a new
 * StringType.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.StringType;

public class StringCol extends Column {
    
    @Override
    public TableValue createTypeObject(ClassLoader itemsClassLoader) {
        return new TableValue(itemsClassLoader, getName(), getMapTo(), new StringType());
    }
    
}

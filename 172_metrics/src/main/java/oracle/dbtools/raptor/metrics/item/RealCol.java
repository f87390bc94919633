/*
 * Describes a table column of real numbers, making a TableValue from its name, mapping and a new
 * RealType.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.RealType;

public class RealCol extends Column {

    @Override
    public TableValue createTypeObject(ClassLoader itemsClassLoader) {
        return new TableValue(itemsClassLoader, getName(), getMapTo(), new RealType());
    }
    
}

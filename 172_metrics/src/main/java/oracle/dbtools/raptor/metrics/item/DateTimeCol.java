/*
 * Describes a table column of date-time values, making a TableValue from its name, mapping and a
 * new DateTimeType.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.DateTimeType;

public class DateTimeCol extends Column {

    @Override
    public TableValue createTypeObject(ClassLoader itemsClassLoader) {
        return new TableValue(itemsClassLoader, getName(), getMapTo(), new DateTimeType());
    }
    
}

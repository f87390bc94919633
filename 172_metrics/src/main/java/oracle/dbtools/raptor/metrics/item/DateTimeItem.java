/*
 * Provides access to an item with a date-time value, building a DateTimeItemType for the given job
 * type and initializing it through AbstractItem's shared setup.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.JobType;

public class DateTimeItem extends AbstractItem<DateTimeItemType> {

    @Override
    public DateTimeItemType createTypeObject(ClassLoader itemsClassLoader, JobType jobType) {
        DateTimeItemType item = new DateTimeItemType(jobType);
        initializeTypeObject(itemsClassLoader, item);
        return item;
    }
}

package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * An implementation based on {@link AbstractItem}, which provides access to an item that has a 
 * numeric value. If the value changes then the change will be provided to any registered metrics 
 * change listener via the dispatch mechanism.
 * 
 */
public class IntegerItem extends AbstractItem<IntegerItemType> {

    /**
     * Builds a new type object per call; integer values are held as Long by the instances.
     */
    @Override
    public IntegerItemType createTypeObject(ClassLoader itemsClassLoader, JobType jobType) {
        IntegerItemType item = new IntegerItemType(jobType);
        // Must run before the item is returned so the type carries this item's configured
        // settings.
        initializeTypeObject(itemsClassLoader, item);
        return item;
    }
}

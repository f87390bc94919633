package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * An implementation based on {@link AbstractItem}, which provides access to an item that has a 
 * numeric value. If the value changes then the change will be provided to any registered metrics 
 * change listener via the dispatch mechanism.
 * 
 */
public class RealItem extends AbstractItem<RealItemType> {

    /**
     * Builds a new type object per call; real values are held as Double by the instances.
     */
    @Override
    public RealItemType createTypeObject(ClassLoader itemsClassLoader, JobType jobType) {
        RealItemType item = new RealItemType(jobType);
        // Must run before the item is returned so the type carries this item's configured
        // settings.
        initializeTypeObject(itemsClassLoader, item);
        return item;
    }
}

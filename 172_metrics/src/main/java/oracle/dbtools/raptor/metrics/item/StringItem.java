package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * An implementation based on {@link AbstractItem}, which provides access to an item that has a 
 * string value. If the value changes then the change will be provided to any registered metrics 
 * change listener via the dispatch mechanism.
 * 
 */
public class StringItem extends AbstractItem<StringItemType> {

    /**
     * Builds a new type object per call and applies the shared item settings before returning it.
     */
    @Override
    public StringItemType createTypeObject(ClassLoader itemsClassLoader, JobType jobType) {
        StringItemType item = new StringItemType(jobType);
        // Must run before the item is returned so the type carries this item's configured
        // settings.
        initializeTypeObject(itemsClassLoader, item);
        return item;
    }
    
}

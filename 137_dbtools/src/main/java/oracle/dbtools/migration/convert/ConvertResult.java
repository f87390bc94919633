package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;

/**
 * What a platform's converter made of an object: the object itself (saved again when changed) and
 * the new objects derived from it, which are saved as its derivatives and, where the order is
 * kept, placed in the generation order.
 */
public interface ConvertResult {
    PersistableObject getOriginal();

    /** The derived objects; null when there are none. */
    PersistableObject[] getDerivedObjects();

    boolean maintainOrder();
}

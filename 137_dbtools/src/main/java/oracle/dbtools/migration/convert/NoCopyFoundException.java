package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;

/** The converted model holds no copy of a captured object: the object's table, and the object. */
public class NoCopyFoundException extends Exception {
    public NoCopyFoundException(String table, PersistableObject original) {
        super("No copy of " + table + " " + original.getKey() + " (" + original.getObjectName() + ") in the converted model");
    }
}

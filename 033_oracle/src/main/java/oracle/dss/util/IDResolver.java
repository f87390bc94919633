package oracle.dss.util;

/**
 * Maps the IDs that a persisted object depends on, while it is written or read. Handed in by the
 * caller through the XML context's scope under "PersistableIDResolver".
 */
public interface IDResolver
{
    /**
     * Records an ID that the object being written depends on.
     */
    void setDependentID(String id);

    /**
     * Returns the ID to use in place of the one read, or "invalid id" when it no longer resolves.
     */
    String getDependentID(String id);
}

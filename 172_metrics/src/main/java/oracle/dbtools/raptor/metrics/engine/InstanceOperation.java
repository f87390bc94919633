package oracle.dbtools.raptor.metrics.engine;

/**
 * Provides an operation that can be performed on an entity.
 */
public abstract class InstanceOperation {
    private final String name;

    /**
     * Constructs an instance operation with the specified name.
     *
     * @param name operation name
     */
    protected InstanceOperation(final String name) {
        this.name = name;
    }

    /**
     * Gets the name for the operation.
     *
     * @return name of operation
     */
    public String getName() {
        return name;
    }

    /**
     * Invokes the operation on the entity.
     *
     * @param entity the entity
     */
    protected abstract void invoke(Object... entity);
}

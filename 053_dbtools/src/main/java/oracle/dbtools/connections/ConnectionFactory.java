package oracle.dbtools.connections;

import java.util.Map;

import javax.naming.Reference;

/**
 * This is the interface for the 'factory' object that we need to offer to
 * the {@link Storage} class to support a connection.
 *
 */
public interface ConnectionFactory<T> {
    /**
     * @returns a string indicating the type of connection that the factory
     *          supports.
     */
    public String getConnectionType();

    /**
     * @returns the Class of the object to be produced (by
     *          {@link #createObject(String, Reference, Map)}).
     */
    public Class<T> getConnectionClass();

    /**
     * Returns the object created from the given data
     *
     * @param name
     *            The name of the object to create
     * @param data
     *            The data used to create the object
     * @param env
     *            The environment for the object
     * @return The new object.
     *
     * @throws StorageException
     *             If the object could not be created from the given data
     */
    public T createObject(String name, Reference data, Map<String, ?> env) throws StorageException;
}

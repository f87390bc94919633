package oracle.dbtools.connections;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.StorageManager.ChangeProcessor;
import oracle.dbtools.connections.StorageManager.ChangeProcessor.Change;
import oracle.dbtools.util.Logger;

/**
 * Storage handle to get access to the data for a specific type. This data
 * is stored stored using the {@link StorageManager} object.
 * <p>
 * The {@link StorageManager} gives access to the json data store
 * </p>
 * <p>
 * First create a storage
 *
 * <pre>
 * Storage&lt;T&gt; s = Storage.createStorage(myType, storageMgr);
 * </pre>
 *
 * Then add your connection
 *
 * <pre>
 * s.addConnection(name, ref);
 * </pre>
 *
 * Then to read it back
 *
 * <pre>
 * T myconn = s.getConnection(name, myfactory);
 * </pre>
 * 
 *
 * 
 */
public class Storage<T> {

    // The storage type for this object
    private final String mType;
    // The storage data
    private final ArrayNode mData;
    // The environment for the connections
    private final Map<String, Object> mEnv;
    // The change processor to handle any updates to the data
    private final ChangeProcessor mChangeProcessor;

    /**
     * Create a storage for the type of connection
     *
     * @param type
     *            The type of connection that this storage is for.
     * @param storageMgr
     *            The storage manager
     * @return The storage
     */
    static <T> Storage<T> createStorage(String type, StorageManager storageMgr) {
        return new Storage<>(type, storageMgr.getStorageData(type), storageMgr.getChangeProcessor(), storageMgr.getEnv());
    }

    /**
     * Create the storage
     *
     * @param type
     *            The storage type
     * @param data
     *            The storage data
     * @param cp
     *            Change processor handle updates
     * @param env
     *            The environment for the storage. This is used when creating
     *            new connections.
     */
    Storage(String type, ArrayNode data, ChangeProcessor cp, Map<String, Object> env) {
        mType = type;
        mData = data;
        mEnv = env;
        mChangeProcessor = cp;
    }

    /**
     * Get the type for this storage object.
     *
     * @return The type
     */
    public String getType() {
        return mType;
    }

    /**
     * Get a list of connection names supplied by this storage object
     * 
     * @return List of names
     */
    public String[] listConnections() {
        // Sized for every entry, including entries of other types or without a text name; trimmed
        // below once the real count is known.
        String[] names = new String[mData.size()];
        int count = 0;
        for (JsonNode conn : mData) {

            // Entries that are not objects, or whose type or name is missing or not text, are
            // skipped.
            if (conn != null && conn.isObject()) {
                JsonNode typeNode = conn.get("type");
                if (valueMatches(typeNode, mType)) {
                    String name = getValue(conn.get("name"));
                    if (name != null) {
                        names[count++] = name;
                    }
                }
            }
        }
        // Copies only the filled slots, e.g. 5 entries of which 3 match gives an array of length
        // 3.
        if (count < names.length) {
            String[] tmp = names;
            names = new String[count];
            System.arraycopy(tmp, 0, names, 0, count);
        }

        return names;
    }

    /**
     * Create a connection object to the named connection
     *
     * @param name
     *            The name of the connection
     * @param factory
     *            The factory used to create the connection.
     *
     * @return The created connection or a null if the named connection could
     *         not be found
     * 
     * @throws StorageException
     *             The connection could not be created, see the causing
     *             exception.
     */
    public T getConnection(String name, ConnectionFactory<T> factory) throws StorageException {
        ObjectNode data = findConnectionEntry(name);
        // Null both when no entry matches and when the entry has no usable "info" object.
        return data != null ? createConnection(name, factory, data.get("info")) : null;

    }

    /**
     * Actual method that creates and returns the named connection
     * 
     * @param name
     *            The connection name
     * @param factory
     *            The connection factory
     * @param data
     *            The data to use to create the connection
     * @return The created connection
     */
    private T createConnection(String name, ConnectionFactory<T> factory, JsonNode data) throws StorageException {
        // Null is also returned when "info" is missing or not an object. When the factory
        // throws, that exception is logged here and passed on.
        T result = null;
        if (data != null && data.isObject()) {
            try {
                // The reference records the factory's product class and the factory's own class
                // name.
                Reference ref = convertFromJson(factory.getConnectionClass().getName(), factory.getClass().getName(),
                        (ObjectNode) data);
                result = factory.createObject(name, ref, mEnv);
            } catch (StorageException e) {
                Logger.severe(Storage.class, e);
                throw e;
            }
        }
        return result;
    }

    /**
     * Find the connection entry with the given name
     *
     * @param name
     *            The name of the connection entry
     * @return The connection entry, if found, or null if not
     */
    private ObjectNode findConnectionEntry(String name) {
        ObjectNode entry = null;
        // Scans every entry, so if a name were duplicated the last match is returned.
        for (JsonNode conn : mData) {
            if (conn != null && conn.isObject() && valueMatches(conn.get("type"), mType)
                    && valueMatches(conn.get("name"), name)) {
                // Continue in case there is a duplicate, currently duplicates
                // shouldn't happen
                entry = (ObjectNode) conn;
            }
        }

        return entry;

    }

    /**
     * Add the connection with the given name
     *
     * @param name
     *            The name of the connection
     * @param connectionData
     *            The connection data
     * 
     * @throws StorageException
     *             The connection could not be created, see the causing
     *             exception.
     */
    public void addConnection(String name, Referenceable connectionData) throws StorageException {
        // Names are unique only within this storage type; the same name may exist under another
        // type in the same array.
        if (findConnectionEntry(name) != null) {
            throw new NameExistsException(name, mType);
        }
        addConnectionImpl(name, connectionData);
    }

    /**
     * Actual add the connection
     *
     * @param name
     *            The connection's name
     * @param connectionData
     *            The connection data
     * 
     * @throws StorageException
     *             The connection could not be added, see the causing exception
     */
    private void addConnectionImpl(String name, Referenceable connectionData) throws StorageException {
        // Entry layout is name, type, and an "info" object holding the reference's string
        // addresses.
        JsonNode data = convertToJson(connectionData);
        ObjectNode conn = mData.addObject();
        conn.put("name", name);
        conn.put("type", mType);
        conn.set("info", data);
        // Each mutation notifies the change processor once, after the data has changed.
        mChangeProcessor.processChange(Change.ADD);
    }

    /**
     * Remove the named connection
     * 
     * @param name
     *            The name of the connection to remove
     * @return true if the connection was removed
     * 
     * @throws StorageException
     *             See the causing exception
     */
    public boolean removeConnection(String name) throws StorageException {
        boolean removed = false;
        // Unlike findConnectionEntry, this stops at the first match, so only one entry is removed.
        Iterator<JsonNode> iter = mData.elements();
        while (iter.hasNext()) {
            JsonNode conn = iter.next();
            if (conn != null && conn.isObject() && valueMatches(conn.get("type"), mType)
                    && valueMatches(conn.get("name"), name)) {
                iter.remove();
                removed = true;
                break;
            }
        }

        // REMOVE is reported only when an entry was actually removed.
        if (removed) {
            mChangeProcessor.processChange(Change.REMOVE);
        }
        return removed;
    }

    /**
     * Update the connection with the data. If the connection does not exist it
     * is added.
     *
     * @param name
     *            The name of the connection to update
     * @param connectionData
     *            The connection data.
     * 
     * @throws StorageException
     *             See the causing exception
     */
    public void updateConnection(String name, Referenceable connectionData) throws StorageException {
        ObjectNode conn = findConnectionEntry(name);

        // A missing entry is added instead, and that path reports ADD rather than UPDATE.
        if (conn == null) {
            addConnectionImpl(name, connectionData);
        } else {
            JsonNode data = convertToJson(connectionData);
            conn.set("info", data);
            mChangeProcessor.processChange(Change.UPDATE);

        }
    }

    /**
     * Update the connection
     *
     * @param oldName
     *            The old name of the connection to update
     * @param newName
     *            The new name of the connection to update
     * @param connectionData
     *            The connection data. If the old connection does not exist the
     *            object is added
     * @throws StorageException
     *             See the cause exception
     */
    public void updateConnection(String oldName, String newName, Referenceable connectionData) throws StorageException {
        ObjectNode conn = findConnectionEntry(oldName);

        // When oldName is absent, the data is added under newName.
        if (conn == null) {
            addConnectionImpl(newName, connectionData);
        } else {
            // The clash check runs before any field is touched, so on NameExistsException the
            // entry is unchanged. Passing the same value as oldName and newName finds the entry
            // itself and throws.
            if (findConnectionEntry(newName) != null) {
                throw new NameExistsException(newName, mType);
            }

            JsonNode data = convertToJson(connectionData);
            conn.put("name", newName);
            conn.set("info", data);
            mChangeProcessor.processChange(Change.UPDATE);

        }

    }

    /**
     * Rename the connection
     * 
     * @param oldName
     *            The old name of the connection
     * @param newName
     *            The new name of the connection
     * @throws StorageException
     *             The connection could not be renamed, see the cause exception
     */
    public void renameConnection(String oldName, String newName) throws StorageException {
        ObjectNode conn = findConnectionEntry(oldName);
        // An unknown oldName is a no-op: no exception and no change is reported.
        if (conn != null) {
            if (findConnectionEntry(newName) != null) {
                throw new NameExistsException(newName, mType);
            }

            conn.set("name", conn.textNode(newName));
            mChangeProcessor.processChange(Change.UPDATE);
        }
    }

    /**
     * Check the value on the node matches the test value
     *
     * @param node
     *            The node to get the value from
     * @param value
     *            The value to test again
     * @return true if they match
     */
    private boolean valueMatches(JsonNode node, String value) {
        // A missing or non-text node is compared as null.
        return ModelUtil.areEqual(getValue(node), value);
    }

    /**
     * Get the string value from the JsonNode if it can be determined
     *
     * @param node
     *            The node to get the string from
     * @return the value on the node as text or null if it can't be determined
     */
    private String getValue(JsonNode node) {
        // Numeric or boolean nodes give null, not their text.
        return node != null && node.isTextual() ? node.asText() : null;
    }

    /**
     * Convert the data from the referenceable object to a json object node
     * 
     * @param connection
     *            The referenceable object that holds the data
     * @return The json node that holds the data
     * 
     * @throws StorageException
     *             The resulting json node could not be created, see the causing
     *             exception
     */
    private ObjectNode convertToJson(Referenceable connection) throws StorageException {
        // A null reference yields an empty object.
        ObjectNode data = mData.objectNode();

        try {
            Reference ref = connection.getReference();
            if (ref != null) {
                Enumeration<RefAddr> e = ref.getAll();
                while (e.hasMoreElements()) {
                    RefAddr addr = e.nextElement();
                    String key = addr.getType();
                    // Only string addresses are stored; any other address type is logged and
                    // dropped.
                    if (addr instanceof StringRefAddr) {
                        String value = (String) addr.getContent();
                        data.put(key, value);
                    } else {
                        Logger.warn(Storage.class,
                                "Unsupported reference address: (" + key + ", " + addr.getClass() + ")");
                    }
                }
            }

        } catch (NamingException ne) {
            Logger.severe(Storage.class, ne);
            // Logged here and also rethrown to the caller.
            throw new StorageException(ne);
        }
        return data;
    }

    /**
     * Convert the json node to a reference object
     * 
     * @param node
     *            The json node that holds the connection data
     * @return The created reference object.
     */
    private Reference convertFromJson(String connCls, String factoryCls, ObjectNode node) {
        // No factory location is recorded.
        Reference ref = new Reference(connCls, factoryCls, null);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();

            String key = field.getKey();
            JsonNode data = field.getValue();
            // Any scalar, including numbers and booleans, becomes a string address, so values
            // always come back as strings. Nested objects and arrays are logged and skipped.
            if (data.isValueNode()) {
                ref.add(new StringRefAddr(key, data.asText()));
            } else {
                Logger.warn(Storage.class, "Unsupported JSON node type found for " + key);
            }
        }

        return ref;
    }

}

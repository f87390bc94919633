/*
 * Keeps a connections document in memory as one Jackson tree, read from the location when the
 * manager is built and written back by save. The builder collects the location, the autosave flag
 * and the environment values. Storages obtained by type read the shared connections array and
 * report their changes through the change processor, which saves the whole tree when autosave is
 * on.
 */
package oracle.dbtools.connections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The JSON data store of connections ({@code {"connections":[{"name":..., "type":..., "info":{...}}]}})
 * at a {@link Location}; {@link #getStorage} gives the connections of one type. With autosave,
 * each change is written back to the location. The environment's values (such as the
 * {@code ReferenceWorker} that reads passwords) are handed to the factories that create the
 * connections.
 */
public final class StorageManager {
    /**
     * One mapper is shared by all managers for parsing, creating empty nodes and pretty printing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Told of each change of the data. */
    public interface ChangeProcessor {
        enum Change {
            ADD, REMOVE, UPDATE
        }

        void processChange(Change change) throws StorageException;
    }

    public static final class Builder {
        private Location location;
        private boolean autosave = true;
        private final Map<String, Object> env = new HashMap<>();

        private Builder() {
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder autosave(boolean autosave) {
            this.autosave = autosave;
            return this;
        }

        public Builder addEnvValue(String key, Object value) {
            env.put(key, value);
            return this;
        }

        public StorageManager build() throws StorageException {
            return new StorageManager(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final Location location;
    private final boolean autosave;
    private final Map<String, Object> env;
    private final ObjectNode root;

    private StorageManager(Builder builder) throws StorageException {
        this.location = builder.location;
        this.autosave = builder.autosave;
        // The values are copied so later builder calls do not reach this manager, and wrapped so
        // callers cannot change them.
        this.env = Collections.unmodifiableMap(new HashMap<>(builder.env));
        ObjectNode data = null;
        if (location != null && location.exists()) {
            try (InputStream in = location.openInput()) {
                JsonNode node = MAPPER.readTree(in);
                // A file holding an array or a scalar is refused; a null tree falls through to a
                // fresh empty object.
                if (node != null && !node.isObject()) {
                    throw new StorageException("Not a connections file: " + location);
                }
                data = (ObjectNode) node;
            } catch (IOException e) {
                throw new StorageException(e);
            }
        }
        this.root = data != null ? data : MAPPER.createObjectNode();
        // A missing key or a non-array value, such as a string, is replaced by an empty array, so
        // getStorageData can cast without checking.
        if (!root.has("connections") || !root.get("connections").isArray()) {
            root.putArray("connections");
        }
    }

    public <T> Storage<T> getStorage(String type) {
        return Storage.createStorage(type, this);
    }

    ArrayNode getStorageData(String type) {
        return (ArrayNode) root.get("connections");
    }

    Map<String, Object> getEnv() {
        return env;
    }

    ChangeProcessor getChangeProcessor() {
        // The kind of change is ignored: each add, remove or update rewrites the whole document
        // when autosave is set, and otherwise nothing is written until save is called.
        return change -> {
            if (autosave) {
                save();
            }
        };
    }

    /** Writes the data to the location. */
    public void save() throws StorageException {
        try (OutputStream out = location.openOutput()) {
            // The entire tree is written, replacing what the location held.
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(out, root);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }
}

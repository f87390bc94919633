package oracle.dbtools.extension.mcp.schemas;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.mcp.McpMessages;

/**
 * Holds the tool input schemas, loaded once from a classpath JSON resource and keyed by SchemaName
 * constant name.
 */
public class Schemas {

    private static final String SCHEMAS_RESOURCE = "oracle/dbtools/mcp/schemas.json"; // Path for getting the resource 

    /**
     * Null until init runs; after that it maps each top-level key of the resource to that entry
     * re-serialized as a JSON string.
     */
    private static Map<String, String> schemas; // Stores loaded schemas

    public enum SchemaName{
        CONNECTION_SCHEMA,
        RUN_SQL_ASYNC_SCHEMA,
        RUN_SQL_SCHEMA,
        RUN_SQL_CL_SCHEMA,
        DISCONNECT_SCHEMA,
        LIST_CONNECTIONS_SCHEMA,
        SCHEMA_INFORMATION_SCHEMA,
        SHOW_CONNECTION_SCHEMA
    }

    // Loads all schemas from the JSON resource
    public static synchronized void init() {
        schemas = loadSchemas();
    }

    /**
     * A missing resource or unreadable JSON becomes an IllegalStateException, so a broken resource
     * fails the first getSchema call instead of yielding a partial map.
     */
    private static Map<String, String> loadSchemas() {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> result = new HashMap<>();
    
        try (InputStream inputStream = Schemas.class.getClassLoader().getResourceAsStream(SCHEMAS_RESOURCE)) {
            if (inputStream == null) {
                throw new FileNotFoundException(McpMessages.format("RESOURCE_NOT_FOUND_EXCEPTION", SCHEMAS_RESOURCE));
            }
    
            // Parse the JSON file into a JsonNode
            JsonNode root = mapper.readTree(inputStream);
    
            // Process each key in the JSON
            root.fields().forEachRemaining(entry -> {
                // The checked exception cannot leave the lambda, so it is wrapped and the rest of
                // the load is abandoned.
                try {
                    // Convert the schema to a JSON string
                    result.put(entry.getKey(), mapper.writeValueAsString(entry.getValue()));
                } catch (JsonProcessingException e) {
                    // Use McpMessages for exception message
                    throw new IllegalStateException(McpMessages.format("FAILED_TO_PROCESS_SCHEMA_EXCEPTION", entry.getKey()), e);
                }
            });
        } catch (IOException e) {
            // Use McpMessages for exception message
            throw new IllegalStateException(McpMessages.format("FAILED_TO_LOAD_SCHEMA_EXCEPTION", SCHEMAS_RESOURCE), e);
        }
    
        return result;
    }
    
    /**
     * Loads lazily on first use. The null check sits outside the lock, so two callers at once may
     * both load; each builds a fresh map and the last assignment wins.
     */
    public static String getSchema(SchemaName name) {
        if (schemas == null) {
            init();  // Ensure schemas are loaded if not already
        }
        // Lookup uses the enum constant name, so each key in the resource must match a constant
        // exactly, for example "CONNECTION_SCHEMA".
        String schema = schemas.get(name.name());
    
        // A constant with no entry in the resource is reported here, not at load time.
        if (schema == null) {
            // Use McpMessages for exception message
            throw new IllegalArgumentException(McpMessages.format("SCHEMA_NOT_FOUND_EXCEPTION", name));
        }
        return schema;
    }
}

package oracle.spatial.util.jsonproc;

/**
 * Context handed to a custom deserializer's deserialize(JsonParser, DeserializationContext).
 */
public class DeserializationContext {
}

package oracle.spatial.util.jsonproc;

/**
 * Context handed to a custom serializer's serialize(Object, JsonGenerator, SerializerProvider).
 */
public class SerializerProvider {
}

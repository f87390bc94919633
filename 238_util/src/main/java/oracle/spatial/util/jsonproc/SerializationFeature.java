package oracle.spatial.util.jsonproc;

/**
 * Serialization switches for ObjectMapper.configure: INDENT_OUTPUT writes indented JSON.
 */
public enum SerializationFeature {
  INDENT_OUTPUT
}

package oracle.spatial.util.jsonproc;

/**
 * A JSON array node.
 */
public class ArrayNode extends JsonNode {
  public ArrayNode() {
    super(JsonNodeType.ARRAY);
  }
}

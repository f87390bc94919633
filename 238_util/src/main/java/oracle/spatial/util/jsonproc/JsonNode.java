package oracle.spatial.util.jsonproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a JSON tree: an array of nodes, an object of named nodes (in the order they were
 * added), or a scalar (number, string, boolean, null) held as its text. toString gives the JSON
 * text of the node and everything under it.
 */
public class JsonNode implements Iterable<JsonNode> {

  public enum JsonNodeType {
    ARRAY, OBJECT, NUMBER, STRING, BOOLEAN, NULL
  }

  public static final JsonNode NULL = new JsonNode(JsonNodeType.NULL, "null");

  private final JsonNodeType type;
  private final String text;
  private final List<JsonNode> elements = new ArrayList<JsonNode>();
  private final Map<String, JsonNode> fields = new LinkedHashMap<String, JsonNode>();

  public JsonNode(JsonNodeType type) {
    this(type, null);
  }

  public JsonNode(JsonNodeType type, String text) {
    this.type = type;
    this.text = text;
  }

  public JsonNodeType getNodeType() {
    return type;
  }

  public boolean isArray() {
    return type == JsonNodeType.ARRAY;
  }

  public boolean isObject() {
    return type == JsonNodeType.OBJECT;
  }

  public void addArrayValue(JsonNode value) {
    elements.add(value);
  }

  public void addField(String name, JsonNode value) {
    fields.put(name, value);
  }

  /** The i-th element of an array, or null. */
  public JsonNode get(int i) {
    return i >= 0 && i < elements.size() ? elements.get(i) : null;
  }

  /** The field of an object, or null. */
  public JsonNode get(String name) {
    return fields.get(name);
  }

  /** Elements of an array, fields of an object, 0 for a scalar. */
  public int size() {
    return isObject() ? fields.size() : elements.size();
  }

  /** The elements of an array, or the field values of an object. */
  public Iterator<JsonNode> elements() {
    return isObject() ? fields.values().iterator() : elements.iterator();
  }

  @Override
  public Iterator<JsonNode> iterator() {
    return elements();
  }

  public Iterator<String> fieldNames() {
    return fields.keySet().iterator();
  }

  /** The text of a scalar (a string without quotes); "" for a container. */
  public String asText() {
    return text == null ? "" : text;
  }

  /** The number of a numeric node (or of numeric text), else 0. */
  public double asDouble() {
    try {
      return Double.parseDouble(asText());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    write(sb);
    return sb.toString();
  }

  private void write(StringBuilder sb) {
    switch (type) {
      case ARRAY:
        sb.append('[');
        for (int i = 0; i < elements.size(); i++) {
          sb.append(i == 0 ? "" : ",");
          elements.get(i).write(sb);
        }
        sb.append(']');
        break;
      case OBJECT:
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, JsonNode> e : fields.entrySet()) {
          sb.append(first ? "" : ",");
          JsonGenerator.quote(sb, e.getKey());
          sb.append(':');
          e.getValue().write(sb);
          first = false;
        }
        sb.append('}');
        break;
      case STRING:
        JsonGenerator.quote(sb, text);
        break;
      default:
        sb.append(text);
    }
  }

  public static class ObjectNode extends JsonNode {
    public ObjectNode() {
      super(JsonNodeType.OBJECT);
    }
  }

  public static class BooleanNode extends JsonNode {
    public static final BooleanNode TRUE = new BooleanNode("true");
    public static final BooleanNode FALSE = new BooleanNode("false");

    private BooleanNode(String text) {
      super(JsonNodeType.BOOLEAN, text);
    }
  }
}

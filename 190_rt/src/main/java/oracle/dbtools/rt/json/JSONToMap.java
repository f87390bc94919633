/*
 * Walks the event stream of one UTF-8 JSON document, tracking nesting depth, and keeps each scalar
 * property of the outermost object as text, in document order.
 */
package oracle.dbtools.rt.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a JSON object's scalar properties as text, by name; nested objects and arrays are skipped.
 */
public final class JSONToMap {
  private JSONToMap() {
  }

  public static Map<String, String> read(InputStream in) throws IOException {
    Map<String, String> map = new LinkedHashMap<String, String>();
    Iterator<JSONEvent> events = JSONReader.read(new InputStreamReader(in, StandardCharsets.UTF_8));
    // Depth 1 means inside the outermost object; for {"a":"x","b":{"c":1}} only a=x is kept,
    // because c arrives at depth 2.
    int depth = 0;
    String name = null;
    while (events.hasNext()) {
      JSONEvent e = events.next();
      switch (e.type()) {
      case START_OBJECT:
      case START_ARRAY:
        depth++;
        break;
      case END_OBJECT:
      case END_ARRAY:
        depth--;
        break;
      case PROPERTY_NAME:
        name = e.propertyName();
        break;
      default:
        if (depth == 1 && name != null) {
          // A JSON null becomes a null map value; a repeated name keeps its first position in the
          // map but takes the last value.
          map.put(name, e.type() == JSONEvent.Type.STRING_VALUE ? e.stringValue()
              : e.type() == JSONEvent.Type.NUMERIC_VALUE ? e.numberValue().toString()
              : e.type() == JSONEvent.Type.BOOLEAN_VALUE ? Boolean.toString(e.booleanValue()) : null);
        }
      }
    }
    return map;
  }
}

/*
 * Stand-in for the maker's SQL value type OracleJsonObject (not served by any registry): a JSON
 * object, held as a Jackson tree node.
 */
package oracle.sql.json;

import com.fasterxml.jackson.databind.JsonNode;

public class OracleJsonObject extends OracleJsonValue {

    OracleJsonObject(JsonNode node) {
        super(node);
    }

    public boolean containsKey(String key) {
        return node.has(key);
    }

    /** The member's value, or null when there is none. */
    public OracleJsonValue get(String key) {
        return OracleJsonValue.of(node.get(key));
    }

    /** The member's value as text, or null when there is none or it is JSON null. */
    public String getString(String key) {
        JsonNode v = node.get(key);
        return v == null || v.isNull() ? null : v.asText();
    }
}

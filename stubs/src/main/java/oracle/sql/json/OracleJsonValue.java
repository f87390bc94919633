/*
 * Stand-in for the maker's SQL value type OracleJsonValue (not served by any registry): a JSON
 * value, held as a Jackson tree node; its text is the JSON text.
 */
package oracle.sql.json;

import com.fasterxml.jackson.databind.JsonNode;

public class OracleJsonValue {

    final JsonNode node;

    OracleJsonValue(JsonNode node) {
        this.node = node;
    }

    static OracleJsonValue of(JsonNode node) {
        if (node == null) {
            return null;
        }
        return node.isObject() ? new OracleJsonObject(node) : node.isArray() ? new OracleJsonArray(node) : new OracleJsonValue(node);
    }

    /** @throws ClassCastException if the value is no JSON object */
    public OracleJsonObject asJsonObject() {
        return (OracleJsonObject) this;
    }

    /** @throws ClassCastException if the value is no JSON array */
    public OracleJsonArray asJsonArray() {
        return (OracleJsonArray) this;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}

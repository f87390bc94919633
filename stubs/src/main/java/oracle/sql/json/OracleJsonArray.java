/*
 * Stand-in for the maker's SQL value type OracleJsonArray (not served by any registry): a JSON
 * array, held as a Jackson tree node.
 */
package oracle.sql.json;

import com.fasterxml.jackson.databind.JsonNode;

public class OracleJsonArray extends OracleJsonValue {

    OracleJsonArray(JsonNode node) {
        super(node);
    }

    public int size() {
        return node.size();
    }

    /** @throws ClassCastException if the element is no JSON object */
    public OracleJsonObject getObject(int index) {
        return (OracleJsonObject) OracleJsonValue.of(node.get(index));
    }
}

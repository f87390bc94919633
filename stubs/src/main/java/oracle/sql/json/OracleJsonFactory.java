/*
 * Stand-in for the maker's SQL value type OracleJsonFactory (not served by any registry): reads
 * JSON text into values, handing the parsing to Jackson.
 */
package oracle.sql.json;

import java.io.IOException;
import java.io.Reader;

import com.fasterxml.jackson.databind.ObjectMapper;

public class OracleJsonFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** @throws OracleJsonException if the text is no JSON */
    public OracleJsonValue createJsonTextValue(Reader reader) {
        try {
            return OracleJsonValue.of(MAPPER.readTree(reader));
        } catch (IOException e) {
            throw new OracleJsonException(e.getMessage(), e);
        }
    }
}

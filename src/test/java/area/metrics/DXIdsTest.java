/*
 * Checks the engine's URI ids: an id built from a connection type, a connection name, a query path
 * and two parameter maps gives each part back unchanged. Type ids carry only the type and path,
 * and report no parameters.
 */
package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.metrics.engine.DXIds;

import org.junit.jupiter.api.Test;

/**
 * The engine names every source, job and item by a URI: scheme = connection type, authority =
 * connection (with its parameters), path = query (with its parameters).
 */
class DXIdsTest {

    @Test
    void namesAndParametersSurviveTheRoundTrip() {
        // The value holds '&' and '=', the characters that separate parameters, so getting it back
        // whole shows they did not split the entry.
        Map<String, String> connectionParameters = new TreeMap<>(Map.of("role", "a&b=c"));
        Map<String, String> queryParameters = new TreeMap<>(Map.of("top", "10", "order", "cpu desc"));
        // The connection name has a space, '&' and '=', and the path has a slash, so each part
        // must keep clear of the URI's own delimiters.
        URI id = DXIds.newId("sql", "my conn&x=1", "sessions/top", connectionParameters, queryParameters);

        assertEquals("sql", DXIds.getConnectionTypeName(id));
        assertEquals("my conn&x=1", DXIds.getConnectionName(id));
        assertEquals("sessions/top", DXIds.getPath(id));
        assertEquals(connectionParameters, DXIds.getConnectionParameters(id));
        assertEquals(queryParameters, DXIds.getQueryParameters(id));
        assertFalse(DXIds.isTypeId(id));
        // Dropping connection and parameters from a full id gives an id equal to one built
        // directly from type and path.
        assertEquals(DXIds.newTypeId("sql", "sessions/top"), DXIds.getTypeId(id));
    }

    @Test
    void typeIdsHaveNoConnectionAndNoParameters() {
        URI typeId = DXIds.newConnectionTypeId("sql");
        assertTrue(DXIds.isTypeId(typeId));
        assertNull(DXIds.getConnectionParameters(typeId));
        // An id made without parameter maps answers null, not an empty map.
        assertNull(DXIds.getQueryParameters(DXIds.newId("sql", "c", "q")));
    }
}

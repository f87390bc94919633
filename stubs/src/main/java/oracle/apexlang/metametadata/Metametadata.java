// Stand-in for the maker's application-language compiler (not served by any registry): the description of
// the application's components; this stand-in knows three property types (plain text, SQL, PL/SQL), and
// runs nothing before or after an import.
package oracle.apexlang.metametadata;

import java.util.Map;

public class Metametadata {
    private static final Map<String, PropertyType> PROPERTY_TYPES = Map.of(
            "text", new PropertyType(false, null),
            "sql", new PropertyType(true, "sql"),
            "plsql", new PropertyType(true, "plsql"));

    /** The property types by name. */
    public Map<String, PropertyType> getPropertyTypes() {
        return PROPERTY_TYPES;
    }

    public String getPreImport() {
        return "";
    }

    public String getPostImport() {
        return "";
    }
}

/*
 * Holds shared staging tables: plural names for the four spec and body object types, and the
 * object types counted as soft objects.
 */
package oracle.dbtools.extension.project.commands.stage.transforms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StageConstants {

    /**
     * Maps each singular spec or body type to its plural, e.g. PACKAGE_BODY to PACKAGE_BODIES;
     * other types have no entry, so get returns null.
     */
    public static final HashMap<String, String> typeNameTransform = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("PACKAGE_SPEC", "PACKAGE_SPECS");
            put("PACKAGE_BODY", "PACKAGE_BODIES");
            put("TYPE_SPEC", "TYPE_SPECS");
            put("TYPE_BODY", "TYPE_BODIES");
        }
    };
    
    /**
     * A mutable public list; DbDiffObject tests membership with contains, so only exact uppercase
     * names match.
     */
    public static ArrayList<String> SoftObjects = new ArrayList<>(
            Arrays.asList("CONTEXT", "DIRECTORY", "FUNCTION", "MLE_MODULE", "ORDS_MODULE", "ORDS_SCHEMA", "PACKAGE_SPEC",
                    "PACKAGE_BODY", "PROCEDURE", "TRIGGER", "TYPE_SPEC", "TYPE_BODY", "VIEW", "COMMENT", "TABLESPACE_QUOTA",
                    "OBJECT_GRANT", "OPERATOR"));    
}

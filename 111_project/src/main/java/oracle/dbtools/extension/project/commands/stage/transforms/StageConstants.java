/*
 * Holds two shared lookups: a map from spec/body type names to their plural forms, and a list of
 * type names called SoftObjects.
 */
package oracle.dbtools.extension.project.commands.stage.transforms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StageConstants {
	/**
	 * Only the four spec/body types are keyed, so get returns null for any other type.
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
	 * This is a non-final, mutable static list, so any change made by one caller is seen by every
	 * other.
	 */
	public static ArrayList<String> SoftObjects = new ArrayList<String>(Arrays.asList("CONTEXT",
			"DIRECTORY", "FUNCTION", "ORDS_MODULE", "ORDS_SCHEMA", "PACKAGE_SPEC",
			"PACKAGE_BODY", "PROCEDURE", "SYNONYM", "TRIGGER", "TYPE_SPEC", "TYPE_BODY",
			"VIEW", "COMMENT", "TABLESPACE_QUOTA", "OBJECT_GRANT"));


}

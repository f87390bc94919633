/*
 * Converts upper-cased object type names between singular and plural using suffix rules, with
 * INDEX/INDEXES handled as a special case. For example, PACKAGE_BODY becomes PACKAGE_BODIES and
 * back, and TABLE becomes TABLES and back.
 */
package oracle.dbtools.extension.project.commands.stage.transforms;

public class ObjectTypes {
	public static String plural(String type) {
		type = type.toUpperCase();
		if (type.equals("INDEX")) {
			return "INDEXES";
		}
		if (type.endsWith("BODY")) {
			return type.substring(0, type.length() - "BODY".length()) + "BODIES";
		} else if (type.endsWith("S")) {
			return type.substring(0, type.length() - "S".length()) + "SES";
		} else if (type.endsWith("Y")) {
			return type.substring(0, type.length() - "Y".length()) + "IES";
		}
		return type + "S";
	}

	public static String singular(String type) {
		type = type.toUpperCase();
		if (type.equals("INDEXES")) {
			return "INDEX";
		}
		if (type.endsWith("BODIES")) {
			return type.substring(0, type.length() - "BODIES".length()) + "BODY";
		} else if (type.endsWith("SES")) {
			return type.substring(0, type.length() - "SES".length()) + "S";
		} else if (type.endsWith("IES")) {
			return type.substring(0, type.length() - "IES".length()) + "Y";
		}
		// Any other input loses its last character, so SYNONYMS becomes SYNONYM. An empty string
		// makes substring throw.
		return type.substring(0, type.length() - 1);
	}
	
	 
}

package oracle.dbtools.extension.project.commands.stage.transforms;

public class ObjectTypes {
    
    public static String plural(String type) {
        // Upper-cases first, so the result is always upper case whatever the input case, and a
        // null type throws here.
        type = type.toUpperCase();
        // INDEX has an irregular plural
        if ("INDEX".equals(type)) {
            return "INDEXES";
        }
        // TYPE ending with BODY, e.g. "PACKAGE_BODIES"===plural("PACKAGE_BODY")
        if (type.endsWith("BODY"))
            return type.substring(0, type.length() - "BODY".length()) + "BODIES";
        // TYPE ending with S, e.g. "STATUSES"===plural("STATUS")
        if (type.endsWith("S") && !type.endsWith("TIONS"))
            return type.substring(0, type.length() - "S".length()) +"SES";
        //special case where plural does not add 'S'
        if (type.endsWith("TIONS"))
            return type;
        // TYPE ending with Y, e.g. "IDENTITIES"===plural("IDENTITY")
        if (type.endsWith("Y"))
            return type.substring(0, type.length() - "Y".length()) + "IES";
        return type + "S"; //NOSONAR

    }
    
    /**
     * Not a strict inverse of plural: any name without a known plural ending just loses its last
     * character, so "TABLE" becomes "TABL".
     */
    public static String singular(String type) {
        type = type.toUpperCase();
        // INDEXES has an irregular singular
        if ("INDEXES".equals(type))
            return "INDEX";
        // TYPE ending with BODIES, e.g. "PACKAGE_BODY"===singular("PACKAGE_BODIES")
        if (type.endsWith("BODIES"))
            return type.substring(0, type.length() - "BODIES".length()) + "BODY";
        // TYPE ending with SES, e.g. "STATUS"===singular("STATUSES")
        if (type.endsWith("SES"))
            return type.substring(0, type.length() - "SES".length()) + "S"; 
        // TYPE ending with IES , "IDENTITY"===singular("IDENTITIES")
        if (type.endsWith("IES"))
            return type.substring(0, type.length() - "IES".length()) + "Y"; //NOSONAR
        // An empty type makes this substring throw StringIndexOutOfBoundsException.
        return type.substring(0, type.length() - 1);//NOSONAR
    }

}

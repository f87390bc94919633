package oracle.dbtools.raptor.migration.applications.recognisers;

import java.io.File;
import java.util.HashMap;

import oracle.dbtools.raptor.migration.applications.rules.Rules;

/**
 * The source type of a file the scanner reads: its extension in lower case (e.g. {@code java},
 * {@code c}) where the loaded rules have rule sets for that source type, else {@code ANY}.
 */
public final class FileTypeRecognizerRegistry {
    public static final String ANY = "ANY"; //$NON-NLS-1$

    private FileTypeRecognizerRegistry() {
    }

    public static String getType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return ANY;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        Rules rules = Rules.getInstance();
        for (String dbType : rules.getDBTypes()) {
            HashMap<String, ?> bySource = rules.getRules4Type(dbType);
            if (bySource != null && bySource.containsKey(ext)) {
                return ext;
            }
        }
        return ANY;
    }

    /** Whether the loaded rules have rule sets for files of any source type ({@code source="any"}). */
    public static boolean hasRulesForAnySource() {
        Rules rules = Rules.getInstance();
        for (String dbType : rules.getDBTypes()) {
            HashMap<String, ?> bySource = rules.getRules4Type(dbType);
            if (bySource != null && bySource.containsKey(ANY.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}

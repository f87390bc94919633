package oracle.dbtools.migration.workbench.core.preferences;

/**
 * The conversion a user gave for a source column type in the offline data move's load scripts (a
 * row: the function and the mask), which takes the place of the plug-in's own formatting of the
 * column. The settings hold no such rows (no page sets them), so none matches: each plug-in
 * formats its date and time columns itself with the settings' date and timestamp masks, its
 * unload's null text and zero dates included.
 */
public final class MaskUtil {
    private MaskUtil() {
    }

    /** The function and the mask, or null. */
    public static String[] getMatchingRow(String sourceType) {
        return null;
    }
}

package oracle.dbtools.migration.workbench.core.preferences;

import oracle.ide.config.Preferences;

/**
 * The conversion of a source column's date or time value in the offline data move's load
 * scripts: for a source type with a time part (TIMESTAMP, DATETIME, TIME) the function
 * {@code to_timestamp} and the timestamp mask of the settings, for a DATE the function
 * {@code to_date} and the date mask; none for other types.
 */
public final class MaskUtil {
    private MaskUtil() {
    }

    /** The function and the mask, or null. */
    public static String[] getMatchingRow(String sourceType) {
        if (sourceType == null) {
            return null;
        }
        String type = sourceType.toUpperCase();
        MigrationConfig config = MigrationConfig.getInstance(Preferences.getPreferences());
        if (type.contains("TIME")) { //$NON-NLS-1$
            return new String[] { "to_timestamp", config.getTimeStampOfflineDateMask() }; //$NON-NLS-1$
        }
        if (type.contains("DATE")) { //$NON-NLS-1$
            return new String[] { "to_date", config.getDateOfflineDateMask() }; //$NON-NLS-1$
        }
        return null;
    }
}

package oracle.dbtools.raptor.nls;

/**
 * Reads the fields of the database's binary date and timestamp values: 7 bytes century, year,
 * month, day, hour + 1, minute + 1, second + 1, then for timestamps 4 bytes of nanoseconds.
 */
public final class OraConversions {
    private OraConversions() {
    }

    /** The year of a binary date: century and year each stored plus 100; BC years are negative. */
    public static int convertYear(byte[] bytes) {
        return ((bytes[0] & 0xFF) - 100) * 100 + ((bytes[1] & 0xFF) - 100);
    }

    /** The nanoseconds of a binary timestamp, 0 for a plain date. */
    public static int convertNanos(byte[] bytes) {
        if (bytes.length < 11) {
            return 0;
        }
        return ((bytes[7] & 0xFF) << 24) | ((bytes[8] & 0xFF) << 16) | ((bytes[9] & 0xFF) << 8) | (bytes[10] & 0xFF);
    }
}

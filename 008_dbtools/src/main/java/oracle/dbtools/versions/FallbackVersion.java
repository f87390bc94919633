/*
 * Turns one LocalDateTime into three version strings, each fixed at construction by its own
 * pattern, so the accessors always agree on the same instant.
 */
package oracle.dbtools.versions;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class FallbackVersion {

    /**
     * yy is the two-digit year and q the quarter, 1 to 4; the zeros are literals.
     */
    private static final DateTimeFormatter VERSION_PATTERN = DateTimeFormatter.ofPattern("yy.q.0.0");
    private static final DateTimeFormatter SHORT_VERSION_PATTERN = DateTimeFormatter.ofPattern("yy.q");
    /**
     * D is the unpadded day of year and HHmm 24-hour time, so day 138 at 14:30 in quarter 2 of a
     * year ending 24 gives 24.2.0.138.1430.
     */
    private static final DateTimeFormatter BUILD_VERSION = DateTimeFormatter.ofPattern("yy.q.0.D.HHmm");

    private final String version;
    private final String shortVersion;
    private final String buildVersion;

    private FallbackVersion(LocalDateTime now) {
        this.version = VERSION_PATTERN.format(now);
        this.shortVersion = SHORT_VERSION_PATTERN.format(now);
        this.buildVersion = BUILD_VERSION.format(now);
    }

    public static FallbackVersion of(LocalDateTime now) {
        return new FallbackVersion(now);
    }

    public String buildVersion() {
        return buildVersion;
    }

    public String shortVersion() {
        return shortVersion;
    }

    public String version() {
        return version;
    }
}

// Stand-in for the maker's application-language compiler (not served by any registry): the limits a zipped
// application is read within (entries, bytes of an entry, bytes in all).
package oracle.apexlang.core;

public class ZipSafetyLimits {
    private final int maxEntries;
    private final long maxEntryBytes;
    private final long maxTotalBytes;

    public ZipSafetyLimits() {
        this(10_000, 64L * 1024 * 1024, 512L * 1024 * 1024);
    }

    public ZipSafetyLimits(int maxEntries, long maxEntryBytes, long maxTotalBytes) {
        this.maxEntries = maxEntries;
        this.maxEntryBytes = maxEntryBytes;
        this.maxTotalBytes = maxTotalBytes;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public long getMaxEntryBytes() {
        return maxEntryBytes;
    }

    public long getMaxTotalBytes() {
        return maxTotalBytes;
    }
}

/*
 * Stand-in for the maker's SQL value type ZONEIDMAP (not served by any registry): numbers the time
 * zone regions java.time knows (in sorted order, from 1) and answers both ways; an unknown region
 * is -1, an unknown number null.
 */
package oracle.sql;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public final class ZONEIDMAP {

    private static final List<String> REGIONS = new ArrayList<>(new java.util.TreeSet<>(ZoneId.getAvailableZoneIds()));

    private ZONEIDMAP() {
    }

    public static int getID(String region) {
        int i = region == null ? -1 : REGIONS.indexOf(region);
        return i < 0 ? -1 : i + 1;
    }

    public static String getRegion(int id) {
        return id >= 1 && id <= REGIONS.size() ? REGIONS.get(id - 1) : null;
    }
}

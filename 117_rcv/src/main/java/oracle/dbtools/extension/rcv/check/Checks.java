/*
 * Maps each check group to a fixed list of check ID strings, which line up with the ID constants
 * of the check classes, for example backup_health for the backup health check.
 */
package oracle.dbtools.extension.rcv.check;

import java.util.HashMap;
import java.util.List;

public class Checks {
    private static final String MIN_DB_VERSION = "19.18";
    private static HashMap<Group, List<String>> checks = new HashMap<>();

    /**
     * ALL and HEALTH return the same five IDs, and encryption_wallet appears in both the health
     * and onboarding lists; the lists come from List.of and cannot be modified, and any other
     * group gets null.
     */
    public static List<String> getCheckIds(Group group) {
        if (group.equals(Group.ALL) || group.equals(Group.HEALTH)) {
            return List.of(
                    "backup_health",
                    "encryption_wallet",
                    "catalog_connectivity",
                    "rman_encryption_check",
                    "scheduler_status"
            );
        } else if (group.equals(Group.ONBOARDING_PRECHECKS)){
            return List.of(
                    "archive_log_mode",
                    "db_status",
                    "db_version",
                    "encryption_wallet"
            );
        } else if (group.equals(Group.REALTIME_REDO_PRECHECKS)) {
            return List.of(
                    "redo_transport_user",
                    "server_seps_wallet",
                    "wallet_root"
            );
        }
        return null;
    }
}

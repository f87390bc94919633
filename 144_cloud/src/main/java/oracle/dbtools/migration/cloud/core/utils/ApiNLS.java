/*
 * Static wrapper that looks up a localized string by key in CloudMigrationsResources.
 */
package oracle.dbtools.migration.cloud.core.utils;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;

public class ApiNLS {
    public static String getString(String key) {
        return CloudMigrationsResources.get(key);
    }
}

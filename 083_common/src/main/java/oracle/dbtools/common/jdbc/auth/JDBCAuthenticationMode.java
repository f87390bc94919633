package oracle.dbtools.common.jdbc.auth;

import oracle.dbtools.common.config.db.DatabaseConstants;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Whether a pool's users may sign in with their database credentials (JDBC authentication).
 */
public enum JDBCAuthenticationMode {
  /** No user signs in through the pool. */
  DISABLED,
  /** A user signs in as the pool's schema, or as any schema when the pool names none. */
  ANY_SCHEMA;

  /**
   * @param conf a pool's configuration
   * @return {@link #ANY_SCHEMA} when its {@code jdbc.auth.enabled} is true, else {@link #DISABLED}
   */
  public static JDBCAuthenticationMode authenticationMode(Configuration conf) {
    final boolean enabled = PrimitiveTypes.valueOf(
        conf.get(DatabaseConstants.JDBC_AUTHENTICATION_ENABLED, "false"), Boolean.class);
    return enabled ? ANY_SCHEMA : DISABLED;
  }
}

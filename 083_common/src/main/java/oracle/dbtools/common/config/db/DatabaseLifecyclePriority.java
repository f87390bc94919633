/*
 * Priority values for lifecycle components, packed just below Integer.MAX_VALUE in fixed
 * descending order, with ORACLE_PKI_REGISTRATION highest and DATABASE_POOLS lowest.
 */
package oracle.dbtools.common.config.db;

public interface DatabaseLifecyclePriority
{
  static final int ORACLE_PKI_REGISTRATION = Integer.MAX_VALUE;
  static final int WALLET_CLEANUP = Integer.MAX_VALUE - 1;
  static final int PASSWORD_OBFUSCATOR = Integer.MAX_VALUE - 2;
  static final int POOL_VALIDATION = Integer.MAX_VALUE - 3;
  static final int DATABASE_POOLS = Integer.MAX_VALUE - 4;
}

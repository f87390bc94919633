package oracle.dbtools.apex.admin;

import oracle.dbtools.common.util.Log;

/**
 * Reports to the administrator of the PL/SQL gateway.
 */
public final class AdminManager {
  private static final Log LOG = Log.get(AdminManager.class);

  private AdminManager() {
  }

  /**
   * Logs an error the administrator must act on.
   */
  public static void adminErrorMessage(final String message) {
    LOG.severe(message);
  }
}

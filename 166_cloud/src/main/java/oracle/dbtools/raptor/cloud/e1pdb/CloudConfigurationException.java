package oracle.dbtools.raptor.cloud.e1pdb;

import java.sql.SQLException;

/**
 * Special exception to contain issues with a cloud connection
 * configuration.
 *
 */
public class CloudConfigurationException extends SQLException
{
  /**
   * Carries a configuration problem as a SQLException so callers on the connection path handle it
   * with their existing SQL error handling.
   */
  public CloudConfigurationException(String string) {
    super(string);
  }

  public CloudConfigurationException(String string, Throwable t) {
    super(string,t);
  }
}

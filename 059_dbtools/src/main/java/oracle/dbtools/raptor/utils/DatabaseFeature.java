package oracle.dbtools.raptor.utils;

import java.sql.Connection;

/**
 * A feature of a database that a connection may or may not offer (the registry asks each known
 * feature once per connection).
 */
public interface DatabaseFeature {
  boolean isFeatureEnabled(Connection connection, String featureName);
}

/*
 * Reports a pool whose configuration yields no working connection as a BAD_CONFIGURATION
 * service-unavailable error, keeping the configuration with it.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Exception signalling that a pool's configuration does not give a working connection.
 */
public class ConnectionPoolConfigurationException extends ConnectionPoolException {

   public ConnectionPoolConfigurationException(DataSourceIdentifier id, Configuration conf, Throwable cause) {
      // The message's key is the error's name, its default text empty, and its one argument the
      // pool's name as its pool type gives it.
      super(ServiceUnavailableError.BAD_CONFIGURATION, id, new TranslatableMessage(DbCommonMessages.class,
            ServiceUnavailableError.BAD_CONFIGURATION.name(), "", id.poolType().poolName(id.pool())), cause);
      this.conf = conf;
   }

   @Override
   public ConnectionPoolException duplicate() {
      return new ConnectionPoolConfigurationException(id(), conf, getCause());
   }

   /**
    * Transient: serialization skips it, so a deserialized copy holds null here.
    */
   private final transient Configuration conf;

   private static final long serialVersionUID = 1L;
}

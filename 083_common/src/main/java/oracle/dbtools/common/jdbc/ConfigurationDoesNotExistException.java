/*
 * Signals that the connection settings for a data source identifier are missing, as the
 * CONFIGURATION_DOES_NOT_EXIST service error with a translatable message naming the pool.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Exception signalling that the connection information to a database is incomplete or does not
 * exist.
 */
public class ConfigurationDoesNotExistException extends ConnectionPoolException {
   
   public ConfigurationDoesNotExistException(DataSourceIdentifier id) {
      super(ServiceUnavailableError.CONFIGURATION_DOES_NOT_EXIST, id, msg(id));
   }

   @Override
   public ConnectionPoolException duplicate() {
      // Builds a new exception from the same identifier, so the copy has the same error and
      // message but no cause.
      return new ConfigurationDoesNotExistException(super.id());
   }
  
   private static Translatable msg(DataSourceIdentifier id) {
      // The pool's type formats the pool name shown in the DOES_NOT_EXIST message.
      final String poolName = id.poolType().poolName(id.pool());
      return new TranslatableMessage(DbCommonMessages.class, "DOES_NOT_EXIST", "", poolName);
   }

   private static final long serialVersionUID = 7650172237859191079L;
}

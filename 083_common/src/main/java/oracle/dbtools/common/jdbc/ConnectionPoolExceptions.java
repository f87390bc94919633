package oracle.dbtools.common.jdbc;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.ucp.ConnectionLabelingException;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Makes the {@link ConnectionPoolException} that reports why a pool gave no connection.
 */
public abstract class ConnectionPoolExceptions {

   /**
    * @return the errors that mean the pool is not there, rather than that it failed
    */
   public static Iterable<Class<?>> notPresentExceptions() {
      return List.of(ConfigurationDoesNotExistException.class);
   }

   /**
    * @param id the pool
    * @param conf the pool's configuration
    * @param cause why no connection was had
    * @return the cause itself when it is already a {@link ConnectionPoolException}, else one whose
    *         error follows the database error code of a {@link SQLException} cause, or
    *         {@link ServiceUnavailableError#BAD_CONFIGURATION}
    */
   public static ConnectionPoolException from(final DataSourceIdentifier id, final Configuration conf,
         final Throwable cause) {
      if (cause instanceof ConnectionPoolException) {
         return (ConnectionPoolException) cause;
      }
      ServiceUnavailableError error = ServiceUnavailableError.BAD_CONFIGURATION;
      if (cause instanceof SQLException) {
         switch (((SQLException) cause).getErrorCode()) {
         case ConnectionPoolException.ACCOUNT_LOCKED:
            error = ServiceUnavailableError.ACCOUNT_LOCKED;
            break;
         case ConnectionPoolException.INVALID_CREDENTIALS:
            error = ServiceUnavailableError.INVALID_CREDENTIALS;
            break;
         case ConnectionPoolException.MAX_SESSIONS_EXCEEDED:
            error = ServiceUnavailableError.MAX_SESSIONS_EXCEEDED;
            break;
         case ConnectionPoolException.PASSWORD_EXPIRED:
            error = ServiceUnavailableError.PASSWORD_EXPIRED;
            break;
         case ConnectionPoolException.PROXY_NOT_AUTHORIZED:
            error = ServiceUnavailableError.PROXY_NOT_AUTHORIZED;
            break;
         default:
            break;
         }
      }
      return new PoolUnavailableException(error, id, cause);
   }

   /**
    * @param id the pool
    * @param cause the failure to switch a pooled connection to the container or schema of its
    *        label
    * @return a {@link ServiceUnavailableError#SET_CONTAINER_FAILED} error
    */
   public static ConnectionPoolException from(final DataSourceIdentifier id,
         final ConnectionLabelingException cause) {
      return new PoolUnavailableException(ServiceUnavailableError.SET_CONTAINER_FAILED, id, cause);
   }

   private ConnectionPoolExceptions() {
   }

   /** A pool that gave no connection, for the reason its error names. */
   private static final class PoolUnavailableException extends ConnectionPoolException {
      PoolUnavailableException(final ServiceUnavailableError error, final DataSourceIdentifier id,
            final Throwable cause) {
         super(error, id, new TranslatableMessage(DbCommonMessages.class, error.name(),
               error.name() + ": " + (cause == null ? String.valueOf(id) : cause.getMessage()),
               poolName(id)), cause);
      }

      @Override
      public ConnectionPoolException duplicate() {
         return new PoolUnavailableException(error(), id(), getCause());
      }

      private static String poolName(final DataSourceIdentifier id) {
         return id == null ? null : id.poolType().poolName(id.pool());
      }

      private static final long serialVersionUID = 1L;
   }
}

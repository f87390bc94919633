/*
 * Base for failures to obtain a connection; each carries a ServiceUnavailableError category and
 * the identifier of the data source involved. The int constants are database error codes that
 * DataSourceConnection compares with SQLException.getErrorCode(). That comparison decides whether
 * a login failure is reported as one of these exceptions. Only the MAX_SESSIONS_EXCEEDED category
 * counts as retryable, and retryableExceptions() exposes that test as a Selector over any
 * Throwable.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Exception signalling that a database connection could not be obtained.
 */
public abstract class ConnectionPoolException extends TranslatableExceptionBase implements ServiceUnavailableTrait {
   
   protected ConnectionPoolException(ServiceUnavailableError error, DataSourceIdentifier id,
         Translatable msg) {
      // Delegates with a null cause.
      this(error, id, msg, null);
   }

   protected ConnectionPoolException(ServiceUnavailableError error, DataSourceIdentifier id,
         Translatable msg, Throwable cause) {
      super(msg, cause);
      this.error = error;
      this.id = id;
   }
   
   /**
    * Subclasses return a new exception of their own type carrying the same details, so a stored
    * failure can be thrown again as a separate instance.
    */
   public abstract ConnectionPoolException duplicate();

   public ServiceUnavailableError error() {
      return error;
   }

   public DataSourceIdentifier id() {
      return id;
   }
   
   /**
    * Compares the enum category, not the int constant MAX_SESSIONS_EXCEEDED of the same name.
    */
   public boolean isRetryable() {
      return ServiceUnavailableError.MAX_SESSIONS_EXCEEDED == error;
   }
   
   public static Selector<Throwable> retryableExceptions() {
      return RETRYABLE_SELECTOR;
   }

   private final ServiceUnavailableError error;

   private final DataSourceIdentifier id;

   public static final int ACCOUNT_LOCKED = 28000;

   public static final int INVALID_CREDENTIALS = 1017;

   public static final int MAX_SESSIONS_EXCEEDED = 18;

   public static final int PASSWORD_EXPIRED = 28001;

   public static final int PROXY_NOT_AUTHORIZED = 28150;
   
   private static final RetryableConnectionPoolExceptions RETRYABLE_SELECTOR = new RetryableConnectionPoolExceptions();
   
   /**
    * Selector that given a {@link Throwable} checks if that
    * throwable is an instance of {@link ConnectionPoolException}
    * and the pool may reliably be retried once there's an available session.
    */
   private static final class RetryableConnectionPoolExceptions implements Selector<Throwable> {

      @Override
      public Boolean apply(Throwable t) {
         // Any other Throwable, and null, gives false because the instanceof test fails.
         return t instanceof ConnectionPoolException && ((ConnectionPoolException)t).isRetryable();
      }
      
   }

   private static final long serialVersionUID = -898746002239744286L;

}

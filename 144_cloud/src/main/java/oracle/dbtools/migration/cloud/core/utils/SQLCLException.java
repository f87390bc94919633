/*
 * Checked exception that RunSQLcl throws when a script run exits; each constructor passes its
 * arguments unchanged to Exception.
 */
package oracle.dbtools.migration.cloud.core.utils;

public class SQLCLException extends Exception {
  public SQLCLException() {
  }

  public SQLCLException(String message) {
    super(message);
  }

  public SQLCLException(Throwable cause) {
    super(cause);
  }

  public SQLCLException(String message, Throwable cause) {
    super(message, cause);
  }

  public SQLCLException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}

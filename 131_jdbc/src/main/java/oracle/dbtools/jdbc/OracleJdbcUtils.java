package oracle.dbtools.jdbc;

import java.sql.Driver;

import oracle.jdbc.OracleDriver;

public class OracleJdbcUtils
{
  /**
   * Checks once whether the Oracle JDBC driver and its native OCI library can be loaded.
   * @return true if the OCI library was loaded
   */
  public static synchronized boolean isOCIAvailable()
  {
    // The result is cached after the first call, success or failure, so the class and library load
    // is attempted only once per class loader; both methods are synchronized on the class so the
    // fields are set together.
    if (s_canHasOCI == null)  {
      try {
        // make sure we found the Oracle JDBC driver
        OracleDriver drv = ((OracleDriver)Class.forName("oracle.jdbc.OracleDriver").asSubclass(Driver.class).newInstance());

        // see if we can also find the OCI implementation .so or .dll
        System.loadLibrary("ocijdbc" +  drv.getMajorVersion());
        s_canHasOCI = Boolean.TRUE;
      } catch (UnsatisfiedLinkError ule) {
        s_canHasOCI = Boolean.FALSE;
        s_errorMessage = ule.getLocalizedMessage();
      } catch (Throwable th) {
        // allow the instance to die
        if (th instanceof ThreadDeath) {
          // ThreadDeath is rethrown so Thread.stop still ends the thread instead of being recorded
          // as a load failure.
          throw ((ThreadDeath)th);
        }
        // dont care anymore, it didn't work
        s_canHasOCI = Boolean.FALSE;
        s_errorMessage = th.getLocalizedMessage();
      }
    }

    return s_canHasOCI;
  }

  /**
   * If the OCI library could not be loaded, return the error message you got
   * @return the error message, or null if OCI is available
   */
  public static synchronized String getOCIErrorMessage()
  {
    // Calls isOCIAvailable first so the message is filled in even when no earlier check ran.
    return isOCIAvailable() ? null : s_errorMessage;
  }


  private static transient Boolean s_canHasOCI;
  private static transient String  s_errorMessage;

}

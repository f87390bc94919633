package oracle.dss.util.xdo.common.log;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.adf.share.mt.util.MultiTenantStorage;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

@CodeSharingSafe("StaticInitializer")
public class Logger implements XDOLogConstants {

  private static MultiTenantStorage<XDOLog> mLog = new MultiTenantStorage<XDOLog>();
  @CodeSharingSafe("StaticField")
  private static DebugUtil mDebug;
  @CodeSharingSafe("StaticField")
  private static SimpleDateFormat mDateFormatter;
  private static MultiTenantStorage<AtomicBoolean> mHasExceptions =
    new MultiTenantStorage<AtomicBoolean>();

  // --------------------------------------------------------------------------
  // Private constructor
  // --------------------------------------------------------------------------
  private Logger()
  {
  }

  /**
   * sets the current log instance.
   * @param pLog a log instance
   */
  public static void setLog(XDOLog pLog)
  {
    mLog.set(pLog);
  }

  public static XDOLog getLog()
  {
    return mLog.get();
  }

  /**
   * sets the level for this log instance.
   * @param pLevel desired logging level
   */
  public static void setLevel(int pLevel)
  {
    // Calls through mLog lock the shared storage object, so writes and setting changes on the log
    // are serialized across all tenants.
    synchronized (mLog) {
      mLog.get().setLevel(pLevel);
    }
  }

  /**
   * sets the module name for this log instance
   * @param pModule module name
   */
  public static void setModule(String pModule)
  {
    synchronized (mLog) {
      mLog.get().setModule(pModule);
    }
  }

  /**
   * logs a object with a log level. log level can be
   * UNEXPECTED, ERROR, EXCEPTION, EVENT, PROCEDURE, STATEMENT.
   */
  public static void log(Object pObj, String pMsg, int pLevel)
  {
    // Every log call goes to the current tenant's XDOLog first, whatever the level; that log
    // applies its own level and module filtering.
    synchronized (mLog) {
      mLog.get().write(pObj, pMsg, pLevel);
    }

    // Locking on mDebug throws NullPointerException if mDebug was never assigned, so log() relies
    // on mDebug being set before first use.
    synchronized (mDebug) {
      if (mDebug.isDebugMode()) {
        int level = mDebug.getLogLevel();
        // A debug log level of 0 turns debug output off; otherwise only messages at that level or
        // higher reach the debug writer.
        if (level != 0 && pLevel >= level) {
          mDebug.write(pObj, pMsg, pLevel);
        }
      }
    }

    // The flag is set once any message at level 4 or above is logged; it is never reset to false
    // by this class.
    AtomicBoolean flag = mHasExceptions.get();
    if ((flag == null || !flag.get()) && pLevel >= 4) {
      // A new AtomicBoolean replaces the stored one rather than flipping it, so each tenant's
      // storage holds its own flag object.
      mHasExceptions.set(new AtomicBoolean(true));
    }
  }

  /**
   * logs a String message. the log level is set to 1.
   * @param pMsg log info
   */
  public static void log(String pMsg)
  {
    // Plain messages default to level 1, the lowest level used here, so they never set the
    // exception flag.
    log(null, pMsg, 1);
  }

  /**
   * logs a String message with a specific log level.
   * @param pMsg a String input to write to log file.
   * @param pLevel  log level
   */
  public static void log(String pMsg, int pLevel)
  {
    log(null, pMsg, pLevel);
  }

  /**
   * logs a Throwable with the specific object info and the specific log level.
   * @param pObj the object where the Throwable is thrown
   * @param pError a Throwable
   * @param pLevel log level
   */
  public static void log(Object pObj, Throwable pError, int pLevel)
  {
    // The stack trace is rendered to text so it passes through the same string path and level
    // checks as plain messages.
    StringWriter sWriter = new StringWriter();
    PrintWriter pWriter = new PrintWriter(sWriter);
    pError.printStackTrace(pWriter);
    pWriter.flush();
    log(pObj, sWriter.toString(), pLevel);

    pWriter = null;
    sWriter = null;
  }

  /**
   * logs a Throwable with the specific log level. The object info used is null.
   * @param pError a Throwable
   * @param pLevel log level
   */
  public static void log(Throwable pError, int pLevel)
  {
    log(null, pError, pLevel);
  }

  /**
   * logs a Throwable with the specific object info, the log level is set to EXCEPTION.
   * @param pObj the object where the Throwable is thrown
   * @param pError a Throwable
   */
  public static void log(Object pObj, Throwable pError)
  {
    // Throwables logged without a level use 4, which is also the threshold that marks the Logger
    // as having logged an exception.
    log(pObj, pError, 4);
  }

  /**
   * logs a Throwable, the log level is set to EXCEPTION.
   * The object info used is null.
   * @param pError a Throwable
   */
  public static void log(Throwable pError)
  {
    log(pError, 4);
  }

  /**
   * checks if a logging level can log for current setting.
   * logging level can be UNEXPECTED, ERROR, EXCEPTION, EVENT, PROCEDURE, STATEMENT.
   * @param pLevel a logging level
   * @return true if the logging level can log out
   */
  public static boolean isEnabled(int pLevel)
  {
    synchronized (mLog) {
      return mLog.get().isEnabled(pLevel);
    }
  }

  /**
   * Returns flag telling if an Exception has been logged with the Logger.
   * @return flag telling if Logger has logged any Exceptions.
   */
  public static boolean hasExceptions() {
    AtomicBoolean flag = mHasExceptions.get();
    return flag != null && flag.get();
  }
  
  /**
   * get current time in string. string is in format "MMddyy_hhmmssSSS"
   * @return current time
   */
  public static synchronized String getTimeStampStr()
  {
    return mDateFormatter.format(new Date());
  }

  static {
    // The static block runs its body when no log is stored yet for the loading tenant, and sets
    // that log together with mDebug, mDateFormatter and the flag.
    if (mLog.get() == null) {
      mLog.set(new XDOLogImpl());
      mDebug = new DebugUtil();
      mDateFormatter = new SimpleDateFormat("MMddyy_hhmmssSSS");
      mHasExceptions.set(new AtomicBoolean(false));
    }
  }

  // -------------------------- Debug Features ----------------------------

  public static void init()
  {
    // The config file must be read before isDebugMode is checked, since that check reports the
    // state the file sets.
    mDebug.checkConfigFile();

    if (mDebug.isDebugMode()) {
      log("Logger.init(): *** DEBUG MODE IS ON. ***", 1);
      log("Logger.init(): LogDir=" + mDebug.getLogDir(), 1);
      // In debug mode the main log level is set from the debug level, so both filters use the same
      // threshold.
      setLevel(mDebug.getLogLevel());
    } else {
      log("Logger.init(): *** DEBUG MODE IS OFF. ***", 1);
    }
  }

  public static boolean isDebugMode()
  {
    return mDebug.isDebugMode();
  }

  public static String getLogDir()
  {
    return mDebug.getLogDir();
  }

  public static InputStream logFile(InputStream in, String filename)
  {
    return mDebug.logFile(in, filename);
  }

  public static Reader logFile(Reader in, String filename)
  {
    return mDebug.logFile(in, filename);
  }

  // -----------------------------------------------------------------------------------------
  // Test Code
  // -----------------------------------------------------------------------------------------
  public static void main(String[] args)
  {

    // This sample run logs every level under several module patterns, plain and as exceptions, so
    // the filtering can be checked by eye.
    oracle.dss.util.xdo.common.log.Logger.init();

    oracle.dss.util.xdo.common.log.Logger.setLevel(2);
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== no module setting", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "unexcpected string", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "error string", 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", "exception string", 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", "event string", 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", "procedure string", 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", "statement string", 1);

    oracle.dss.util.xdo.common.log.Logger.log("unexcpected null", 6);
    oracle.dss.util.xdo.common.log.Logger.log("error null", 5);
    oracle.dss.util.xdo.common.log.Logger.log("exception null", 4);
    oracle.dss.util.xdo.common.log.Logger.log("event null", 3);
    oracle.dss.util.xdo.common.log.Logger.log("procedure null", 2);
    oracle.dss.util.xdo.common.log.Logger.log("statement null", 1);

    oracle.dss.util.xdo.common.log.Logger.setModule("java.lang%");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== 'java.lang%' match", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "unexcpected string", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "error string", 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", "exception string", 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", "event string", 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", "procedure string", 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", "statement string", 1);

    oracle.dss.util.xdo.common.log.Logger.log("unexcpected null", 6);
    oracle.dss.util.xdo.common.log.Logger.log("error null", 5);
    oracle.dss.util.xdo.common.log.Logger.log("exception null", 4);
    oracle.dss.util.xdo.common.log.Logger.log("event null", 3);
    oracle.dss.util.xdo.common.log.Logger.log("procedure null", 2);
    oracle.dss.util.xdo.common.log.Logger.log("statement null", 1);

    oracle.dss.util.xdo.common.log.Logger.setModule("%.lang.String");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== '%.lang.String' match", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "unexcpected string", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "error string", 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", "exception string", 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", "event string", 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", "procedure string", 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", "statement string", 1);

    oracle.dss.util.xdo.common.log.Logger.log("unexcpected null", 6);
    oracle.dss.util.xdo.common.log.Logger.log("error null", 5);
    oracle.dss.util.xdo.common.log.Logger.log("exception null", 4);
    oracle.dss.util.xdo.common.log.Logger.log("event null", 3);
    oracle.dss.util.xdo.common.log.Logger.log("procedure null", 2);
    oracle.dss.util.xdo.common.log.Logger.log("statement null", 1);

    oracle.dss.util.xdo.common.log.Logger.setModule("java.io");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== java.io match", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "unexcpected string", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "error string", 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", "exception string", 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", "event string", 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", "procedure string", 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", "statement string", 1);

    oracle.dss.util.xdo.common.log.Logger.log("unexcpected null", 6);
    oracle.dss.util.xdo.common.log.Logger.log("error null", 5);
    oracle.dss.util.xdo.common.log.Logger.log("exception null", 4);
    oracle.dss.util.xdo.common.log.Logger.log("event null", 3);
    oracle.dss.util.xdo.common.log.Logger.log("procedure null", 2);
    oracle.dss.util.xdo.common.log.Logger.log("statement null", 1);


    oracle.dss.util.xdo.common.log.Logger.setModule("all");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== all match again", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "unexcpected string", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", "error string", 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", "exception string", 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", "event string", 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", "procedure string", 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", "statement string", 1);

    oracle.dss.util.xdo.common.log.Logger.log("unexcpected null", 6);
    oracle.dss.util.xdo.common.log.Logger.log("error null", 5);
    oracle.dss.util.xdo.common.log.Logger.log("exception null", 4);
    oracle.dss.util.xdo.common.log.Logger.log("event null", 3);
    oracle.dss.util.xdo.common.log.Logger.log("procedure null", 2);
    oracle.dss.util.xdo.common.log.Logger.log("statement null", 1);

    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== log", 6);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("no level exception"));
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("unexpected"), 6);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("error"), 5);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("exception"), 4);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("event"), 3);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("procedure"), 2);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("statement"), 1);


    oracle.dss.util.xdo.common.log.Logger.setModule("java.lang");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== log java.lang match ", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("no level exception string"));
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("unexpected string"), 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("error string"), 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("exception string"), 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("event string"), 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("procedure string"), 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("statement string"), 1);

    oracle.dss.util.xdo.common.log.Logger.log(new Exception("no level exception null"));
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("unexpected null"), 6);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("error null"), 5);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("exception null"), 4);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("event null"), 3);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("procedure null"), 2);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("statement null"), 1);

    oracle.dss.util.xdo.common.log.Logger.setModule("java.io");
    oracle.dss.util.xdo.common.log.Logger.log(null, "====================== log java.io match ", 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("no level exception string"));
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("unexpected string"), 6);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("error string"), 5);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("exception string"), 4);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("event string"), 3);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("procedure string"), 2);
    oracle.dss.util.xdo.common.log.Logger.log("a", new Exception("statement string"), 1);

    oracle.dss.util.xdo.common.log.Logger.log(new Exception("no level exception null"));
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("unexpected null"), 6);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("error null"), 5);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("exception null"), 4);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("event null"), 3);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("procedure null"), 2);
    oracle.dss.util.xdo.common.log.Logger.log(new Exception("statement null"), 1);

  }// main

}// Logger

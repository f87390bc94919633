/*
 * Builds java.util.logging records for four kinds of event: an action's begin and end, a secondary
 * request tied to a parent ECID, and a message added to a request. Each record carries a map of
 * supplemental attributes. Each public method first checks the logger's level and returns early if
 * the level is off. It then creates a record whose source class and method come from the stack,
 * fills a context map, and sets the attributes and logs inside try. The matching unset runs in
 * finally, even when logging throws. In this class the attribute hooks and the context encoding do
 * nothing; subclasses override them, and the key arrays tell the unset hook which keys each event
 * may have set.
 */
package oracle.adf.share.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.adf.share.common.impl.StackTraceAnalyzer;

/**
 * Base class for logger extensions that log request begin, end and message records
 * together with their supplemental attributes.
 */
public abstract class ADFLoggerExtension {

  public abstract Logger getLogger(String name, String bundle);

  public void begin(ADFLogger inst, Level level, String actionName, Map<String, String> contextData) {
    // A null action name makes begin a no-op, before the level check, because prepareBeginContext
    // trims the name.
    if (actionName == null)
      return;
    Logger logger = inst.getLogger();
    if (!logger.isLoggable(level))
      return;
    LogRecord rec = createLogRecord(level, actionName, inst.getClass().getName());
    // The logger is passed so its resource bundle can supply the action description and display
    // column.
    Map<String, String> cntx = prepareBeginContext(logger, actionName, contextData, rec);

    try {
      setSupplAttributes(rec, cntx);
      logger.log(rec);
    } finally {
      unsetSupplAttributes(rec, cntx, BEGIN_KEYS);
    }
  }

  public void end(ADFLogger inst, Level level, String actionName) {
    Logger logger = inst.getLogger();
    if (!logger.isLoggable(level))
      return;
    LogRecord rec = createLogRecord(level, actionName, inst.getClass().getName());
    Map<String, String> cntx = new HashMap<String, String>();
    // The end context holds only these two keys, which are exactly the keys in END_KEYS.
    cntx.put("ADF_MESSAGE_STATUS", "end");
    cntx.put("ADF_MESSAGE_ACTION_NAME", actionName);

    try {
      setSupplAttributes(rec, cntx);
      logger.log(rec);
    } finally {
      unsetSupplAttributes(rec, cntx, END_KEYS);
    }
  }

  public void logRelativeADFRequest(ADFLogger inst, String parentEcid) {
    Logger logger = inst.getLogger();
    if (!logger.isLoggable(Level.CONFIG))
      return;

    // Always logged at CONFIG with a fixed message; the parent ECID travels only as a supplemental
    // attribute.
    LogRecord rec = createLogRecord(Level.CONFIG, "Secondary ADF Request", inst.getClass().getName());
    Map<String, String> cntx = new HashMap<String, String>();
    cntx.put("ADF_MESSAGE_STATUS", "PARENT_REQUEST_ECID");
    cntx.put("PARENT_REQUEST_ECID", parentEcid);
    try {
      setSupplAttributes(rec, cntx);
      logger.log(rec);
    } finally {
      unsetSupplAttributes(rec, cntx, RELATIVE_KEYS);
    }
  }

  public void addMessageToRequest(ADFLogger inst, Level level, String actionName, Map<String, String> contextData,
                                  String messageTag, Throwable thrown) {
    Logger logger = inst.getLogger();
    if (!logger.isLoggable(level))
      return;

    LogRecord rec = createLogRecord(level, actionName, inst.getClass().getName());
    Map<String, String> cntx = prepareMessageContext(contextData, actionName, messageTag, rec);
    // The throwable goes on the record itself rather than into the context map.
    rec.setThrown(thrown);
    try {
      setSupplAttributes(rec, cntx);
      logger.log(rec);
    } finally {
      unsetSupplAttributes(rec, cntx, ADD_MESSAGE_KEYS);
    }
  }

  protected LogRecord createLogRecord(Level level, String msg, String loggerClassName) {
    LogRecord rec = new LogRecord(level, msg);
    setSourceNames(rec, loggerClassName);
    return rec;
  }

  /**
   * Empty in this class, so the base class logs records with no attributes attached.
   */
  protected void setSupplAttributes(LogRecord rec, Map<String, String> cntx) {
  }

  protected void unsetSupplAttributes(LogRecord rec, Map<String, String> cntx, String[] keys) {
  }

  /**
   * Empty here, so the caller's context data adds nothing to the map unless a subclass encodes it.
   */
  protected void encodeContextData(Map<String, String> cntx, Map<String, String> contextData) {
  }

  /**
   * Each array lists every key its event's context map can contain, so unset can clear them;
   * update the matching array when a key is added to a map.
   */
  protected static final String[] BEGIN_KEYS =
  { "Component", "ADF_MESSAGE_CONTEXT_DATA", "ADF_MESSAGE_ACTION_NAME", "ADF_MESSAGE_ACTION_DESC",
    "ADF_MESSAGE_STATUS", "ADF_MESSAGE_DEFAULT_CONTEXT_DATA" };
  protected static final String[] END_KEYS = { "ADF_MESSAGE_STATUS", "ADF_MESSAGE_ACTION_NAME" };
  protected static final String[] RELATIVE_KEYS = { "ADF_MESSAGE_STATUS", "PARENT_REQUEST_ECID" };
  protected static final String[] ADD_MESSAGE_KEYS =
  { "Component", "ADF_MESSAGE_CONTEXT_DATA", "ADF_MESSAGE_ACTION_NAME", "ADF_MESSAGE_STATUS" };

  protected Map<String, String> prepareBeginContext(Logger logger, String actionName, Map<String, String> contextData,
                                                            LogRecord rec) {
    ResourceBundle rb = logger.getResourceBundle();
    String actionDesc = "";
    String disCol = "";
    String disColValue = "";
    if (rb != null) {
      // For example, " Load Page " trims to "Load Page" and becomes "Load_Page", so the lookups
      // use "Load_Page_DESC" and "Load_Page_DISPLAY_COL".
      String actionNamePrefix = actionName.trim().replace(' ', '_');
      try {
        // A missing description key leaves actionDesc as "".
        actionDesc = rb.getString(actionNamePrefix + "_DESC");
      } catch (MissingResourceException k) {
      }
      try {
        // The bundle value names a key in contextData. For example, if the display column is "id"
        // and contextData holds id=7, the attribute below becomes "id=7". A missing entry gives
        // "id=".
        disCol = rb.getString(actionNamePrefix + "_DISPLAY_COL");
        String val = contextData != null ? contextData.get(disCol) : null;
        if (val != null)
          disColValue = val;
      } catch (MissingResourceException k) {
      }
    }
    Map<String, String> cntx = new HashMap<String, String>();
    // Component defaults to the record's source class only when the caller did not supply its own
    // Component.
    if (contextData == null || !contextData.containsKey("Component"))
      cntx.put("Component", rec.getSourceClassName());
    encodeContextData(cntx, contextData);
    cntx.put("ADF_MESSAGE_ACTION_NAME", actionName);
    cntx.put("ADF_MESSAGE_ACTION_DESC", actionDesc);
    cntx.put("ADF_MESSAGE_STATUS", "begin");
    // disCol stays "" when there is no bundle or no display-column key, so this attribute is then
    // left out.
    if (disCol != null && disCol.trim().length() > 0)
      cntx.put("ADF_MESSAGE_DEFAULT_CONTEXT_DATA", disCol + "=" + disColValue);
    return cntx;
  }

  protected Map<String, String> prepareMessageContext(Map<String, String> contextData, String actionName,
                                                              String messageTag, LogRecord rec) {
    Map<String, String> cntx = new HashMap<String, String>();
    if (contextData == null || !contextData.containsKey("Component"))
      cntx.put("Component", rec.getSourceClassName());
    encodeContextData(cntx, contextData);
    cntx.put("ADF_MESSAGE_ACTION_NAME", actionName);
    cntx.put("ADF_MESSAGE_STATUS", messageTag);
    return cntx;
  }

  protected void setSourceNames(LogRecord rec, String loggerClassName) {
    // A null name falls back to ADFLogger, so stack frames are matched against that class.
    if (loggerClassName == null)
      loggerClassName = "oracle.adf.share.logging.ADFLogger";
    final String finalLoggerClassName = loggerClassName;
    @SuppressWarnings("unchecked")
    StackTraceElement el =
        new StackTraceAnalyzer().getCallerFrame(new StackTraceAnalyzer.StackTraceElementChecker() {
                                                  public boolean isRelevantFrame(StackTraceElement se) {
                                                    return se.getClassName().equals(finalLoggerClassName);
                                                  }
                                                }, new StackTraceAnalyzer.StackTraceElementChecker() {
                                                  public boolean isRelevantFrame(StackTraceElement se) {
                                                    String cnam = se.getClassName();
                                                    return cnam.equals(finalLoggerClassName) ||
                                                           cnam.contains(".reflect.");
                                                  }
                                                });
    // If no frame is returned, the record keeps whatever source names LogRecord itself assigned.
    if (el != null) {
      rec.setSourceClassName(el.getClassName());
      rec.setSourceMethodName(el.getMethodName());
    }
  }
}

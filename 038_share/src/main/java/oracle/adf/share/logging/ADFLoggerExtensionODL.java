package oracle.adf.share.logging;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLogRecord;
import oracle.core.ojdl.logging.ODLLogger;
import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;

/**
 * Implementation that logs through ODL loggers and records, and publishes the
 * supplemental attributes to the DMS {@code ExecutionContext}.
 */
class ADFLoggerExtensionODL extends ADFLoggerExtension {

  private static final String MY_CLASS = "oracle.adf.share.logging.ADFLoggerExtensionODL";

  @Override
  public Logger getLogger(String name, String bundle) {
    if (bundle != null)
      return ODLLogger.getLogger(name, bundle);
    else
      return ODLLogger.getLogger(name);
  }

  @Override
  protected LogRecord createLogRecord(Level level, String msg, String loggerClassName) {
    ODLLogRecord rec = new ODLLogRecord(level, msg);
    setSourceNames(rec, loggerClassName);
    return rec;
  }

  @Override
  protected void encodeContextData(Map<String, String> cntx, Map<String, String> contextData) {
    String ctxData = ADFLoggerUtil.convertContextDataMap(contextData);
    // An empty encoded string adds no ADF_MESSAGE_CONTEXT_DATA attribute.
    if (ctxData.length() > 0)
      cntx.put("ADF_MESSAGE_CONTEXT_DATA", ctxData);
  }

  /**
   * Sets the supplemental attributes on the record and, once the attribute keys
   * are registered, in the current {@code ExecutionContext}.
   * @param rec the record to mark
   * @param cntx supplemental attributes to set
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void setSupplAttributes(LogRecord rec, Map<String, String> cntx) {
    // The cast holds only for records created by createLogRecord here, which are ODLLogRecord
    // instances.
    if (rec != null)
      ((ODLLogRecord)rec).setSupplAttributes(cntx);
    // Reading this field triggers the one-time key registration; if it failed, values go on the
    // record only and not the ExecutionContext.
    if (SingletonRegistration.initialized) {
      ExecutionContext ec = ExecutionContext.get();
      for (Map.Entry<String, String> ent : cntx.entrySet())
        ec.setValue(ent.getKey(), ent.getValue());
    }
  }

  /**
   * Clears the supplemental attributes from the record and the current {@code ExecutionContext}.
   * @param rec the record to clear
   * @param cntx the attributes to unset
   * @param keys the keys of the attributes to unset; this is ignored, the keys
   * of the map are used instead
   */
  @Override
  protected void unsetSupplAttributes(LogRecord rec, Map<String, String> cntx, String[] keys) {
    if (rec != null)
      ((ODLLogRecord)rec).setSupplAttributes(null);
    if (SingletonRegistration.initialized) {
      ExecutionContext ec = ExecutionContext.get();
      // Clears every key that was set, which can differ from the keys array since optional entries
      // may be absent.
      for (String ent : cntx.keySet())
        ec.setValue(ent, null);
    }
  }

  /**
   * Handle lazy registration of the supplemental attribute keys, done at most once,
   * allowing us to catch any errors in doing so and not fail when initializing this class.
   */
  private static class SingletonRegistration {
    /**
     * The holder class delays registration until the first read, and class initialisation runs it
     * at most once.
     */
    static final boolean initialized = initSupplementalAttributes();
  }

  private static boolean initSupplementalAttributes() {
    try {
      DMSContextManager.setKeyAttribute("ADF_MESSAGE_CONTEXT_DATA", 1);
      DMSContextManager.setKeyAttribute("ADF_MESSAGE_ACTION_NAME", 1);
      DMSContextManager.setKeyAttribute("ADF_MESSAGE_ACTION_DESC", 1);
      DMSContextManager.setKeyAttribute("ADF_MESSAGE_STATUS", 1);
      DMSContextManager.setKeyAttribute("ADF_MESSAGE_DEFAULT_CONTEXT_DATA", 1);
      DMSContextManager.setKeyAttribute("PARENT_REQUEST_ECID", 1);
      DMSContextManager.setKeyAttribute("CUSTOM_APPLICATION_NAME", 1);
      DMSContextManager.setKeyAttribute("CUSTOM_APPLICATION_MODE", 1);
      DMSContextManager.setKeyAttribute("CUSTOM_APPLICATION_USER_ID", 1);
      DMSContextManager.setKeyAttribute("Component", 1);
      return true;
    } catch (Exception e) {
      Logger.getLogger(MY_CLASS).log(Level.WARNING, "SupplementalAttribute registration failed", e);
      return false;
    }
  }

}

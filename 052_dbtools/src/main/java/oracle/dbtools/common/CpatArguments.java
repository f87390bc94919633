/*
 * Hands out the migrateadvisor option values. A map entry put under an option name overrides the
 * value parsed into the script-runner context under CMD_PARMS, and the typed getters cast
 * whichever of the two they find.
 */
package oracle.dbtools.common;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.commands.MigrateAdvisorOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class CpatArguments extends HashMap<String, Object> implements Cloneable {

  private final ScriptRunnerContext _ctx;
  
  public CpatArguments(ScriptRunnerContext ctx) {
    _ctx = ctx;
  }

  /**
   * Checks only the parsed parameters, not entries in this map.
   */
  public boolean has(String opt) {
    return _ctx.getParameterInstance().getParameter(MigrateAdvisorOptions.CMD_PARMS, opt) != null;
  }
  
  public String getString(String opt) {
    
    if (get(opt) != null) {
      return (String) get(opt);
    }
    else {
      return _ctx.getParameterInstance().getParameterAsString(MigrateAdvisorOptions.CMD_PARMS, opt);
    }
    
  }
  
  public boolean getBoolean(String opt) {
    
    // An InvalidParameterException from the context lookup yields false; a map entry of another
    // type throws ClassCastException instead.
    try {
      if (get(opt) != null) {
        return (Boolean) get(opt);
      }
      else {
        return _ctx.getParameterInstance().getParameterAsBoolean(MigrateAdvisorOptions.CMD_PARMS, opt);
      }
    }
    catch (InvalidParameterException e ) {
      return false;
    }
  }
  
  public Integer getInteger(String opt) {
    
    try {
      if (get(opt) != null) {
        return (Integer) get(opt);
      }
      else {
        return _ctx.getParameterInstance().getParameterAsInt(MigrateAdvisorOptions.CMD_PARMS, opt);
      }
    }
    catch (InvalidParameterException e ) {
      // An invalid parsed value gives null.
      return null;
    }  
    
  }  
  
  @SuppressWarnings("unchecked")
  public List<String> getList(String opt) {

    try {
      
      if (get(opt) != null) {
        return (List<String>) get(opt);
      }
      else {
        // Get the list the first time and cache it
        List<String> value = _ctx.getParameterInstance().getParameterAsList(MigrateAdvisorOptions.CMD_PARMS, opt);
        // A null result is stored too, but get then returns null, so the next call asks the
        // context again.
        put(opt, value);
        return value;
      }
    }
    catch (InvalidParameterException e ) {
      return null;
    }
  }
}

package oracle.dbtools.arbori;

/**
 * An arbori program text that can't be read: where and why. A script error of the platform's
 * scripting API, as callers catch either.
 */
public class ScriptException extends javax.script.ScriptException {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }
}

package oracle.dbtools.migration.core;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.metadata.persistence.PersistableObject;

/**
 * Holds named variables for a migration run, matched case-insensitively, plus a cancel flag.
 */
public abstract class MigrationContext implements Cancelable {
  private volatile boolean m_shouldCancel = false;

  private static final String FIELD_REGEX = "\\$\\{.+?\\}";

  /**
   * Keys are always stored upper-cased, so "schema" and "SCHEMA" are the same variable.
   */
  protected Map<String, Object> m_vars = Collections.synchronizedMap(new HashMap<String, Object>());

  public MigrationContext() {

  }

  public void setContextVariable(String var, Object val) {
    m_vars.put(var.toUpperCase(), val);
  }

  public void resetContextVariable(String var) {
    String tmp = var.toUpperCase();
    if (m_vars.containsKey(tmp)) {
      m_vars.remove(tmp);
    }
  }

  /**
   * Returns null both for an unset name and for a name stored with a null value.
   */
  public Object getContextVariable(String var) {
    String tmp = var.toUpperCase();

    if (m_vars.containsKey(tmp)) {
      return m_vars.get(tmp);
    }
    return null;
  }

  /**
   * Applies context variables to SQL String.
   * 
   * Variables are in format ${&lt;var name&gt;} where var name is either a
   * simple variable or in format &lt;variable&gt;.&lt;member&gt;
   * 
   * @param qry
   *          String to put vars into.
   * @return modified sql string.
   * @throws IllegalStateException
   *           Thrown when a variable is not found.
   */
  public String applyToSQLString(String qry) {
    StringBuffer out = new StringBuffer();
    try {
      Pattern p = Pattern.compile(FIELD_REGEX);
      Matcher m = p.matcher(qry);
      String varname;
      String varobj;
      String varmem;
      Object value;

      String temp = "";
      // Each match is "${...}" and is non-greedy, so "${A}${B}" gives two matches, not one.
      while (m.find()) {
        temp = m.group();
        // Drops the leading "${" and the trailing "}", so "${cat.name}" becomes "CAT.NAME".
        varname = temp.subSequence(2, temp.length() - 1).toString().toUpperCase();
        // check if member based variable or simple variable
        if (varname.indexOf('.') != -1) {
          // Splits at the first dot only: "A.B.C" looks up variable "A" with member "B.C".
          varmem = varname.substring(varname.indexOf('.') + 1);
          varobj = varname.substring(0, varname.indexOf('.'));
          value = getContextVariable(varobj);
          if (value instanceof PersistableObject) {
            temp = ((PersistableObject) value).getProperty(varmem);
          } else {
            throw new IllegalStateException(MessageFormat.format(
                Messages.getString("MigrationContext.2"), varname)); //$NON-NLS-1$
          }
          if (temp == null) {
            throw new IllegalStateException(MessageFormat.format(
                Messages.getString("MigrationContext.3"), varname)); //$NON-NLS-1$
          }
        } else {
          value = getContextVariable(varname);
          if (value != null) {
            temp = value.toString();
          } else {
            throw new IllegalStateException(MessageFormat.format(
                Messages.getString("MigrationContext.4"), varname)); //$NON-NLS-1$
          }
        }
        // escape backslashes and dollar signs in the value so the replacement keeps them literally
        int indexOfBS = 0;
        // appendReplacement treats '$' as a group reference, so each one gets a backslash; the
        // index skips past the inserted character. Backslashes already in the value are doubled
        // first.
        temp = temp.replace("\\", "\\\\");
        while ((indexOfBS = temp.indexOf('$', indexOfBS)) >= 0) {
          temp = temp.substring(0, indexOfBS) + "\\" + temp.substring(indexOfBS);
          indexOfBS += 2;
        }
        m.appendReplacement(out, temp);
      }
      m.appendTail(out);
    } catch (Exception e) {
      // Every failure, including the specific ones thrown above, is rewrapped here, so callers
      // only ever get this message.
      throw new IllegalStateException(MessageFormat.format(
          Messages.getString("MigrationContext.4"), e.getLocalizedMessage())); //$NON-NLS-1$
    }
    return out.toString();
  }

  public void signalCancel() {
    m_shouldCancel = true;
  }
  
  public boolean shouldCancel() {
    return m_shouldCancel;
  }
}

/* Stand-in for the IDE platform's TriStateBoolean: checked, unchecked, or partly checked (a tree
   node some of whose children are checked). */
package oracle.ide.util;

public enum TriStateBoolean {
  TRUE, FALSE, TRI_STATE;

  public boolean isTriState() {
    return this == TRI_STATE;
  }
}

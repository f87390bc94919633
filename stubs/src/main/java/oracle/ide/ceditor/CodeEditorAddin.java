/* Stand-in for the IDE platform's code editor addin (its settings are keyed by its class). */
package oracle.ide.ceditor;

import oracle.ide.Addin;

public class CodeEditorAddin implements Addin {
  public void initialize() {
  }
}

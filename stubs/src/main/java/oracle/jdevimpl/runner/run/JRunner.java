/* Stand-in for the IDE platform's Java runner: only its Run Project action (the host runs no
   projects, so nothing handles it but the controllers extensions add). */
package oracle.jdevimpl.runner.run;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class JRunner {
  private static final JRunner INSTANCE = new JRunner();

  public static JRunner getInstance() {
    return INSTANCE;
  }

  public IdeAction getActionRunProject() {
    return IdeAction.get(Ide.findOrCreateCmdID("oracle.jdevimpl.runner.run.RunProject"), "Run Project", (javax.swing.Icon) null);
  }
}

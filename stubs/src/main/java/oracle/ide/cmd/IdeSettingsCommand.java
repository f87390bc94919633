/* Stand-in for the IDE platform's IdeSettingsCommand: Tools > Preferences, which opens the
   Preferences dialog. */
package oracle.ide.cmd;

import oracle.ide.Ide;
import oracle.ide.controller.Command;

public class IdeSettingsCommand extends Command {
  public IdeSettingsCommand() {
    super(Ide.PREFERENCES_CMD_ID, NO_CHANGE);
  }

  public int doit() throws Exception {
    Ide.getSettings().showDialog(Ide.getMainWindow());
    return OK;
  }

  /** Called once when the IDE starts, before the command first runs. */
  public void init() {
  }
}

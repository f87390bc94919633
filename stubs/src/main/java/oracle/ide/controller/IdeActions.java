/* Stand-in for the IDE platform's IdeActions: the platform's own actions that extensions look up
   (and may give another command class). */
package oracle.ide.controller;

import oracle.ide.Ide;

public final class IdeActions {
  private IdeActions() {
  }

  /** File > Save As; its command is the platform's SaveAsCommand until an extension sets another. */
  public static IdeAction getFileSaveAsAction() {
    return IdeAction.findOrCreate(Ide.findOrCreateCmdID("oracle.ide.cmd.SaveAsCommand"),
        javax.ide.util.MetaClass.newMetaClass(oracle.ide.cmd.SaveAsCommand.class), "Save As...");
  }

  /** Tools > Preferences. */
  public static IdeAction getToolsPreferencesAction() {
    return IdeAction.get(Ide.PREFERENCES_CMD_ID);
  }
}

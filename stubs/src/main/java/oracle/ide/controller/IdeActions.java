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

  public static IdeAction getEditCopyAction() {
    return named("Edit.Copy", "Copy");
  }

  public static IdeAction getEditCutAction() {
    return named("Edit.Cut", "Cut");
  }

  public static IdeAction getEditPasteAction() {
    return named("Edit.Paste", "Paste");
  }

  public static IdeAction getEditSelectAllAction() {
    return named("Edit.SelectAll", "Select All");
  }

  public static IdeAction getSearchFindAction() {
    return named("Search.Find", "Find...");
  }

  public static IdeAction getFileCloseAction() {
    return named("File.Close", "Close");
  }

  public static IdeAction getFileExitAction() {
    return IdeAction.get(Ide.EXIT_CMD_ID);
  }

  public static IdeAction getFileReloadNodesAction() {
    return named("File.Reload", "Reload");
  }

  public static IdeAction getViewFreezeAction() {
    return named("View.Freeze", "Freeze View");
  }

  public static IdeAction getViewNewViewAction() {
    return named("View.NewView", "New View");
  }

  /** The platform's action of this command, named on first use. */
  private static IdeAction named(String cmd, String name) {
    IdeAction a = IdeAction.get(Ide.findOrCreateCmdID(cmd));
    if (a.getValue(javax.swing.Action.NAME) == null || cmd.equals(a.getValue(javax.swing.Action.NAME))) {
      a.putValue(javax.swing.Action.NAME, name);
    }
    return a;
  }

  /** Tools > Preferences. */
  public static IdeAction getToolsPreferencesAction() {
    return IdeAction.get(Ide.PREFERENCES_CMD_ID);
  }
}

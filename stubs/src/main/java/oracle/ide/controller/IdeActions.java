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
    return named(18, "Copy");
  }

  public static IdeAction getEditCutAction() {
    return named(17, "Cut");
  }

  public static IdeAction getEditPasteAction() {
    return named(19, "Paste");
  }

  public static IdeAction getEditSelectAllAction() {
    return named(22, "Select All");
  }

  public static IdeAction getSearchFindAction() {
    return named(23, "Find...");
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
    return named(Ide.findOrCreateCmdID(cmd), name);
  }

  /** The platform's edit and find commands keep its ids (cut 17, copy 18, paste 19, select all 22, find 23), as the views that handle them read them. */
  private static IdeAction named(int id, String name) {
    IdeAction a = IdeAction.get(id);
    if (a.getValue(javax.swing.Action.NAME) == null || String.valueOf(Ide.findCmdName(id)).equals(a.getValue(javax.swing.Action.NAME))) {
      a.putValue(javax.swing.Action.NAME, name);
    }
    return a;
  }

  /** Tools > Preferences. */
  public static IdeAction getToolsPreferencesAction() {
    return IdeAction.get(Ide.PREFERENCES_CMD_ID);
  }
}

/*
 * Inherits everything from the backup editor and only swaps the help topic, which is set after the
 * inherited init so it replaces any earlier one.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.help.HelpInfo;

public class RepositoryExportEditor extends RepositoryBackupEditor {
  
  @Override
  protected void init() {
    super.init();
    this.helpInfo = new HelpInfo(TimesTenHelpID.REPOSITORY_EXPORT_EDITOR.toString());
  }
}

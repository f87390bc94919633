/*
 * Grant editor variant that swaps in X10GrantPrivilegesPanel for the given object and shows it in
 * a one-page wizard dialog centred on the main window. After the dialog's setVisible call returns,
 * it fires privilege-change notifications.
 */
package oracle.dbtools.raptor.timesten.dialogs.grants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.grants.GenericGrantEditor;
import oracle.dbtools.raptor.dialogs.grants.GrantPrivilegesPanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.view.View;

public class X10GrantEditor extends GenericGrantEditor {
  /**
   * Kept so grantPrivileges can build the panel for the same object passed to the superclass.
   */
  private final DBObject theDBObject;

  public X10GrantEditor(DBObject dbObject) {
    super(dbObject);
    this.theDBObject = dbObject;
  }

  public X10GrantEditor(View view, Toolbar toolbar, DBObject dbObject) {
    super(view, toolbar, dbObject);
    this.theDBObject = dbObject;
  }

  @Override
  public void grantPrivileges(ObjectActionController.ObjectActionPostProcess process) {
    // The panel also acts as the dialog's action listener, so it handles the dialog's buttons.
    GrantPrivilegesPanel result = new X10GrantPrivilegesPanel(theDBObject, process);
    HelpSystem.getHelpSystem().registerTopic(result, "f1_ott_table_grant_privileges_html");

    JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(result, null,
        Messages.getString("X10GrantEditor.grant"), 10);
    dialog.addActionListener(result);
    dialog.setSize(600, 300);
    // pack resizes the dialog after setSize, then the panel's preferred size is copied onto it.
    dialog.pack();
    dialog.setPreferredSize(result.getPreferredSize());
    IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
    dialog.setVisible(true);
    firePrivChanges();
  }
}

/*
 * Checks that the rename-model dialog, given the semantic model M1 under RDFUSER and the text M2
 * typed into its new_name control, builds a SEM_APIS.RENAME_MODEL block that names both.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.ui.RenameModelActionDialog;

import org.junit.jupiter.api.Test;

class ActionDialogTest {

  @Test
  void renameModelScriptTakesTheTypedNewName() {
    DBObject model = new DBObject(DBURLFormatHelper.getURL(
        DBURLFormatHelper.getURL("sqldev", "nowhere", null, "RDFUSER", "SEM_MODEL"), "M1"));
    model.getDictionary().put("NETWORK_OWNER", "MDSYS");
    model.getDictionary().put("NETWORK_NAME", "");
    RenameModelActionDialog dialog = new RenameModelActionDialog();
    dialog.setDBObject(model);
    // createPanel builds the controls that the loop below searches for new_name.
    dialog.createPanel(null);

    for (ActionControl control : dialog.getPropertiesTab().getControls()) {
      if ("new_name".equals(control.getName())) {
        ((TextBoxActionControl) control).setText("M2");
      }
    }
    assertEquals("BEGIN SEM_APIS.RENAME_MODEL('M1', 'M2'); END;", dialog.getScript());
  }
}

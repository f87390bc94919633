/*
 * Shows the line editor's current key map name in the status bar. When the reader reports none, or
 * the generic "main" map, the configured editor mode decides between "emacs" and "viins".
 */
package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.newscriptrunner.settings.namespaces.global.EditorSettingSupport;

import org.jline.utils.AttributedString;

public class EditModeComponent implements StatusBarComponent {

  @Override
  public String getName() {
    return "editmode";
  }

  @Override
  public String getDescription() {
    return StatusBarHelp.getString("editmode");
  }

  @Override
  public void update(Context context) {
    String keyMapName = context.getReader().getKeyMap();
    if (keyMapName == null || keyMapName.equals("main")) {
      // Any editor mode other than "emacs", including null, is shown as "viins".
      keyMapName =
          "emacs"
              .equals(EditorSettingSupport.getEditorMode(context.getScriptRunnerContext(), context.getConsole())) ? "emacs"
                  : "viins";
    }

    context.append(new AttributedString(keyMapName));
  }

}

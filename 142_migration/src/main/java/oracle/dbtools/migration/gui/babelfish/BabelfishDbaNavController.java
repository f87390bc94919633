/*
 * Handles the install-translator command in navigator windows by launching one
 * InstallSQLTranslatorMenu per selected DbaConnection. The command id is found or created from a
 * fixed string when the class loads, and the context-menu listener uses the same id.
 */
package oracle.dbtools.migration.gui.babelfish;

import oracle.dbtools.raptor.dba.navigator.DbaConnection;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

public class BabelfishDbaNavController implements Controller {
  
  private static final String INSTALL_SQLTRANSLATOR= "DbaNavigator.INSTALL_SQLTRANSLATOR";
  public static final int  INSTALL_SQLTRANSLATOR_ID =
      Ide.findOrCreateCmdID(INSTALL_SQLTRANSLATOR);

  private static Controller m_controller = null;

  BabelfishDbaNavController(Controller wrapped) {
  }
  @Override
  public boolean handleEvent(IdeAction ideAction, Context context) {
    boolean r = false;
    if (context.getView() instanceof NavigatorWindow) {

      if (ideAction.getCommandId() == INSTALL_SQLTRANSLATOR_ID) {
        // Each DbaConnection gets its own copy of the context narrowed to that one element, so
        // each menu sees a single selection. The command counts as handled whenever it arrives in
        // a NavigatorWindow, even with nothing selected; other commands or views return false.
        Element[] es = context.getSelection();
        if (es != null) {
          for (Element e : es) {
            if (e instanceof DbaConnection) {
              InstallSQLTranslatorMenu menu = new InstallSQLTranslatorMenu();
              Context single = new Context(context);
              single.setSelection(new Element[] { e });
              menu.setContext(single);
              menu.launch();
            }
          }
        }
        r = true;
      }
    }
    return r;
  }


  @Override
  public boolean update(IdeAction ideAction, Context context) {
    return false;
  }

  /**
   * Lazily creates one controller on the first call and returns it afterward.
   */
  public static Controller getInstance() {
    if (m_controller == null) {
      m_controller = new BabelfishDbaNavController(null);
    }
    return m_controller;
  }

}

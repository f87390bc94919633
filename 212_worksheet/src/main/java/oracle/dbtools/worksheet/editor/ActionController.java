/*
 * Runs the code template command: when the command arrives and CodeTemplatesMenu.canShow accepts
 * the context, a template is inserted into the focused pane of the context's view.
 */
package oracle.dbtools.worksheet.editor;

import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.javatools.editor.BasicEditorPaneContainer;

/**
 * Handles the code template command for editor views.
 */
public class ActionController implements Controller
{
  public ActionController()
  {
    super();
  }

  @Override
  public boolean handleEvent(IdeAction ideAction, Context context)
  {
    if (ideAction.getCommandId() == CodeTemplatesMenu.CODE_TEMPLATE) {           
      if (CodeTemplatesMenu.canShow(context)) {
        CodeTemplateUtil.insertTemplate(((BasicEditorPaneContainer) context.getView()).getFocusedEditorPane());
      }
      // Returning true marks the command handled even when canShow rejected the context, so
      // nothing is inserted and the event is not passed on.
      return true;
    } 
    return false;
  }

  @Override
  public boolean update(IdeAction ideAction, Context context)
  {
    // Reports true for the code template command whatever the context, and false for every other
    // command.
    return ideAction.getCommandId() == CodeTemplatesMenu.CODE_TEMPLATE;
  }
}

/*
 * Registers RestHandlerEditor for handler editor nodes, with its menu label taken from the
 * resource bundle.
 */
package oracle.dbtools.rest.editor;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.navigator.RestHandlerEditorNode;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class RestHandlerEditorAddin  extends RestEditorAddin   
{
  @Override
  public Class<RestHandlerEditor> getEditorClass()
  {
    return RestHandlerEditor.class;
  }

  @Override
  public MenuSpec getMenuSpecification()
  {
    return new MenuSpec(RestArb.getString("HANDLER_EDITOR_MENU"), null, null);
  }

  @Override
  public float getEditorWeight(Element element)
  {
    // NaN means the editor is not offered for any other element.
    return (element instanceof RestHandlerEditorNode) ? 0.5f : Float.NaN;
  }
}

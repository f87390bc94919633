/*
 * Registers RepositoryBackupEditor under the menu label Backup Information. getEditorWeight
 * returns 0.5 only for AbstractNode elements whose isBackupNode is true, and NaN otherwise.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import javax.swing.Icon;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * EditorAddin for Backup editor window
 */
public class RepositoryBackupEditorAddin
extends EditorAddin
{
  public RepositoryBackupEditorAddin()
  {
    super();
  }

  public Class getEditorClass()
  {
    return RepositoryBackupEditor.class;
  }

  public MenuSpec getMenuSpecification()
  {
    MenuSpec spec =
      new MenuSpec("Backup Information", null, (Icon)null);
    return spec;
  }

  @SuppressWarnings("rawtypes")
  public float getEditorWeight(Element element)
  {
    if (element instanceof AbstractNode){
      return (((AbstractNode)element).isBackupNode()?.5F:Float.NaN);
    }else
      return Float.NaN;
  }
}

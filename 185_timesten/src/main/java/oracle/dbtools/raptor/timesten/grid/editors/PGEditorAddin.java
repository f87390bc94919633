/*
 * Registers PGEditor for physical group nodes: getEditorWeight returns 0.5 for an AbstractNode
 * whose isPGNode is true, and NaN for any other element.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * EditorAddin for Physical Group editor window
 */
public class PGEditorAddin
extends EditorAddin
{
public Class getEditorClass()
{
 return PGEditor.class;
}

public MenuSpec getMenuSpecification()
{

 MenuSpec spec = new MenuSpec("Physical Group Information", null, null);
 return spec;
}

public float getEditorWeight(Element element)
{
   if (element instanceof AbstractNode){
     return (((AbstractNode)element).isPGNode()?.5F:Float.NaN);
   }else
     return Float.NaN;

}
}

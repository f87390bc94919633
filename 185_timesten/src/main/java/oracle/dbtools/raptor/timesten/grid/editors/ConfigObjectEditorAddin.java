/*
 * Registers `ConfigObjectEditor` with the IDE editor framework under a fixed menu label.
 * `getEditorWeight` offers 0.5 for an `AbstractNode` that reports itself as a config-object node,
 * and NaN for any other element.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class ConfigObjectEditorAddin extends EditorAddin {
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class getEditorClass() {
		return ConfigObjectEditor.class;
	}

	@Override
	public MenuSpec getMenuSpecification() {
		return new MenuSpec("Configuration Object Information", null, null);
	}

	@Override
	public float getEditorWeight(Element e) {
		if (e instanceof AbstractNode) {
			if (((AbstractNode)e).isConfigObjectNode()) 
				return 0.5F;
			else
				return Float.NaN;
		} else {
			return Float.NaN;
		}
	}
}

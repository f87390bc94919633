/*
 * Registers the graphical editor with the IDE for scheduler viewer nodes. getEditorWeight returns
 * 99 for a ViewerNode whose DBObject type is "SCHEDULER" or "SCHNEWJOB", and NaN for anything
 * else. NaN is also returned when the lookup throws. The menu entry takes its title from
 * SchedulerArb, and the editor is marked non-duplicable.
 */
package oracle.dbtools.scheduler.editors.graphical;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class GraphicalEditorAddin extends EditorAddin {

    public static final String PALETTEPROVIDER_ID = GraphicalEditorAddin.class.getName();

    @Override
    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    @Override
    public Class<? extends Editor> getEditorClass() {
        return GraphicalEditor.class;
    }

    @Override
    public float getEditorWeight(Element element) {
		try {
			if (!(element instanceof ViewerNode)) {
				return Float.NaN;
			}
			ViewerNode viewerNode = (ViewerNode) element;

			DBObject dbObject = viewerNode.getDBObject();

			if (dbObject.getObjectType().equals("SCHEDULER")) {
				return 99F;
			}
				if (dbObject.getObjectType().equals("SCHNEWJOB")) {
					return 99F;
				}
            
			
			return Float.NaN;
		} catch (Exception e) {
			return Float.NaN;
		}
    }

    /**
     * Can not have more than one.
     */
    public boolean isDuplicable()
    {
        return false;
    }

    /**
     * Returns null, so no menu entry is created, when the title lookup or the MenuSpec
     * construction throws.
     */
    @Override
    public MenuSpec getMenuSpecification() {

		MenuSpec menuSpec = null;
		String schemaName = "";
		try {
			String name = SchedulerArb.get("GRAPHICALEDITOR_TITLE");
			menuSpec = new MenuSpec(name, null,null);
		} catch (Exception e) {
			// dont add menu item - something is wrong.
		}
		return menuSpec;
    }

}

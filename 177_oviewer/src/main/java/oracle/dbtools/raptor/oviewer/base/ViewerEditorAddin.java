package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * One tab of the object viewer of one object type: the viewer of a {@link ViewerNode} of that type
 * shows it, named by the tab name, with an editor of the given class. Tabs come in the order their
 * addins are made (each weighs a little less than the one before).
 */
public class ViewerEditorAddin extends EditorAddin {
    private static float s_nextWeight = 10000;
    private static final java.util.Set<String> s_types = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    private final String _type;
    private final Class<?> _editorClass;
    private final String _tabName;
    private final float _weight;

    public ViewerEditorAddin(String type, String editorClass, String tabName) throws ClassNotFoundException {
        _type = type;
        _editorClass = Class.forName(editorClass, true, ViewerEditorAddin.class.getClassLoader());
        _tabName = tabName;
        synchronized (ViewerEditorAddin.class) {
            _weight = s_nextWeight--;
        }
        s_types.add(type);
    }

    /** Whether objects of the type have viewer tabs. */
    public static boolean hasViewer(String type) {
        return s_types.contains(type);
    }

    @Override
    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    /** NaN unless the element is a viewer node of this addin's object type. */
    @Override
    public float getEditorWeight(Element element) {
        if (element instanceof ViewerNode) {
            DBObject o = ((ViewerNode) element).getDBObject();
            if (o != null && _type.equals(o.getObjectType())) {
                return _weight;
            }
        }
        return Float.NaN;
    }

    @Override
    public Class getEditorClass() {
        return _editorClass;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec(_tabName, null, null);
    }

    public String getType() {
        return _type;
    }

    public String getTabName() {
        return _tabName;
    }
}

package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * One tab of the object viewer of one object type: the viewer of a {@link ViewerNode} of that type
 * shows it, named by the tab name, with an editor of the given class. Tabs come in the order their
 * addins are made (each weighs a little less than the one before). A tab given a connection subtype
 * is shown for the objects of that subtype's connections alone (as a navigator definition's connType).
 */
public class ViewerEditorAddin extends EditorAddin {
    private static float s_nextWeight = 10000;
    private static final java.util.Set<String> s_types = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    /** Keyed by object type and connection subtype (joined by a newline) for the types whose tabs are all for connection subtypes, with that subtype. */
    private static final java.util.Map<String, String> s_subtypeTypes = new java.util.concurrent.ConcurrentHashMap<String, String>();

    private final String _type;
    private final Class<?> _editorClass;
    private final String _tabName;
    private final float _weight;
    private final String _subtype;

    public ViewerEditorAddin(String type, String editorClass, String tabName) throws ClassNotFoundException {
        this(type, editorClass, tabName, null);
    }

    public ViewerEditorAddin(String type, String editorClass, String tabName, String subtype) throws ClassNotFoundException {
        _type = type;
        _subtype = subtype;
        _editorClass = Class.forName(editorClass, true, ViewerEditorAddin.class.getClassLoader());
        _tabName = tabName;
        synchronized (ViewerEditorAddin.class) {
            _weight = s_nextWeight--;
        }
        if (subtype == null) {
            s_types.add(type);
        } else if (!s_types.contains(type)) {
            s_subtypeTypes.put(type + '\n' + subtype, subtype);
        }
    }

    /** Whether objects of the type have viewer tabs. */
    public static boolean hasViewer(String type) {
        return s_types.contains(type);
    }

    /** Whether objects of the type on the named connection have viewer tabs. */
    public static boolean hasViewer(String type, String connectionName) {
        return s_types.contains(type) || s_subtypeTypes.containsKey(type + '\n' + subtype(connectionName));
    }

    private static String subtype(String connectionName) {
        java.util.Properties info = connectionName == null ? null : oracle.dbtools.raptor.utils.Connections.getInstance().getConnectionInfo(connectionName);
        return info == null ? null : info.getProperty("subtype"); //$NON-NLS-1$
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
            if (o != null && _type.equals(o.getObjectType()) && (_subtype == null || _subtype.equals(subtype(o.getConnectionName())))) {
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

package oracle.dbtools.raptor.oviewer.cloud;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public class CloudEditorUtils {
    private static CloudEditorUtils _INSTANCE;

    //map of object types and the tab names registered for them
    HashMap<String, ArrayList<String>> _editors = new HashMap<>();

    private CloudEditorUtils() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static CloudEditorUtils getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new CloudEditorUtils();
        }
        return _INSTANCE;
    }

    /**
     * Loads a holder class and registers an addin for a new tab name of a type. Failing to find
     * the holder class throws before the name is recorded.
     */
    public void addTab(String tabName, String type, Class<? extends Editor> clazz, Float customWeight, String uri, ViewerStyle style) throws ClassNotFoundException {
        //only tabs without an explicit editor class are registered here
        if (clazz != null) {
            return;
        }
        //just don't allow registering the same name twice
        if (_editors.get(type) == null) {
            _editors.put(type, new ArrayList<String>());
        }

        ArrayList<String> l = _editors.get(type);
        if ((l.contains(tabName))) {
            return;
        }

        //each tab of a type gets its own holder editor class, picked by its index
        int size = l.size();
        // With two tabs already on a type, the third uses holder class JSONBasedEditor2, so each
        // tab of a type has its own class.
        String name = "oracle.dbtools.raptor.oviewer.jsoneditor.holders.JSONBasedEditor" + size;
        Class<?> registeredClass =  this.getClass().getClassLoader().loadClass(name).asSubclass(Editor.class);


        _editors.get(type).add(tabName);
        BasicCloudEditorAddin eaddin = new BasicCloudEditorAddin(tabName, type, registeredClass, customWeight, uri, style);


        // Outside a running IDE the name is still recorded, but no addin is registered.
        if (Ide.isRunning() && EditorManager.getEditorManager() != null) {
            EditorManager.getEditorManager().registerDynamic(eaddin);
        }

    }


    /**
     * Returns null, not an empty list, for a type that has had no tab added.
     */
    public ArrayList<String> getEditors(String type) {
        return _editors.get(type);
    }

}

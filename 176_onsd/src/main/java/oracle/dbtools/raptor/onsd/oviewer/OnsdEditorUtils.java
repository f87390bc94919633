/*
 * Lazily created singleton that records, for each object type, the titles of the editor tabs added
 * so far, and turns each new tab into a BasicOnsdEditorAddin backed by a numbered placeholder
 * editor class. addTab resolves the title from resources and ignores a title already recorded for
 * the type. Otherwise it loads BasicOnsdEditor<n> from the holders package, where n is the number
 * of tabs already recorded for that type, and registers the addin if the IDE is running.
 */
package oracle.dbtools.raptor.onsd.oviewer;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.ViewerStyle;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public class OnsdEditorUtils {
    private static OnsdEditorUtils _INSTANCE;
    HashMap<String, ArrayList<String>>  _editors;
    

    
    private OnsdEditorUtils() {
        _editors = new HashMap<String, ArrayList<String>>();
    }
    
    
    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized OnsdEditorUtils getInstance(){
        if (_INSTANCE == null) {
            _INSTANCE = new OnsdEditorUtils();
        }
        return _INSTANCE;
    }
    

    public void addTab (String titleKey, String type, Class<? extends Editor> editorClass,Class<? extends DisplayOnsdIterator> displayClass,Float customWeight,String uri,ViewerStyle style) throws  ClassNotFoundException{    
        
        // Only a null editorClass is handled; with a non-null one the call does nothing.
        if (editorClass==null) {
            String className =null;
            
            Class<? extends oracle.ide.editor.Editor> loadedClass;
            if (_editors.get(type)==null) {
                _editors.put(type, new ArrayList<String>());
            }
            ArrayList<String>  list =_editors.get(type);
            
            String title=OnsdBrowserResources.getString(titleKey);
            if (list.contains(title)) {
                return;
            }
            // Each tab of a type gets its own numbered placeholder editor class.
            int index=list.size();
            String packageName="oracle.dbtools.raptor.onsd.oviewer.holders";
            String baseEditorName="BasicOnsdEditor";
            
            className=packageName+'.'+baseEditorName+index;
            loadedClass=getClass().getClassLoader().loadClass(className).asSubclass(Editor.class);
            _editors.get(type).add(title);
            BasicOnsdEditorAddin addin = new BasicOnsdEditorAddin(title, type,loadedClass,displayClass,customWeight,uri,style);
            // Outside a running IDE the title is still recorded without registering, so a later
            // call with the same title returns early and never registers it.
            if (Ide.isRunning() && (EditorManager.getEditorManager() != null))
                EditorManager.getEditorManager().registerDynamic(addin);
        }
    } 

    
    
    public ArrayList<String> getEditors (String type) {
        // Returns the live list, or null for a type that has no tabs.
        return _editors.get(type);
    }
    
}

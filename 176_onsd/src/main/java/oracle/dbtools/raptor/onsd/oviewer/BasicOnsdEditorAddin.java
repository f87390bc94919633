/*
 * Registers one editor tab for one ONSD object type. getEditorWeight accepts an element only if it
 * is a ViewerNode whose valid DBObject wraps an OnsdObject with exactly this addin's type name;
 * for that element it returns the custom weight, and for anything else NaN. BasicOnsdEditor reads
 * the display class and URI back from the addin when it builds its UI. A null editor or display
 * class falls back to BasicOnsdEditor or DisplayOnsdIterator.
 */
package oracle.dbtools.raptor.onsd.oviewer;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.onsd.navigator.ViewerStyle;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class BasicOnsdEditorAddin extends EditorAddin {
    public final static float INIT_WEIGHT = 0.5f;
    public final static float DELTA_WEIGHT = 0.001f;
    private String            _tabName;
    private String            _type;
    private Class<? extends Editor> _editorClass;
    private Class<? extends DisplayOnsdIterator> _displayClass;
    private Float             _customWeight = null;
    private String _uri;
    private ViewerStyle _style;
    
    public BasicOnsdEditorAddin(String tabName,
                               String type,Class<? extends Editor> editorClass,Class<? extends DisplayOnsdIterator> displayClass,
                               Float customWeight,String uri,ViewerStyle style
                              ) {
        _uri = uri;
        _tabName=tabName;
        _type = type;
        _editorClass= editorClass;
        _displayClass=displayClass;
        _customWeight = customWeight;
        _style=style;
    }


    public void initialize() {
        // Same registration that OnsdEditorUtils.addTab performs when the IDE is running.
        EditorManager.getEditorManager().registerDynamic(this);
    }

    public float getEditorWeight(Element n) {
        // We handle only viewer nodes that match our type.
        if (n instanceof ViewerNode) {
            // The viewer node's DBObject's element must be an OnsdObject
            DBObject dbObject = ((ViewerNode)n).getDBObject();
            if ((dbObject != null) && dbObject.isValid()) {
                Element en = dbObject.getElement();
                if (en instanceof OnsdObject) {
                    // The type match uses String.equals, so it is exact and case-sensitive.
                    if (_type.equals(((OnsdObject)en).getTypeName())) {
                        return _customWeight;
                    }
                }
            }
        }
        // NaN is returned for every other element, including one with a null or invalid DBObject.
        return Float.NaN;
    }

    public Class<? extends Editor> getEditorClass() {
        return _editorClass == null ? BasicOnsdEditor.class : _editorClass;
    }


    public Class<? extends DisplayOnsdIterator> getDisplayClass() {
        return _displayClass == null ? DisplayOnsdIterator.class : _displayClass;
    }

    public MenuSpec getMenuSpecification() {
        // The tab's menu entry uses the title, which OnsdEditorUtils has already resolved from
        // resources.
        return new MenuSpec(_tabName, null, null);
    }

    public String getTabName() {
        return _tabName;
    }

    public ViewerStyle getStyle() {
        return _style;
    }
    public String getUriString() {
        return _uri;
    }

}

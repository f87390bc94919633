/*
 * Offers one cloud viewer tab for cloud objects of a single object type, with the tab name, type,
 * editor class, weight, URI and viewer style fixed at construction. The IDE asks getEditorWeight
 * whether the tab applies to an element: only a ViewerNode whose valid DBObject wraps a
 * CloudObject of the matching type gets the custom weight, and everything else gets NaN. The
 * editor class falls back to JSONBasedEditor, which reads the tab name back from this add-in.
 */
package oracle.dbtools.raptor.oviewer.cloud;

import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class BasicCloudEditorAddin extends EditorAddin {
    public static float INIT_WEIGHT = 0.5f;
    public static float DELTA_WEIGHT = 0.001f;

    private String _tabName;
    private String _type;
    private Class<?> _class;
    private Float _customWeight;

    private String _uri;
    private ViewerStyle _style;


    public BasicCloudEditorAddin(String tabName, String type, Class<?> clazz,  Float customWeight, String uri, ViewerStyle style) {
        super();
        _uri = uri;
        _tabName = tabName;
        _type = type;
        _class = clazz;
        _customWeight = customWeight;
        _style = style;
    }

    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    /**
     * Each mismatch returns NaN, so the tab is offered only on a full match; for example, with
     * _type "bucket" a valid node wrapping a CloudObject of type "bucket" yields _customWeight,
     * while type "policy" yields NaN.
     */
    public float getEditorWeight(Element element) {
        if (element instanceof ViewerNode) {
            DBObject _dbObject = ((ViewerNode) element).getDBObject();
            if (_dbObject == null || !_dbObject.isValid()) {
                return Float.NaN;
            }

            Element elem = _dbObject.getElement();
            if (elem instanceof CloudObject) {
                if (_type.equals(((CloudObject)elem).getObjectType())) {
                    return _customWeight.floatValue();
                } else {
                    return Float.NaN;
                }
            } else {
                return Float.NaN;
            }
        } else {
            return Float.NaN;
        }
    }

    /**
     * A null editor class falls back to the generic JSON editor.
     */
    public Class<?> getEditorClass() {
        if (_class == null) return JSONBasedEditor.class;

        return _class;
    }

    /**
     * The tab name is the only value given to the menu spec; the other two arguments are null.
     */
    public MenuSpec getMenuSpecification() {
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

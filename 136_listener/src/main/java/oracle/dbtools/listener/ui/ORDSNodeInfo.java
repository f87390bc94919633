/*
 * Carries an arbitrary payload object beside the display name and path that ListenerNodeInfo
 * receives, and setObject can replace it later; callers must cast the value returned by getObject.
 */
package oracle.dbtools.listener.ui;

public class ORDSNodeInfo extends ListenerNodeInfo{

    Object _obj;
    
    public ORDSNodeInfo(String displayName, String path, Object obj) {
        super(displayName, path);
        _obj = obj;
    }

    public ORDSNodeInfo(String displayName, String path, int type, Object obj) {
        super(displayName, path, type);
        _obj = obj;
    }

    public void setObject(Object obj) {
        _obj = obj;  
    }
    
    public Object getObject() {
        return _obj;
    }
}

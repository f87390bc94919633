package oracle.dbtools.listener.ui;

import java.util.HashMap;

/**
 * Tree node holding a display name, a child flag and a map of named objects.
 */
public class ListenerInfo{
    
    /**
     * Name of the node in the tree
     */
    private String _name;
    
    private boolean _isChild = false;
    
    /**
     * Initialized to an empty map in the constructor and never set to null by the shown code, so
     * the null guards only matter for subclasses or reflection.
     */
    private HashMap<String, Object> _objects;

    /**
     * Constructor of ListenerInfo with name
     * @param name Useful for displayable name of the node in the tree
     */
    public ListenerInfo(String name) {
        this._name = name;
        this._objects = new HashMap<String, Object>();
    }
    
    /**
     * Method to set the name
     * @param name String type desired name
     */
    public void setName(String name) {
        this._name = name;
    }


    /**
     * Method to get the name
     * @return the name
     */
    public String getName() {
        return _name;
    }

    public Object getObject(String name) {
        if (_objects == null)
            return null;
        
        return _objects.get(name);
    }
    
    public HashMap<String, Object> getObjects() {
        return _objects;
    }
    
    public void addObject(String name, Object object) {
        if (_objects == null)
            _objects = new HashMap<String, Object>();
        
        _objects.put(name, object);
    }
    
    public boolean isObjectExist(String name) {
        return _objects.containsKey(name);
    }

    /**
     * The tree shows the node's name as its label.
     */
    public String toString() {
        return getName();
    }    
    
    
    /**
    * Set if this listener type is a child or not
    * @param isChild
    */
    public void setIsChild(boolean isChild) {
        _isChild = isChild;
    }
    
    /**
    * Returns true if this listener type is is a child. 
    * @return  <code>true</code> if this listener is a child; <code>false</code> otherwise.
    * @see     ListenerInfo
    */
    public boolean isChild() {
        return _isChild;
    }
    
    /**
     * Removes every entry except the one keyed "Listener". Keys are copied first, so removing
     * entries never alters the key set while it is being iterated.
     */
    public void removeAll() {
        if (_objects != null && !_objects.isEmpty()) {
            String[] array = _objects.keySet().toArray(new String[0]);
            for (String key : array) {
                if (!key.equals("Listener"))
                    _objects.remove(key);
            }
        }
    }
}

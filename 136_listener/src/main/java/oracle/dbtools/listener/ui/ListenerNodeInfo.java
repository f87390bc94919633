package oracle.dbtools.listener.ui;

/**
 * The user object of a node of the listener tree: its display name, the type of the settings page
 * it shows and the key of the database settings it belongs to (0 for the global settings).
 */
public class ListenerNodeInfo {
    private String _name;
    private String _type;
    private int _key;

    public ListenerNodeInfo(String name, String type) {
        this(name, type, 0);
    }

    public ListenerNodeInfo(String name, String type, int key) {
        _name = name;
        _type = type;
        _key = key;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public int getKey() {
        return _key;
    }

    @Override
    public String toString() {
        return _name;
    }
}

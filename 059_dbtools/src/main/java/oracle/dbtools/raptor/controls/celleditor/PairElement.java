package oracle.dbtools.raptor.controls.celleditor;

/**
 * A choice of a list or combo box: an id, and the name shown for it. Two pairs are equal when
 * their ids and names are.
 */
public class PairElement {
    private final String _id;
    private final String _name;

    public PairElement(String id, String name) {
        _id = id;
        _name = name;
    }

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PairElement)) {
            return false;
        }
        PairElement other = (PairElement) obj;
        return (_id == null ? other._id == null : _id.equals(other._id))
            && (_name == null ? other._name == null : _name.equals(other._name));
    }

    @Override
    public int hashCode() {
        return (_id == null ? 0 : _id.hashCode()) * 31 + (_name == null ? 0 : _name.hashCode());
    }

    @Override
    public String toString() {
        return _name;
    }
}

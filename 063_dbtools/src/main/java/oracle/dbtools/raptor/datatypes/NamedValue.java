package oracle.dbtools.raptor.datatypes;

/**
 * A value with the name it goes by (a parameter's name and its type, a type name and what it
 * stands for); the name may be null.
 */
public class NamedValue<V> {
    private final String name;
    private final V value;

    public NamedValue(String name, V value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}

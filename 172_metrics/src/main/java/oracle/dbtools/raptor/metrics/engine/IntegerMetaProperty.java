/*
 * Meta property for Integer values. It steps a value by one, parses from text and formats to text,
 * and passes the owning class, name, description and default to MetaProperty.
 */
package oracle.dbtools.raptor.metrics.engine;

public class IntegerMetaProperty extends MetaProperty<Integer> {
    public IntegerMetaProperty(Class<? extends AbstractTypeObject> objectClass,
                               String name, String description, Integer defaultValue) {
        super(objectClass, Integer.class, name, description, defaultValue);
    }

    @Override
    public Integer increment(Integer value) {
        // Unboxing a null value throws NullPointerException. Integer.MAX_VALUE plus one wraps to
        // Integer.MIN_VALUE.
        return value.intValue() + 1;
    }

    @Override
    public Integer decrement(Integer value) {
        return value.intValue() - 1;
    }

    @Override
    public Integer fromString(String stringRep) throws IllegalArgumentException {
        try {
            return Integer.parseInt(stringRep);
        } catch (NumberFormatException e) {
            // NumberFormatException is rewrapped as the IllegalArgumentException this method
            // declares.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString(Integer value) {
        return value != null ? value.toString() : "";
    }
}

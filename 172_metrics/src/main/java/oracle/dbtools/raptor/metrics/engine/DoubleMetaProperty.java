/*
 * Meta property for Double values. It steps a value up or down by one, parses from text and
 * formats to text, and passes the owning class, name, description and default to MetaProperty.
 */
package oracle.dbtools.raptor.metrics.engine;

public class DoubleMetaProperty extends MetaProperty<Double> {
    public DoubleMetaProperty(Class<? extends AbstractTypeObject> objectClass,
                              String name, String description, Double defaultValue) {
        super(objectClass, Double.class, name, description, defaultValue);
    }

    @Override
    public Double increment(Double value) {
        return value + 1.0;
    }

    @Override
    public Double decrement(Double value) {
        return value - 1.0;
    }

    @Override
    public Double fromString(String stringRep) throws IllegalArgumentException {
        try {
            // NumberFormatException is rewrapped as IllegalArgumentException, which is the failure
            // this method declares to callers.
            return Double.parseDouble(stringRep);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString(Double value) {
        // A null value formats as an empty string rather than "null".
        return value != null ? value.toString() : "";
    }
}

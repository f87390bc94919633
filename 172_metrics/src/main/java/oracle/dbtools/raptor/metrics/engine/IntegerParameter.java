/*
 * Builds the parameter type object for an integer parameter using IntegerType, which carries Long
 * values.
 */
package oracle.dbtools.raptor.metrics.engine;

public class IntegerParameter extends Parameter {
    @Override
    public ParameterType createTypeObject() {
        return new ParameterType(getName(), new IntegerType(), isOptional(), getDefaultValue());
    }
}

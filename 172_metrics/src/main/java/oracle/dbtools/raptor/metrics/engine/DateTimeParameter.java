/*
 * Builds the parameter type object for a date-time parameter from this parameter's name, optional
 * flag and default.
 */
package oracle.dbtools.raptor.metrics.engine;

public class DateTimeParameter extends Parameter {
    @Override
    public ParameterType createTypeObject() {
        return new ParameterType(getName(), new DateTimeType(), isOptional(), getDefaultValue());
    }
}

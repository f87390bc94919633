/*
 * Parameter definition whose type object uses RealType and carries the current name, optional flag
 * and default string.
 */
package oracle.dbtools.raptor.metrics.engine;

public class RealParameter extends Parameter
{
    public RealParameter()
    {
    }

    @Override
    public ParameterType createTypeObject()
    {
        return new ParameterType(getName(), new RealType(), isOptional(), getDefaultValue());
    }
}

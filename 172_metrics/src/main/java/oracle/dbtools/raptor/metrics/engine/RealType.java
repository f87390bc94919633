/*
 * Double value type. Strings parse with Double.parseDouble, so a malformed string throws
 * NumberFormatException, and raw conversion in both directions is left to the converter.
 */
package oracle.dbtools.raptor.metrics.engine;

public class RealType implements ValueType<Double>
{
    @Override
    public Double stringRepToGeneric(String s)
    {
        return Double.parseDouble(s);
    }

    @Override
    public Double rawToGeneric(ValueConverter converter, Object raw)
    {
        return converter.rawToReal(raw);
    }

    @Override
    public Object genericToRaw(ValueConverter converter, Object generic)
    {
        return converter.realToRaw(generic);
    }
}

/*
 * Converts integer parameter values, held as Long, between string, raw and generic forms through a
 * ValueConverter.
 */
package oracle.dbtools.raptor.metrics.engine;

public class IntegerType implements ValueType<Long> {
    @Override
    public Long stringRepToGeneric(String stringRep) {
        // An empty string is not mapped to null here; Long.parseLong throws NumberFormatException
        // for it.
        return Long.parseLong(stringRep);
    }

    @Override
    public Long rawToGeneric(ValueConverter valueConverter, Object rawValue) {
        return valueConverter.rawToInteger(rawValue);
    }

    @Override
    public Object genericToRaw(ValueConverter valueConverter, Object genericValue) {
        return valueConverter.integerToRaw(genericValue);
    }
}

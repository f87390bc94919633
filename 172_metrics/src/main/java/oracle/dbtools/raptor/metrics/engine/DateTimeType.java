/*
 * Converts date-time values between a string form, a raw form handled by a ValueConverter, and
 * LocalDateTime.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.time.LocalDateTime;

public class DateTimeType implements ValueType<LocalDateTime> {
    @Override
    public LocalDateTime stringRepToGeneric(String stringRep) {
        // An empty string yields null. Any other text is parsed as an ISO local date-time, and
        // malformed text throws DateTimeParseException.
        return stringRep.isEmpty() ? null : LocalDateTime.parse(stringRep);
    }

    @Override
    public LocalDateTime rawToGeneric(ValueConverter valueConverter, Object rawValue) {
        return valueConverter.rawToDateTime(rawValue);
    }

    @Override
    public Object genericToRaw(ValueConverter valueConverter, Object genericValue) {
        return valueConverter.dateTimeToRaw(genericValue);
    }
}

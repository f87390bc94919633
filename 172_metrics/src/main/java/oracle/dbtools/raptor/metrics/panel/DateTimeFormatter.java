/*
 * Formats the first argument as a java.time temporal with the given pattern. opts and any further
 * arguments are ignored.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.time.temporal.TemporalAccessor;
import java.util.Map;

/**
 * A DateTimeFormatter.
 * Formats java.time.LocalDateTime objects.
 *
 */
class DateTimeFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Map<String, String> opts, Object... args) {
        // A non-TemporalAccessor argument causes a ClassCastException.
        return java.time.format.DateTimeFormatter.ofPattern(format).format((TemporalAccessor) args[0]);
    }
}

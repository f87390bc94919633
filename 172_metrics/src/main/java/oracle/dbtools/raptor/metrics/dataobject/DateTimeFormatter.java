/*
 * Formats the first argument, cast to TemporalAccessor, with a java.time pattern built on each
 * call; further arguments are ignored.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.temporal.TemporalAccessor;

class DateTimeFormatter extends Formatter {

    @Override
    protected String formatImpl(String pattern, Object... arguments) {
        java.time.format.DateTimeFormatter dateTimeFormatter = java.time.format.DateTimeFormatter.ofPattern(pattern);
        return dateTimeFormatter.format((TemporalAccessor) arguments[0]);
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval;

import oracle.dbtools.scheduler.SchedulerArb;

import org.xml.sax.Locator;

/**
 * A repeat interval that does not follow the calendaring syntax: the message of its key (in the
 * scheduler's bundle) and, when known, the column of the clause where it was found.
 */
public class RepeatIntervalParseException extends Exception {
    private final int column;
    private final String key;

    public RepeatIntervalParseException(Locator locator, String key, Object... args) {
        super(SchedulerArb.format(key, args));
        this.key = key;
        this.column = locator != null ? locator.getColumnNumber() : -1;
    }

    /** The bundle key of the message. */
    public String getKey() {
        return key;
    }

    /** The column of the clause in error, from 1; -1 when not known. */
    public int getColumnNumber() {
        return column;
    }
}

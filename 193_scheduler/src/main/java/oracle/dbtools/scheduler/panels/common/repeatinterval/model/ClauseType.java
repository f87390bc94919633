package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/**
 * The clauses of a repeat interval (the calendaring syntax), in the order they are written. A
 * clause header is the tag that starts its clause ({@code FREQ=}); the combined schedule (a list of
 * schedules with no tag) and the embedded schedules (INCLUDE, EXCLUDE and INTERSECT, see
 * {@link ScheduleType}) have none of their own.
 */
public enum ClauseType {
    FREQ("FREQ="),
    INTERVAL("INTERVAL="),
    BYSETPOS("BYSETPOS="),
    COMBINEDSCHED(""),
    BYDATE("BYDATE="),
    BYTIME("BYTIME="),
    BYYEARDAY("BYYEARDAY="),
    BYWEEKNO("BYWEEKNO="),
    BYMONTH("BYMONTH="),
    BYMONTHDAY("BYMONTHDAY="),
    BYDAY("BYDAY="),
    BYHOUR("BYHOUR="),
    BYMINUTE("BYMINUTE="),
    BYSECOND("BYSECOND="),
    PERIOD("PERIOD="),
    PERIODS("PERIODS="),
    BYPERIOD("BYPERIOD="),
    BYSUBPERIOD("BYSUBPERIOD="),
    EMBEDDEDSCHED(""),
    INCLUDE(""),
    EXCLUDE(""),
    INTERSECT("");

    private final String header;

    ClauseType(String header) {
        this.header = header;
    }

    /** The tag that starts the clause, with its '='; empty for the schedule clauses. */
    public String getClauseHeader() {
        return header;
    }

    /** Whether a clause is introduced by this type's own tag. */
    public boolean isClauseHeader() {
        return header.length() > 0;
    }
}

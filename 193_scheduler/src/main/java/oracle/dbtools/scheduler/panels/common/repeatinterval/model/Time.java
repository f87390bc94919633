package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/**
 * A time of day of the BYTIME clause, written HHMISS. The editor's time pickers also use one with
 * only some of its parts set (the others null, written as 0).
 */
public class Time implements ClauseElement, Comparable<Time> {
    /** The parts of a time. */
    public enum ComponentType { HOUR, MINUTE, SECOND }

    private final Integer hour;
    private final Integer minute;
    private final Integer second;

    public Time(Integer second, Integer minute, Integer hour) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public Integer getSecond() {
        return second;
    }

    /** The given part, or null where it is not set. */
    public Integer get(ComponentType type) {
        return type == ComponentType.HOUR ? hour : type == ComponentType.MINUTE ? minute : second;
    }

    private static int orZero(Integer i) {
        return i == null ? 0 : i;
    }

    private int seconds() {
        return orZero(hour) * 3600 + orZero(minute) * 60 + orZero(second);
    }

    @Override
    public StringBuilder buildClause(StringBuilder sb) {
        return sb.append(String.format("%02d%02d%02d", orZero(hour), orZero(minute), orZero(second)));
    }

    @Override
    public int compareTo(Time o) {
        return Integer.compare(seconds(), o.seconds());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && compareTo((Time) o) == 0;
    }

    @Override
    public int hashCode() {
        return seconds();
    }

    @Override
    public String toString() {
        return buildClause(new StringBuilder()).toString();
    }
}

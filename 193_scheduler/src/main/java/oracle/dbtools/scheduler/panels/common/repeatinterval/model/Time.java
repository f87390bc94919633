package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A time of day of the BYTIME clause, written HHMISS. */
public class Time implements ClauseElement, Comparable<Time> {
    private final int hour;
    private final int minute;
    private final int second;

    public Time(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public StringBuilder buildClause(StringBuilder sb) {
        return sb.append(String.format("%02d%02d%02d", hour, minute, second));
    }

    @Override
    public int compareTo(Time o) {
        return Integer.compare(hour * 3600 + minute * 60 + second, o.hour * 3600 + o.minute * 60 + o.second);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && compareTo((Time) o) == 0;
    }

    @Override
    public int hashCode() {
        return hour * 3600 + minute * 60 + second;
    }

    @Override
    public String toString() {
        return buildClause(new StringBuilder()).toString();
    }
}

/*
 * A named schedule tagged with how it joins the interval. Ordering, equality and hashing all take
 * the tag into account.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A named schedule included in, excluded from or intersected with a repeat interval. */
public class EmbeddedSchedule extends NamedSchedule {
    private final ScheduleType scheduleType;

    public EmbeddedSchedule(ScheduleType scheduleType, String owner, String name) {
        super(owner, name);
        this.scheduleType = scheduleType;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    @Override
    public int compareTo(NamedSchedule o) {
        // Sorts by schedule type first, in the order INCLUDE, EXCLUDE, INTERSECT, and then by
        // qualified name. Against a plain NamedSchedule only the name is compared.
        int c = o instanceof EmbeddedSchedule ? scheduleType.compareTo(((EmbeddedSchedule) o).scheduleType) : 0;
        return c != 0 ? c : super.compareTo(o);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals requires the same class, so the cast cannot fail.
        return super.equals(o) && ((EmbeddedSchedule) o).scheduleType == scheduleType;
    }

    @Override
    public int hashCode() {
        // The type is mixed into the hash, matching equals.
        return 31 * super.hashCode() + scheduleType.hashCode();
    }
}

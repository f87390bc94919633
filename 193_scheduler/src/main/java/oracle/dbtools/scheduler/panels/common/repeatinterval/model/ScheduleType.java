package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** How a schedule embedded in a repeat interval joins it: its dates are added, taken away or intersected. */
public enum ScheduleType {
    INCLUDE, EXCLUDE, INTERSECT;

    public boolean isClauseHeader() {
        return true;
    }

    public String getClauseHeader() {
        return name() + "=";
    }
}

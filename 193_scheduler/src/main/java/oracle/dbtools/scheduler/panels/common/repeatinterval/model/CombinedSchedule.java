package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** One of the named schedules a repeat interval is made of when it starts with a list of schedules. */
public class CombinedSchedule extends NamedSchedule {

    public CombinedSchedule(String owner, String name) {
        super(owner, name);
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A frequency given by a named schedule ({@code FREQ=MY_SCHEDULE}). */
public class UserDefinedFrequency extends NamedSchedule implements Frequency {

    public UserDefinedFrequency(String owner, String name) {
        super(owner, name);
    }
}

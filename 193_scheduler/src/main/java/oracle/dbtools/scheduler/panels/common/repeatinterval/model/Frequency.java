package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** The value of the FREQ clause: a predefined frequency or a named schedule. */
public interface Frequency extends ClauseElement {
}

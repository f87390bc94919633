package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

/** Whether a repeat interval can be shown by the editor's basic page or needs its advanced one. */
public enum ClauseComplexity {
    BASIC, ADVANCED
}

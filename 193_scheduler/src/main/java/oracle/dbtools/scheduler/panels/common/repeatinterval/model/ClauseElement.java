package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A value of a clause that writes itself in the calendaring syntax. */
public interface ClauseElement {
    StringBuilder buildClause(StringBuilder sb);
}

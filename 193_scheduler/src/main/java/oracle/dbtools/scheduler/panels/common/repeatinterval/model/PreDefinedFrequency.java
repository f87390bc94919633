/*
 * The named frequencies, each written in a clause as its constant name.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** The frequencies the calendaring syntax names. */
public enum PreDefinedFrequency implements Frequency {
    YEARLY, MONTHLY, WEEKLY, DAILY, HOURLY, MINUTELY, SECONDLY;

    @Override
    public StringBuilder buildClause(StringBuilder sb) {
        // For example, DAILY appends "DAILY".
        return sb.append(name());
    }
}

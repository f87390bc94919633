/*
 * Holds one alert as a plain mutable record: how many times it occurred, the problem text, a
 * suggested remedy, and the first and last times it was noticed. Values come either all at once
 * from the full constructor or one by one through the setters after the no-argument constructor;
 * nothing is checked or derived, so null texts or timestamps are stored as given.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

import java.sql.Timestamp;

public class AlertBean {
    private long occurences;
    private String problem;
    private String suggestion;
    private Timestamp firstNoticed;
    private Timestamp lastNoticed;

    public AlertBean(long occurences, String problem, String suggestion, Timestamp firstNoticed, Timestamp lastNoticed) {
        this.occurences = occurences;
        this.problem = problem;
        this.suggestion = suggestion;
        this.firstNoticed = firstNoticed;
        this.lastNoticed = lastNoticed;
    }

    /**
     * Leaves occurences at zero and the texts and timestamps null until the setters run.
     */
    public AlertBean() {
    }

    public long getOccurences() {
        return occurences;
    }

    public void setOccurences(long occurences) {
        this.occurences = occurences;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public Timestamp getFirstNoticed() {
        return firstNoticed;
    }

    public void setFirstNoticed(Timestamp firstNoticed) {
        this.firstNoticed = firstNoticed;
    }

    public Timestamp getLastNoticed() {
        return lastNoticed;
    }

    public void setLastNoticed(Timestamp lastNoticed) {
        this.lastNoticed = lastNoticed;
    }
}

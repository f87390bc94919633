package oracle.dbtools.raptor.backgroundTask;

/**
 * What a task holds while it runs: two tasks whose rules conflict are not to run at once.
 */
public interface ISchedulingRule {
    boolean isConflicting(ISchedulingRule rule);
}

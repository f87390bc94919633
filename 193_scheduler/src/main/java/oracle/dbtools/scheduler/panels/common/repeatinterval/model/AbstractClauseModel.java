/*
 * Holds the class, clause type and owning repeat interval model shared by the clause models. Every
 * change a subclass reports goes through the owning model, so listeners registered there hear all
 * clauses and must filter by clause type.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A clause model of values of one class, registered with the repeat interval model it tells of its changes. */
public abstract class AbstractClauseModel<E> implements ClauseModel {
    protected final Class<E> clazz;
    protected final ClauseType clauseType;
    protected final RepeatIntervalModel repeatIntervalModel;

    protected AbstractClauseModel(Class<E> clazz, ClauseType clauseType, RepeatIntervalModel repeatIntervalModel) {
        this.clazz = clazz;
        this.clauseType = clauseType;
        this.repeatIntervalModel = repeatIntervalModel;
    }

    @Override
    public ClauseType getClauseType() {
        return clauseType;
    }

    @Override
    public RepeatIntervalModel getRepeatIntervalModel() {
        return repeatIntervalModel;
    }

    @Override
    public abstract E[] getAll();

    protected void fireRepeatIntervalModelEvent(RepeatIntervalModelEvent event) {
        // The event's source is the clause model, so RepeatIntervalModelEvent.getClauseType can
        // report which clause changed.
        repeatIntervalModel.fireRepeatIntervalModelEvent(event);
    }

    protected static boolean areEqual(Object a, Object b) {
        // Equality is decided by the repeat interval model's rule, so all clause models compare
        // values in the same way.
        return RepeatIntervalModel.areEqual(a, b);
    }
}

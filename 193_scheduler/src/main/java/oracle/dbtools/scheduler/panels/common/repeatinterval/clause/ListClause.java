package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.SortedClauseModel;

/** A clause of a comma separated list of values, each read by the subclass. */
public abstract class ListClause<E extends Comparable<? super E>> extends AbstractRepeatIntervalClause {

    protected ListClause(Class<E> clazz, ClauseType type, RepeatIntervalModel rim) {
        super(rim, new SortedClauseModel<E>(clazz, type, rim));
    }

    @SuppressWarnings("unchecked")
    public SortedClauseModel<E> getSortedClauseModel() {
        return (SortedClauseModel<E>) model;
    }

    /** One value of the list, or a syntax error. */
    protected abstract E parseElement(String text) throws RepeatIntervalParseException;

    @Override
    public void initialise(String body) throws RepeatIntervalParseException {
        java.util.List<E> items = new java.util.ArrayList<>();
        for (String item : body.split(",")) {
            if (item.trim().length() == 0) {
                throw syntaxError(body);
            }
            items.add(parseElement(item.trim()));
        }
        // a list with a wrong value leaves the model as it was
        SortedClauseModel<E> m = getSortedClauseModel();
        m.clear();
        for (E item : items) {
            m.add(item);
        }
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval;

import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** Makes the model, the controller and the clauses of the repeat interval editor for its context. */
public interface RepeatIntervalFactory {
    RepeatIntervalContext getContext();

    RepeatIntervalModel getRepeatIntervalModel();

    RepeatIntervalController getRepeatIntervalController(RepeatIntervalModel model);

    RepeatIntervalClause[] getRepeatIntervalClauses(RepeatIntervalModel rim);
}

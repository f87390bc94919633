/*
 * INTERVAL holds one whole number, checked on reading against the bounds the repeat interval model
 * declares.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** INTERVAL: how many frequency periods lie between two runs. */
public class IntervalClause extends IntegerClause {

    public IntervalClause(RepeatIntervalModel rim) {
        // IntegerClause.initialise enforces both bounds inclusively.
        super(ClauseType.INTERVAL, rim, RepeatIntervalModel.MIN_INTERVAL_VALUE, RepeatIntervalModel.MAX_INTERVAL_VALUE);
    }
}

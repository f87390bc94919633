/*
 * PERIODS holds one whole number between the bounds the repeat interval model declares.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** PERIODS: how many periods the year has. */
public class PeriodsClause extends IntegerClause {

    public PeriodsClause(RepeatIntervalModel rim) {
        // Values outside these inclusive bounds raise a syntax error when read.
        super(ClauseType.PERIODS, rim, RepeatIntervalModel.MIN_PERIODS_VALUE, RepeatIntervalModel.MAX_PERIODS_VALUE);
    }
}

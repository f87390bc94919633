/*
 * PERIOD holds one whole number between the bounds the repeat interval model declares.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** PERIOD: the period the BYSUBPERIOD days count in. */
public class PeriodClause extends IntegerClause {

    public PeriodClause(RepeatIntervalModel rim) {
        // Values outside these inclusive bounds raise a syntax error when read.
        super(ClauseType.PERIOD, rim, RepeatIntervalModel.MIN_PERIOD_VALUE, RepeatIntervalModel.MAX_PERIOD_VALUE);
    }
}

/*
 * Reads and writes BYSUBPERIOD as a list of whole numbers, giving IntegerListClause the model's
 * MIN_BYSUBPERIOD_VALUE and MAX_BYSUBPERIOD_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYSUBPERIOD: the days of the period to keep. */
public class BySubPeriodClause extends IntegerListClause {

    public BySubPeriodClause(RepeatIntervalModel rim) {
        super(ClauseType.BYSUBPERIOD, rim, RepeatIntervalModel.MIN_BYSUBPERIOD_VALUE, RepeatIntervalModel.MAX_BYSUBPERIOD_VALUE);
    }
}

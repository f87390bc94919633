/*
 * Reads and writes BYPERIOD as a list of whole numbers, giving IntegerListClause the model's
 * MIN_BYPERIOD_VALUE and MAX_BYPERIOD_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYPERIOD: the periods of the year to keep. */
public class ByPeriodClause extends IntegerListClause {

    public ByPeriodClause(RepeatIntervalModel rim) {
        super(ClauseType.BYPERIOD, rim, RepeatIntervalModel.MIN_BYPERIOD_VALUE, RepeatIntervalModel.MAX_BYPERIOD_VALUE);
    }
}

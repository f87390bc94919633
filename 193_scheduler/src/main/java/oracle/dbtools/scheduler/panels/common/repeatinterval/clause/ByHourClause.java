/*
 * Reads and writes BYHOUR as a list of whole numbers, giving IntegerListClause the model's
 * MIN_HOUR_VALUE and MAX_HOUR_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYHOUR: hours of the day. */
public class ByHourClause extends IntegerListClause {

    public ByHourClause(RepeatIntervalModel rim) {
        super(ClauseType.BYHOUR, rim, RepeatIntervalModel.MIN_HOUR_VALUE, RepeatIntervalModel.MAX_HOUR_VALUE);
    }
}

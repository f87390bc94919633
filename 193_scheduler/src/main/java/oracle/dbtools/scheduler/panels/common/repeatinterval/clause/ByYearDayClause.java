/*
 * Reads and writes BYYEARDAY as a list of whole numbers, giving IntegerListClause the model's
 * MIN_YEARDAY_VALUE and MAX_YEARDAY_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYYEARDAY: days of the year (negative from its end). */
public class ByYearDayClause extends IntegerListClause {

    public ByYearDayClause(RepeatIntervalModel rim) {
        super(ClauseType.BYYEARDAY, rim, RepeatIntervalModel.MIN_YEARDAY_VALUE, RepeatIntervalModel.MAX_YEARDAY_VALUE);
    }
}

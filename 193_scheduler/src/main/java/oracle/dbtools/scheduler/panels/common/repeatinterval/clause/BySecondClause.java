/*
 * Reads and writes BYSECOND as a list of whole numbers, giving IntegerListClause the model's
 * MIN_SECOND_VALUE and MAX_SECOND_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYSECOND: seconds of the minute. */
public class BySecondClause extends IntegerListClause {

    public BySecondClause(RepeatIntervalModel rim) {
        super(ClauseType.BYSECOND, rim, RepeatIntervalModel.MIN_SECOND_VALUE, RepeatIntervalModel.MAX_SECOND_VALUE);
    }
}

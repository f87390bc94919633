/*
 * Reads and writes BYMINUTE as a list of whole numbers, giving IntegerListClause the model's
 * MIN_MINUTE_VALUE and MAX_MINUTE_VALUE as its range.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYMINUTE: minutes of the hour. */
public class ByMinuteClause extends IntegerListClause {

    public ByMinuteClause(RepeatIntervalModel rim) {
        super(ClauseType.BYMINUTE, rim, RepeatIntervalModel.MIN_MINUTE_VALUE, RepeatIntervalModel.MAX_MINUTE_VALUE);
    }
}

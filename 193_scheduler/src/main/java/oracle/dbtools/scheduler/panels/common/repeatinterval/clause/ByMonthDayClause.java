/*
 * Reads and writes BYMONTHDAY as whole numbers in a range symmetric about zero, from
 * -MAX_MONTHDAY_VALUE to MAX_MONTHDAY_VALUE, handed to IntegerListClause.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYMONTHDAY: days of the month (negative from its end). */
public class ByMonthDayClause extends IntegerListClause {

    public ByMonthDayClause(RepeatIntervalModel rim) {
        super(ClauseType.BYMONTHDAY, rim, -RepeatIntervalModel.MAX_MONTHDAY_VALUE, RepeatIntervalModel.MAX_MONTHDAY_VALUE);
    }
}

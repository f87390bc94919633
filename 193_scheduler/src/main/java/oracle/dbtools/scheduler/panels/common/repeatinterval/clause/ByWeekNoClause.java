package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYWEEKNO: ISO weeks of the year (negative from its end, as the calendar syntax allows). */
public class ByWeekNoClause extends IntegerListClause {

    public ByWeekNoClause(RepeatIntervalModel rim) {
        super(ClauseType.BYWEEKNO, rim, -RepeatIntervalModel.MAX_WEEKNO_VALUE, RepeatIntervalModel.MAX_WEEKNO_VALUE);
    }
}

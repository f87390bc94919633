package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYWEEKNO: ISO weeks of the year. */
public class ByWeekNoClause extends IntegerListClause {

    public ByWeekNoClause(RepeatIntervalModel rim) {
        super(ClauseType.BYWEEKNO, rim, RepeatIntervalModel.MIN_WEEKNO_VALUE, RepeatIntervalModel.MAX_WEEKNO_VALUE);
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYSETPOS: the positions of the dates to keep in each frequency period (negative from its end). */
public class BySetPosClause extends IntegerListClause {

    public BySetPosClause(RepeatIntervalModel rim) {
        super(ClauseType.BYSETPOS, rim, RepeatIntervalModel.MIN_SETPOS_VALUE, RepeatIntervalModel.MAX_SETPOS_VALUE);
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.CombinedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.NamedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** A repeat interval made of named schedules: a list of schedule names with no tag, as its first clause. */
public class CombinedScheduleClause extends ListClause<CombinedSchedule> {

    public CombinedScheduleClause(RepeatIntervalModel rim) {
        super(CombinedSchedule.class, ClauseType.COMBINEDSCHED, rim);
    }

    @Override
    protected CombinedSchedule parseElement(String text) throws RepeatIntervalParseException {
        NamedSchedule s = NamedSchedule.parse(text);
        return new CombinedSchedule(s.getOwner(), s.getName());
    }
}

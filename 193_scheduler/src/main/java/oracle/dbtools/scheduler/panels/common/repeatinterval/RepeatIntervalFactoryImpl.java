/*
 * Creates the repeat-interval model, controller and clause set, all bound to one context.
 * getRepeatIntervalClauses picks one of three clause lists from the context's database version,
 * and every call builds fresh clause objects tied to the given model. The array order is the order
 * in which RepeatIntervalController writes clauses, and the clause types present decide which
 * headers its parser accepts.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByDateClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByDayClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByHourClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByMinuteClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByMonthClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByMonthDayClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByPeriodClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.BySecondClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.BySetPosClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.BySubPeriodClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByTimeClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByWeekNoClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByYearDayClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.CombinedScheduleClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.EmbeddedScheduleClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ExtendedFreqClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.FreqClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.IntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.PeriodClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.PeriodsClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

public class RepeatIntervalFactoryImpl implements RepeatIntervalFactory {
    /**
     * Shared by every model and controller made here; its version selects the clause set.
     */
    protected final RepeatIntervalContext context;
    public RepeatIntervalFactoryImpl(final RepeatIntervalContext _context) {
        context = _context;
    }

    @Override
    public RepeatIntervalContext getContext() {
        return context;
    }

    @Override
    public RepeatIntervalModel getRepeatIntervalModel() {
        // Each call returns a new model over the same context.
        return new RepeatIntervalModel(context);
    }

    @Override
    public RepeatIntervalController getRepeatIntervalController(final RepeatIntervalModel model) {
        // The controller pulls its clause set through context.getFactory(), not through this
        // instance.
        return new RepeatIntervalController(context, model);
    }

    @Override
    public RepeatIntervalClause[] getRepeatIntervalClauses(final RepeatIntervalModel rim) {
        // Index 0 is the major version; for major 10 the minor version at index 1 is also read, so
        // the array needs two entries there.
        int[] versionComp = context.getVersion().toIntArray();

        // Basic clause set for 10.0/10.1
        if (versionComp[0] == 10 && versionComp[1] <= 1) {
            // Uses FreqClause instead of ExtendedFreqClause and has no combined or embedded
            // schedule clause, so the controller rejects an untagged first clause here as
            // unsupported.
            return new RepeatIntervalClause[] { new FreqClause(rim), new IntervalClause(rim), new ByYearDayClause(rim),
                                                new ByWeekNoClause(rim), new ByMonthClause(rim),
                                                new ByMonthDayClause(rim), new ByDayClause(rim),
                                                new ByHourClause(rim), new ByMinuteClause(rim),
                                                new BySecondClause(rim) };
        } else if(versionComp[0] < 12) {
            // Every major below 12 lands here except 10 with minor 0 or 1, for example 10.2 and
            // 11. Compared with the basic set, it swaps in ExtendedFreqClause and adds BySetPos,
            // combined schedule, ByDate, Periods, ByPeriod and embedded schedule clauses. The
            // frequency clause stays first, because the parser requires FREQ first and buildClause
            // writes in array order.
            return new RepeatIntervalClause[] { new ExtendedFreqClause(rim),
                                                new IntervalClause(rim), new BySetPosClause(rim),
                                                new CombinedScheduleClause(rim), new ByDateClause(rim),
                                                new ByYearDayClause(rim), new ByWeekNoClause(rim),
                                                new ByMonthClause(rim), new ByMonthDayClause(rim),
                                                new ByDayClause(rim), new ByHourClause(rim),
                                                new ByMinuteClause(rim), new BySecondClause(rim),
                                                new PeriodsClause(rim), new ByPeriodClause(rim),
                                                new EmbeddedScheduleClause(rim) };
        } else {
            // Major 12 and later get the previous set plus ByTimeClause, PeriodClause and
            // BySubPeriodClause.
            return new RepeatIntervalClause[] { new ExtendedFreqClause(rim),
                                                new IntervalClause(rim), new BySetPosClause(rim),
                                                new CombinedScheduleClause(rim), new ByDateClause(rim),
                                                new ByTimeClause(rim), new ByYearDayClause(rim),
                                                new ByWeekNoClause(rim), new ByMonthClause(rim),
                                                new ByMonthDayClause(rim), new ByDayClause(rim),
                                                new ByHourClause(rim), new ByMinuteClause(rim),
                                                new BySecondClause(rim), new PeriodClause(rim),
                                                new PeriodsClause(rim), new ByPeriodClause(rim),
                                                new BySubPeriodClause(rim),
                                                new EmbeddedScheduleClause(rim) };
        }
    }

}

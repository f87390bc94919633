/*
 * Parses each BYTIME element, six digits for hours, minutes and seconds, into a Time. The hour and
 * no-hour panel getters both return getPanel().
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import javax.swing.JPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Time;

/** BYTIME: times of the day, each HHMISS. */
public class ByTimeClause extends ListClause<Time> {

    public ByTimeClause(RepeatIntervalModel rim) {
        super(Time.class, ClauseType.BYTIME, rim);
    }

    public JPanel getHourPanel() {
        return getPanel();
    }

    public JPanel getNoHourPanel() {
        return getPanel();
    }

    @Override
    protected Time parseElement(String text) throws RepeatIntervalParseException {
        // The text must be exactly six digits, with no sign, colons or spaces, so "8:30" and
        // "83000" are refused.
        if (text.matches("\\d{6}")) {
            int h = Integer.parseInt(text.substring(0, 2));
            int m = Integer.parseInt(text.substring(2, 4));
            int s = Integer.parseInt(text.substring(4, 6));
            // Digits cannot be negative, so only the upper bounds are checked.
            if (h <= RepeatIntervalModel.MAX_HOUR_VALUE && m <= RepeatIntervalModel.MAX_MINUTE_VALUE
                    && s <= RepeatIntervalModel.MAX_SECOND_VALUE) {
                // Time takes its seconds first, so "083015" gives Time(15, 30, 8).
                return new Time(s, m, h);
            }
        }
        throw syntaxError(text);
    }
}

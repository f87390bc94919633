/*
 * Parses each BYDAY element into a Day, a day number with an occurrence, and writes it back in the
 * same form. parseElement splits the text with DAY, looks up the name in DAYS and checks the
 * count. Day compares by occurrence, then by day, and equals and hashCode agree with that order.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import javax.swing.JPanel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseElement;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/**
 * BYDAY: days of the week, each optionally with its occurrence in the month or year ({@code MON},
 * {@code 2TUE}, {@code -1FRI}).
 */
public class ByDayClause extends ListClause<ByDayClause.Day> {
    /**
     * The index is the Day's day number, 0 for MON to 6 for SUN; buildClause indexes this array,
     * so a day must lie in 0 to 6.
     */
    static final String[] DAYS = { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };
    /**
     * An optional signed count, optional spaces, then letters: for "-1 FRI" group 1 is "-1" and
     * group 2 is "FRI".
     */
    private static final Pattern DAY = Pattern.compile("([+-]?\\d+)?\\s*([A-Za-z]+)");

    /** One day of the week, with its occurrence (0 for every one). */
    public static final class Day implements ClauseElement, Comparable<Day> {
        private final int occurrence;
        private final int day;

        /** day: 0 for Monday to 6 for Sunday. */
        public Day(int occurrence, int day) {
            this.occurrence = occurrence;
            this.day = day;
        }

        public int getOccurrence() {
            return occurrence;
        }

        public int getDay() {
            return day;
        }

        @Override
        public StringBuilder buildClause(StringBuilder sb) {
            return sb.append(occurrence != 0 ? String.valueOf(occurrence) : "").append(DAYS[day]);
        }

        @Override
        public int compareTo(Day o) {
            // Occurrence comes first, so -1FRI, MON and 2TUE sort in that order, as -1 < 0 < 2.
            return occurrence != o.occurrence ? Integer.compare(occurrence, o.occurrence) : Integer.compare(day, o.day);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Day && compareTo((Day) o) == 0;
        }

        @Override
        public int hashCode() {
            // With day in 0 to 6, each pair gets its own number; (2, 1) gives 15.
            return occurrence * 7 + day;
        }

        @Override
        public String toString() {
            return buildClause(new StringBuilder()).toString();
        }
    }

    public ByDayClause(RepeatIntervalModel rim) {
        super(Day.class, ClauseType.BYDAY, rim);
    }

    /** The days of a week. */
    public JPanel getCheckBoxPanel() {
        return getPanel();
    }

    @Override
    protected Day parseElement(String text) throws RepeatIntervalParseException {
        Matcher m = DAY.matcher(text);
        if (m.matches()) {
            for (int i = 0; i < DAYS.length; i++) {
                if (DAYS[i].equalsIgnoreCase(m.group(2))) {
                    // With no count the occurrence is 0, meaning every such day; "+2" gives 2.
                    int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                    // A written count of 0, or one beyond DEFAULT_MAX_DAY_VALUE in either
                    // direction, leaves the loop and ends in the syntax error.
                    if (m.group(1) != null && (n == 0 || Math.abs(n) > RepeatIntervalModel.DEFAULT_MAX_DAY_VALUE)) {
                        break;
                    }
                    return new Day(n, i);
                }
            }
        }
        throw syntaxError(text);
    }
}

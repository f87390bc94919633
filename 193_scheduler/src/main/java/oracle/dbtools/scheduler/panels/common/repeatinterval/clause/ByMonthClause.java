/*
 * Parses BYMONTH elements given as names or numbers, stores both as month numbers, and always
 * writes them back as names.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** BYMONTH: months of the year, by number (1 to 12) or by their three-letter names. */
public class ByMonthClause extends IntegerListClause {
    static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

    public ByMonthClause(RepeatIntervalModel rim) {
        super(ClauseType.BYMONTH, rim, RepeatIntervalModel.MIN_MONTH_VALUE, RepeatIntervalModel.MAX_MONTH_VALUE);
    }

    @Override
    protected Integer parseElement(String text) throws RepeatIntervalParseException {
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equalsIgnoreCase(text)) {
                // Names match in any case, so "mar" gives 3.
                return i + 1;
            }
        }
        // Any other text goes to the numeric parse, with the month bounds.
        return super.parseElement(text);
    }

    @Override
    public StringBuilder buildClause(StringBuilder sb, String prefix) {
        String sep = prefix;
        for (Integer month : getSortedClauseModel().getAll()) {
            // Month 3 is written as MAR, so a clause read as "3,1" comes back as names. When there
            // are no months, nothing is appended, not even the prefix.
            sb.append(sep).append(MONTHS[month - 1]);
            sep = ",";
        }
        return sb;
    }
}

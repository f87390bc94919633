package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import javax.swing.JPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/**
 * BYDATE: dates as MMDD (every year) or YYYYMMDD, each optionally with an offset
 * ({@code +OFFSET:2D}, {@code -1W}, {@code +2}) or a span ({@code +SPAN:3D}, {@code -SPAN:1W}, {@code ^SPAN:3D}) after it.
 */
public class ByDateClause extends ListClause<String> {

    public ByDateClause(RepeatIntervalModel rim) {
        super(String.class, ClauseType.BYDATE, rim);
    }

    /** The dates of the frequencies below a year. */
    public JPanel getNoYearPanel() {
        return getPanel();
    }

    @Override
    protected String parseElement(String text) throws RepeatIntervalParseException {
        String t = text.toUpperCase().replaceAll("\\s+", "");
        if (!t.matches("(\\d{4}|\\d{8})([+-](OFFSET:)?\\d+[DW]?|[+^-]SPAN:\\d+[DW])?")) {
            throw syntaxError(text);
        }
        int md = Integer.parseInt(t.substring(t.matches("\\d{8}.*") ? 4 : 0).replaceAll("\\D.*", ""));
        int month = md / 100;
        int day = md % 100;
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            throw syntaxError(text);
        }
        return t;
    }
}

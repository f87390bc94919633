/*
 * Reads one list element as a whole number within inclusive bounds. When the lower bound is
 * negative, zero is refused.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/** A clause of a list of whole numbers between two bounds; zero is refused where the bounds are of both signs. */
public class IntegerListClause extends ListClause<Integer> {
    private final int min;
    private final int max;

    protected IntegerListClause(ClauseType type, RepeatIntervalModel rim, int min, int max) {
        super(Integer.class, type, rim);
        this.min = min;
        this.max = max;
    }

    @Override
    protected Integer parseElement(String text) throws RepeatIntervalParseException {
        try {
            // One leading plus sign is removed before parsing. With bounds -31 and 31, "+3" gives
            // 3, "-1" is kept, and "0" is refused because it counts neither forward nor back.
            int n = Integer.parseInt(text.startsWith("+") ? text.substring(1) : text);
            if (n < min || n > max || (n == 0 && min < 0)) {
                throw syntaxError(text);
            }
            return n;
        } catch (NumberFormatException e) {
            throw syntaxError(text);
        }
    }
}

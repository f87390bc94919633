/*
 * Reads a clause holding one whole number and checks it against inclusive bounds fixed at
 * construction. A value is set in the model only once it has parsed and passed both bounds.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UnaryClauseModel;

/** A clause of one whole number between two bounds. */
public class IntegerClause extends AbstractRepeatIntervalClause {
    private final int min;
    private final int max;

    protected IntegerClause(ClauseType type, RepeatIntervalModel rim, int min, int max) {
        super(rim, new UnaryClauseModel<Integer>(Integer.class, type, rim));
        this.min = min;
        this.max = max;
    }

    @SuppressWarnings("unchecked")
    public UnaryClauseModel<Integer> getUnaryClauseModel() {
        return (UnaryClauseModel<Integer>) model;
    }

    @Override
    public void initialise(String body) throws RepeatIntervalParseException {
        try {
            // For example, with bounds 1 and 99, " 5 " trims and parses to 5 and is set. "0" or
            // "abc" throws a syntax error, and the model keeps its value.
            int n = Integer.parseInt(body.trim());
            if (n < min || n > max) {
                throw syntaxError(body);
            }
            getUnaryClauseModel().set(n);
        } catch (NumberFormatException e) {
            throw syntaxError(body);
        }
    }
}

package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;

/** Reads one clause's text into its model, and writes the model back as the clause. */
public interface ClauseSyntaxHandler {
    /** Reads the clause's body (the text after its tag). */
    void initialise(String body) throws RepeatIntervalParseException;

    /** Appends the clause after the prefix (its tag); nothing when the clause has no value. */
    StringBuilder buildClause(StringBuilder sb, String prefix);
}

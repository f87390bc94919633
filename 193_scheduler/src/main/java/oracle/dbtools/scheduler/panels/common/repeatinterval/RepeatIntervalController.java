/*
 * Parses a repeat-interval string into clauses and builds one back from the shared model. The
 * constructor takes this version's clause set from the context's factory and records each clause's
 * syntax handler both by position and by clause type. setRepeatInterval clears the model, splits
 * the text into clauses, resolves each header to a type and passes the body to that type's
 * handler. buildClause later asks the handlers, in factory order, to write their clauses back.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ClauseSyntaxHandler;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Frequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ScheduleType;

public class RepeatIntervalController {
    public final static String CLAUSE_SEP_REGEX             = "[;]";
    public final static String CLAUSE_NOT_SEP_REGEX         = "[^;]";

    public final static String CLAUSE_TAG_REGEX             = "[=]";
    public final static String CLAUSE_HEADER_REGEX          = "[A-Za-z]";

    public final static String CLAUSE_TEXT_REGEX            = "[^\";]"; //No unquoted ; permitted
    /**
     * One clause is a run of double-quoted text (where "" inside stands for an escaped quote) or
     * of characters other than a quote or ';', plus an optional trailing ';'. For
     * FREQ=DAILY;BYHOUR=9 the matches are FREQ=DAILY; and BYHOUR=9.
     */
    public final static String CLAUSE_REGEX                 =
        "((([\"]([^\"]|([\"][\"]))+[\"])|" + CLAUSE_TEXT_REGEX + ")+" + CLAUSE_SEP_REGEX + "?)";
    /**
     * A clause tag is letters at the start, then optional spaces or tabs, then '='; in BYHOUR =9
     * the tag is BYHOUR =.
     */
    public final static String CLAUSE_TYPE_REGEX            =
        "^(" + CLAUSE_HEADER_REGEX + "+[ \\t]*" + CLAUSE_TAG_REGEX +  ")";

    protected RepeatIntervalClause[] clauses;
    protected ClauseSyntaxHandler[] syntaxHandlers;
    protected Map<ClauseType, ClauseSyntaxHandler> syntaxHandlerLookup;

    RepeatIntervalModel rim;

    public RepeatIntervalController(final RepeatIntervalContext context, RepeatIntervalModel _rim) {
        rim = _rim;
        clauses = context.getFactory().getRepeatIntervalClauses(_rim);
        syntaxHandlers = new ClauseSyntaxHandler[clauses.length];
        syntaxHandlerLookup = new HashMap<ClauseType, ClauseSyntaxHandler>();

        int index=0;
        for(RepeatIntervalClause clause : clauses) {
            ClauseSyntaxHandler handler = clause.getSyntaxHandler();

            syntaxHandlers[index++] = handler;
            syntaxHandlerLookup.put(clause.getClauseType(), handler);
        }
    }
    
    public void setRepeatInterval(final String strValue) throws RepeatIntervalParseException {
        int index=0;
        rim.clearAllModels();

        Pattern clausePattern = Pattern.compile(CLAUSE_REGEX);
        Pattern typePattern = Pattern.compile(CLAUSE_TYPE_REGEX);
        Matcher clauseMatcher = clausePattern.matcher(strValue);
        RepeatIntervalLocatorImpl locator = new RepeatIntervalLocatorImpl();
        String s = "";
        while(clauseMatcher.find()) {
            if(index == 0) {
                locator.setColumnNumber(1);
                locator.setLineNumber(1);
            }

            // The column advances by the length of the previous raw match and the line stays 1, so
            // in FREQ=DAILY;BYHOUR=9 the second clause is at column 1 + 11 = 12.
            locator.setColumnNumber(locator.getColumnNumber() + s.length());
            s = strValue.substring(clauseMatcher.start(), clauseMatcher.end());
            String s1 = s.endsWith(";") ? s.substring(0, s.length() -1).trim() : s.trim();
            Matcher typeMatcher = typePattern.matcher(s1);
            ClauseType type = null;
            if(typeMatcher.find()) {
                String tag = s1.substring(typeMatcher.start(), typeMatcher.end());
                String clauseTypeText = tag.substring(0, tag.length() - 1).trim();
                try {
                    // A name that is not a ClauseType makes valueOf throw, and the generic catch
                    // below turns that into an unknown-clause error.
                    type = ClauseType.valueOf(clauseTypeText.toUpperCase(Locale.ROOT));
                    // A known type that is not a clause header falls through to the schedule-name
                    // check below, and FREQ anywhere but first is an error.
                    if(!type.isClauseHeader()) {
                        type = null;
                    } else {
                        if(index != 0 && type == ClauseType.FREQ) {
                            throw new RepeatIntervalParseException(locator, "REPEAT_INTERVAL_EXCEPTION_FREQ_FIRST");
                        }
                        s1 = s1.substring(tag.length()).trim();
                    }
                } catch (RepeatIntervalParseException parseErr) {
                    throw parseErr;
                } catch(Exception e) {
                    throw new RepeatIntervalParseException(locator, "REPEAT_INTERVAL_EXCEPTION_UNKNOWN_CLAUSE", clauseTypeText);
                }

                // A schedule-type header becomes an embedded schedule. Its tag stays in s1, so the
                // handler gets the whole clause text. A schedule type that is not a header leaves
                // type null and the clause is skipped, and an unknown name is an error.
                if (type == null) {
                    try {
                        if (!ScheduleType.valueOf(clauseTypeText.toUpperCase(Locale.ROOT)).isClauseHeader()) {
                            type = null;
                        } else {
                            type = ClauseType.EMBEDDEDSCHED;
                        }
                    } catch (IllegalArgumentException enue) {
                        throw new RepeatIntervalParseException(locator, "REPEAT_INTERVAL_EXCEPTION_UNKNOWN_CLAUSE", clauseTypeText);
                    }
                }

            } else if (index == 0) {
                // A first clause without a tag is read whole as a combined schedule; later
                // untagged clauses are skipped.
                type = ClauseType.COMBINEDSCHED;
            }

            if(type != null) {
                ClauseSyntaxHandler handler = syntaxHandlerLookup.get(type);
                // No handler means the type is absent from this version's clause set.
                if(handler == null) {
                    throw new RepeatIntervalParseException(locator, "REPEAT_INTERVAL_EXCEPTION_UNSUPPORTED_CLAUSE", type.toString());
                }
                if (s1.length() > 0) { // Does clause have a body
                    handler.initialise(s1);
                } else {
                    // A tag with nothing after it, such as FREQ=, is a syntax error.
                    throw new RepeatIntervalParseException(locator, "REPEAT_INTERVAL_EXCEPTION_SYNTAX");
                }
            }
            index++;
        }
    }

    public StringBuilder buildClause(StringBuilder sb, String mainTag){
        if (mainTag == null) {
            mainTag = "";
        }

        Frequency freq = rim.getFreq();
        for(int index=0; index < clauses.length; index++) {
            RepeatIntervalClause clause = clauses[index];
            ClauseSyntaxHandler handler = syntaxHandlers[index];
            if(clause != null && handler != null) {
                ClauseType type = clause.getClauseType();

                // With a frequency in the model, every clause except the combined schedule is
                // written; without one, only combined and embedded schedules are.
                if(freq != null ? type != ClauseType.COMBINEDSCHED : (type == ClauseType.COMBINEDSCHED || type == ClauseType.EMBEDDEDSCHED)) {
                    sb = handler.buildClause(sb, mainTag + type.getClauseHeader());
                    if(sb.length() > 0) {
                        // Once the builder holds text, each later header is prefixed with ';'
                        // instead of the caller's tag.
                        mainTag = ";";
                    }
                }
            }
        }

        return sb;
    }

    public String getRepeatInterval() {
        StringBuilder sb = new StringBuilder();
        buildClause(sb, null);
        return sb.toString();
    }

    public RepeatIntervalClause[] getRepeatIntervalClauses() {
        // The array copy is shallow: callers can reorder it without affecting the controller, but
        // the clause objects are shared.
        return clauses.clone();
    }
}

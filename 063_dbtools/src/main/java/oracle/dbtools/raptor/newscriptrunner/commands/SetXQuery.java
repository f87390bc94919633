/*
 * Parses SET XQUERY followed by option/value pairs (BASEURI, CONTEXT, NODE, ORDERING) and stores
 * each accepted value under one of the public XQUERY_* context keys. handleEvent walks the tokens
 * two at a time, passes each pair to handleProperty, and stops at the first pair that is not OK.
 * The Handling of the last pair tried decides which message is written. BASEURI and CONTEXT values
 * are stored after unQuote; NODE and ORDERING values must be one of three fixed words and are
 * stored in upper case.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Support for the SET XQUERY command.
 * The options are stored as context properties; usage errors are printed
 * if the syntax isn't used correctly
 *
 */
public class SetXQuery extends CommandListener
{
    public static final String XQUERY_BASEURI = "xquery.baseuri";
    public static final String XQUERY_ORDERING = "xquery.ordering";
    public static final String XQUERY_NODE = "xquery.node";
    public static final String XQUERY_CONTEXT = "xquery.context";
    public static final String help =
          "Usage: SET XQUERY {BASEURI text | CONTEXT text |\n" +
          " NODE {BYVALUE | BYREFERENCE | DEFAULT} |\n" +
          " ORDERING {UNORDERED | ORDERED | DEFAULT}}\n";
    
    private enum Handling {
        OK,
        NOOPTIONS,
        BADOPTION,
        BADVALUE;
    }
    
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        // The first two tokens joined must read setxquery; for any other command this returns
        // false so that other listeners can handle it.
        String[] parts = ScriptParser.getTokens(cmd.getSql().trim());
        if (parts.length < 2) {
            return false;
        }
        if (parts.length >= 2 && !((parts[0] + parts[1]).trim().toLowerCase().equals("setxquery")))
            return false;
        
        // A bare "set xquery" keeps NOOPTIONS and gets the no-options message followed by the help
        // text.
        Handling lastHandling = Handling.NOOPTIONS;
        String lastProperty = "";
        String value;
        
        if (parts.length > 2) {
            int i = 2;
            lastHandling = Handling.BADOPTION;
            while (true) {
                // With an odd token left over, as in "set xquery node byvalue ordering" (five
                // tokens, i = 4), the last option is tried with a null value and returns BADVALUE.
                // When i equals the length, every pair was consumed and the last result stays OK.
                if (i + 1 >= parts.length) {
                    if (i != parts.length) {
                        // If it's last, it can't take a value so we'll try it like that but it'll fail if it needs a value
                        lastProperty = parts[i];
                        lastHandling = handleProperty(ctx, lastProperty, null);
                    }
                    break;
                }
                lastProperty = parts[i];
                value = parts[++i];
                lastHandling = handleProperty(ctx, lastProperty, value);
                if (lastHandling != Handling.OK)
                    break;
                i++;
            }
        }
        switch (lastHandling) {
            case BADOPTION: ctx.write(MessageFormat.format(Messages.getString("SETUNKNOWNOPTION"), lastProperty));
                break;
            // No break here, so the help text is written after this message as well.
            case NOOPTIONS: ctx.write(Messages.getString("SetXQuery.1"));
            case BADVALUE: ctx.write(help);
                break;
            default:
                break;
        }
        
        return true;
    }

    private Handling handleProperty(ScriptRunnerContext ctx, String property, String value)
    {
        // Starting at BADVALUE means a known NODE or ORDERING option with an unlisted word, such
        // as NODE BYNAME, reports a bad value.
        Handling result = Handling.BADVALUE;
        String lowerValue = value != null ? value.toLowerCase() : "";
        property = property.toLowerCase();
        
        if ("baseuri".equals(property)) {
            ctx.putProperty(XQUERY_BASEURI, unQuote(value));
            result = Handling.OK;
        } else if ("context".equals(property)) {
            ctx.putProperty(XQUERY_CONTEXT, unQuote(value));
            result = Handling.OK;
        } else if ("node".equals(property)) {
            if ("byvalue".equals(lowerValue) ||
                "byreference".equals(lowerValue) ||
                "default".equals(lowerValue)) {
                    ctx.putProperty(XQUERY_NODE, value.toUpperCase());
                    result = Handling.OK;
                }
        } else if ("ordering".equals(property)) {
            if ("unordered".equals(lowerValue) ||
                "ordered".equals(lowerValue) ||
                "default".equals(lowerValue)) {
                    ctx.putProperty(XQUERY_ORDERING, value.toUpperCase());
                    result = Handling.OK;
                }
        } else {
            result = Handling.BADOPTION;
        }
        
        // A missing value turns an OK result into BADVALUE, for example BASEURI given as the final
        // token.
        return result == Handling.OK && value == null ? Handling.BADVALUE : result;
    }

    private String unQuote(String str)
    {
        StringBuilder sb;
        
        // Strips a leading quote and collapses doubled quotes of the same kind, so 'it''s' becomes
        // it''s' and then it's' at i = 2 and it's at i = 4. A value that does not start with a
        // quote is returned unchanged.
        if (str == null || str.length() == 0)
            sb = new StringBuilder();
        else {
            sb = new StringBuilder(str);
            char firstChar = sb.charAt(0);
            if (firstChar == '\'' || firstChar == '"') {
                sb.deleteCharAt(0);
                for (int i = 0; i < sb.length(); i++) {
                    if (sb.charAt(i) == firstChar &&
                        (i == sb.length() - 1 || sb.charAt(i + 1) == firstChar)) {
                        sb.deleteCharAt(i);
                    }
                }
            }
        }
        return sb.toString();
    }
}

/*
 * Stores SET XQUERY options as context properties under the four xquery.* keys, keeping each value
 * as typed. Only handleEvent acts, and it always reports the command as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Set xquery {baseuri | context | node | ordering} setting 
 */
public class SetXQuery extends CommandListener {

    public static final String XQUERY_BASEURI="xquery.baseuri";
    public static final String XQUERY_ORDERING="xquery.ordering";
    public static final String XQUERY_NODE="xquery.node";
    public static final String XQUERY_CONTEXT="xquery.context";

    /**
     * Usage text printed after SP2-0281 when the option or its value is missing.
     */
    public static final String help="Usage: SET XQUERY {BASEURI text | CONTEXT text |\n" + 
    "NODE {BYVALUE | BYREFERENCE | DEFAULT} |\n" + 
    "ORDERING {UNORDERED | ORDERED | DEFAULT}}\n";
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // The limit of 4 keeps everything after the option name in tokens[3], so "set xquery
        // baseuri a b" stores "a b". Tokens come from single spaces, so doubled spaces yield empty
        // tokens and shift the positions.
        String[] tokens = cmd.getSql().trim().split(" ", 4);
        
        // Both the option name and its value must be present, else the usage is shown.
        // Unknown option names are ignored without a message.
        if(tokens.length>=4) {
         // xquery.baseuri xquery.ordering xquery.node xquery.context
            if(tokens[2].toLowerCase().equals("baseuri")) {
                // Option names match case-insensitively, while values are stored as typed.
                ctx.putProperty(XQUERY_BASEURI, tokens[3]);
            } else if(tokens[2].toLowerCase().equals("ordering")) {
                ctx.putProperty(XQUERY_ORDERING, tokens[3]);
            } else if(tokens[2].toLowerCase().equals("node")) {
                ctx.putProperty(XQUERY_NODE, tokens[3]);
            } else if(tokens[2].toLowerCase().equals("context")) {
                ctx.putProperty(XQUERY_CONTEXT, tokens[3]);
            }
        } else {
            ctx.write("SP2-0281: xquery missing set option\n");
            ctx.write(help);
        }
        return true;
    }

}

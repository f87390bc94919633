/*
 * Handles SET CODESCAN, which turns three code-quality checks on or off: SQL injection, SQL
 * performance and SQL best practice. Each check is a Boolean context property, and the performance
 * check is stored under the PSRCHECKS key. handleShow and getStoreCommand read the same three keys
 * and treat a missing key as on, so untouched settings report as CODESCAN ON. Every change also
 * removes "sqlcl.codescan.all", so the individual flags decide. getStoreCommand writes its output
 * in forms that handleEvent accepts.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class SetCodescan extends CommandListener implements IHelp, IShowCommand, IStoreCommand {
    
    private static final String OFF = "off";
    private static final String ON = "on";
    private final static String CODESCAN = "codescan";
    private final static String SQLINJECTION = "sqlinjection";
    private final static String SQLPERFORMANCE = "sqlperformance";
    private final static String SQLBESTPRACTICE = "sqlbestpractice";
    boolean bad = false;
    public SetCodescan() {        
    }
    
    /**
     * Serves as the key for the help text through getHelp.
     */
    public String getCommand() {
        return "SETCODESCAN"; //$NON-NLS-1$
    }
    
    public String getHelp() {
        return HelpMessages.getString(this.getCommand());
    }
    
    public boolean isSqlPlus() {
        return false;
    }
    
    public String getDescription() {
        return "Controls warning messages issued for SQLcl command line code quality issues."; //$NON-NLS-1$
    }
    
    /**
     * The SQL is split on runs of whitespace. Only "set" followed by "code", "codescan" or one of
     * the three check names is claimed, and everything else returns false. The accepted forms are
     * "set codescan on|off" for all three checks, "set sqlinjection on" for one check directly,
     * and "set codescan sqlinjection on" for one check as a sub-option.
     */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Index of the word that follows "set <name>".
        int recognized = 2;
        String[] bits = cmd.getSql().split("\\s+");
        if (bits.length < 2) {
            return false;
        }
        if (!bits[0].toLowerCase().equals("set")) {
            return false;
        }
        // -- SQL Code Quality PLSQL Warnings
        
        if (bits[1].toLowerCase().equals("code") || bits[1].toLowerCase().equals(CODESCAN) || bits[1].toLowerCase().equals(SQLINJECTION)
            || bits[1].toLowerCase().equals(SQLPERFORMANCE)
            || bits[1].toLowerCase().equals(SQLBESTPRACTICE)) {
            // "code" is treated as "codescan", so the comparisons below give both the same
            // meaning.
            String bits1 = "code".equals(bits[1].toLowerCase()) ? CODESCAN : bits[1].toLowerCase();
            try {
                // "set codescan" with no value is consumed without changing anything.
                if (recognized >= bits.length) {
                    return true;
                } 
                switch (bits[recognized].toLowerCase()) {
                    case ON:
                        recognized++;
                        // when we turn individual things on/off need to deal with literal settings
                        ctx.removeProperty("sqlcl.codescan.all");
                        // bits1 acts as a mask. "codescan" sets all three flags, while a check
                        // name sets only its own. For example, "set sqlperformance on" sets only
                        // PSRCHECKS to TRUE.
                        if (CODESCAN.equals(bits1) || SQLINJECTION.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.SQLINJECTION", Boolean.TRUE);
                        if (CODESCAN.equals(bits1) || SQLPERFORMANCE.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.PSRCHECKS", Boolean.TRUE);
                        if (CODESCAN.equals(bits1) || SQLBESTPRACTICE.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.SQLBESTPRACTICE", Boolean.TRUE);
                        return true;                    
                    case OFF:
                        recognized++;
                        ctx.removeProperty("sqlcl.codescan.all");
                        if (CODESCAN.equals(bits1) || SQLINJECTION.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.SQLINJECTION", Boolean.FALSE);
                        if (CODESCAN.equals(bits1) || SQLPERFORMANCE.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.PSRCHECKS", Boolean.FALSE);
                        if (CODESCAN.equals(bits1) || SQLBESTPRACTICE.equals(bits1))
                            ctx.putProperty("sqlcl.codescan.SQLBESTPRACTICE", Boolean.FALSE);
                        return true;
                    // Sub-option form: the value comes from bits[3], and any word other than "on"
                    // turns the check off. A missing value throws ArrayIndexOutOfBoundsException,
                    // which the catch below reports.
                    case SQLINJECTION:
                        recognized++;
                        ctx.removeProperty("sqlcl.codescan.all");
                        String last = bits[3].toLowerCase();
                        if (ON.equals(last)) {
                            ctx.putProperty("sqlcl.codescan.SQLINJECTION", Boolean.TRUE);
                        } else {
                            ctx.putProperty("sqlcl.codescan.SQLINJECTION", Boolean.FALSE);                            
                        }
                        return true;
                    case SQLPERFORMANCE:
                        recognized++;
                        ctx.removeProperty("sqlcl.codescan.all");
                        last = bits[3].toLowerCase();
                        if (ON.equals(last)) {
                            ctx.putProperty("sqlcl.codescan.PSRCHECKS", Boolean.TRUE);
                        } else {
                            ctx.putProperty("sqlcl.codescan.PSRCHECKS", Boolean.FALSE);                            
                        }
                        return true;
                    case SQLBESTPRACTICE:
                        recognized++;
                        ctx.removeProperty("sqlcl.codescan.all");
                        last = bits[3].toLowerCase();
                        if (ON.equals(last)) {
                            ctx.putProperty("sqlcl.codescan.SQLBESTPRACTICE", Boolean.TRUE);
                        } else {
                            ctx.putProperty("sqlcl.codescan.SQLBESTPRACTICE", Boolean.FALSE);                            
                        }
                        return true;
                    // Unknown values print the error and help, then leave the switch and still
                    // return true.
                    default:
                        ctx.write("Invalid SET CODESCAN option\n");
                        ctx.write(getHelp());
                    }
                    
                } catch (ArrayIndexOutOfBoundsException ex) {
                ctx.write("Invalid SET CODESCAN option\n");
                ctx.write(getHelp());
                return true;
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) { /* nothing to do here */ }
    
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) { /* nothing to do here */ }
    
    @Override
    public String[] getShowAliases() {
        return new String[] { "code", CODESCAN };
    }
    
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        Object sqlinjObj = ctx.getProperty("sqlcl.codescan.SQLINJECTION");
        // A missing key means on. parseBoolean on toString accepts either a Boolean or a string
        // property, and anything except "true" (in any case) reads as off.
        boolean sqlinj = sqlinjObj == null ? true : Boolean.parseBoolean(sqlinjObj.toString());
        Object psrObj = ctx.getProperty("sqlcl.codescan.PSRCHECKS");
        boolean psr = psrObj == null ? true : Boolean.parseBoolean(psrObj.toString());
        Object bestPracticeObj = ctx.getProperty("sqlcl.codescan.SQLBESTPRACTICE");
        boolean bestPractice = bestPracticeObj == null ? true : Boolean.parseBoolean(bestPracticeObj.toString());
        // The output is one line when all three checks agree and three lines otherwise. For
        // example, with only SQLINJECTION set to FALSE, it prints sqlinjection off followed by the
        // other two as on.
        if (sqlinj && psr && bestPractice) {
            ctx.write("CODESCAN ON\n");
        } else if (!sqlinj && !psr && !bestPractice) {
            ctx.write("CODESCAN OFF\n");
        } else {
            ctx.write("CODESCAN SQLINJECTION " + (sqlinj ? "on" : "off") + "\n");
            ctx.write("CODESCAN SQLPERFORMANCE " + (psr ? "on" : "off") + "\n");
            ctx.write("CODESCAN SQLBESTPRACTICE " + (bestPractice ? "on" : "off") + "\n");
        }
        return true;
    }
    
    @Override
    public boolean needsDatabase() {
        return false;
    }
    
    @Override
    public boolean inShowAll() {
        return true;
    }
    
    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        Object sqlinjObj = ctx.getProperty("sqlcl.codescan.SQLINJECTION");
        boolean sqlinj = sqlinjObj == null ? true : Boolean.parseBoolean(sqlinjObj.toString());
        Object psrObj = ctx.getProperty("sqlcl.codescan.PSRCHECKS");
        boolean psr = psrObj == null ? true : Boolean.parseBoolean(psrObj.toString());
        Object bestPracticeObj = ctx.getProperty("sqlcl.codescan.SQLBESTPRACTICE");
        boolean bestPractice = bestPracticeObj == null ? true : Boolean.parseBoolean(bestPracticeObj.toString());
        // When all three flags agree, a single "set codescan on|off" is stored. Otherwise three
        // sub-option lines are stored, which replay through the SQLINJECTION, SQLPERFORMANCE and
        // SQLBESTPRACTICE cases of handleEvent.
        if (sqlinj == psr && psr == bestPractice) {
            return "set codescan " + (sqlinj ? "on" : "off") + "\n";
        }
        return "set codescan sqlinjection " + (sqlinj ? "on" : "off") + "\n"
            + "set codescan sqlperformance " + (psr ? "on" : "off") + "\n"
            + "set codescan sqlbestpractice " + (bestPractice ? "on" : "off") + "\n";
    }
}

/*
 * Implements SET AUTOPRINT and prints bind variables after statements. doHandleCmd validates the
 * command text and records ON or OFF through setProperties and writeShowMode. On a SHOW command,
 * beginEvent puts the current on/off state into the context as a Boolean. doEndWatcher finds the
 * bind names in a statement's SQL and prints each one that is present in the context variable map.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.query.Bind;

@Restricted(level = Restricted.Level.NONE)
public class SetAutoPrint extends AForAllStmtsCommand {
    private static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_AUTOPRINT;

    public SetAutoPrint() {
        super(s_cmdStmtSubType);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        super.beginEvent(conn, ctx, cmd);
        if (cmd.getStmtSubType() != null && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_SHOW)) {
            Boolean amIOn = Boolean.FALSE;
            if (isCmdOn()) {
                amIOn = Boolean.TRUE;
            }
            ctx.putProperty("script.runner.context.autoprint", amIOn);
        }
    }

    @Override
    public void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        List<String> al = DBUtil.getBindNames(cmd.getSql(), true);
        if (al != null && al.size() > 0) {
            Map<String, Bind> m = ctx.getVarMap();
            for (String key : al) {
                // Names are upper-cased before lookup, so only upper-case map keys match; names
                // absent from the map are skipped without output.
                key = key.toUpperCase();
                if (m.containsKey(key)) {
                    Object obj = m.get(key);
                    String value = "";
                    String type = "";
                    // Map entries may be plain Strings or Bind objects. A String gets an empty
                    // type and so always prints with a header, and any other object prints an
                    // empty value.
                    if (obj instanceof String) {
                        value = (String) obj;
                    } else if (obj instanceof Bind) {
                        value = ((Bind) obj).getValue();
                        type = ((Bind) obj).getType();
                    }

                    printBindValue(ctx, key, value, type);
                }
            }
        }
    }

    @Override
    public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return showModeForAutoPrint(ctx, cmd);
    }


    /**
     * Output depends on the value. A null value prints the name over a fixed six-dash line with no
     * value. A REFCURSOR prints only the value. Anything else prints the name, then a dash line as
     * long as the value, then the value.
     */
    private void printBindValue(ScriptRunnerContext ctx, String key, String value, String type) {
        BufferedOutputStream out = ctx.getOutputStream();
        key = key.concat("\n");
        try {
            if (value == null) {
                out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(key));
                out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner("------\n"));
            } else {
                if (!type.equals("REFCURSOR")) {
                    out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(key));

                    StringBuffer limit = new StringBuffer();
                    // For example, the value "42" gives an underline of two dashes.
                    for (int j = 0; j < value.length(); j++) {
                        limit.append("-");
                    }
                    limit.append("\n");
                    out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(limit.toString()));
                }
                value = value.concat("\n");
                out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(value));
            }
        } catch (IOException e) {
            Logger.getLogger(this.getClass().getName())
                .log(Level.WARNING, e.getStackTrace()[0].toString(), e); //$NON-NLS-1$
        }

    }

    /**
     * Returns false after either of the first two error messages. It returns true in every other
     * case, including after the last error message.
     */
    private boolean showModeForAutoPrint(ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getStmtSubType() != null && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_SET_AUTOPRINT)) {
            StringTokenizer st_tok = new StringTokenizer(cmd.getSql().trim());
            if (cmd.getSql().trim().split(Messages.getString("SetAutoPrint.0")).length == 2) {
                ctx.write(Messages.getString("SetAutoPrint.1"));
                return false;
            } else if (cmd.getSql().trim().split("\\s+").length == 3 && !cmd.getSql().trim().split("\\s+")[2].equalsIgnoreCase("on")
                && !cmd.getSql().trim().split("\\s+")[2].equalsIgnoreCase("off")) {
                /* Reject any value other than ON or OFF */
                ctx.write(Messages.getString("SetAutoPrint.7"));
                return false;
            }

            String setp = st_tok.nextToken();
            String autop = st_tok.nextToken();

            // The second token may be any abbreviation from "autop" up to "autoprint". Other
            // commands fall through and still return true.
            if (cmd.getSql().trim().length() > 3 && setp.equalsIgnoreCase("set") && (autop.equalsIgnoreCase("autoprint")
                || autop.equalsIgnoreCase("autop") || autop.equalsIgnoreCase("autopr") || autop.equalsIgnoreCase("autopri") || autop.equalsIgnoreCase("autoprin"))) {
                // Only the third token is read as the setting. It is lower-cased, though the
                // comparisons below ignore case anyway.
                String setting = st_tok.nextToken().toLowerCase().trim();
                if(setting.equalsIgnoreCase("on")){
                    setProperties(cmd, ctx, "ON", "autoprint", "script.runner.context.autoprint"); //$NON-NLS-1$
                    writeShowMode(cmd, ctx, "ON");
                }else if(setting.equalsIgnoreCase("off")){
                    setProperties(cmd, ctx, "OFF", "autoprint", "script.runner.context.autoprint"); //$NON-NLS-1$
                    writeShowMode(cmd, ctx, "OFF");
                }else {
                    ctx.write(Messages.getString("SetAutoPrint.15"));
                }
            }
        }
        return true;
    }

}

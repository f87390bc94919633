/*
 * Collects passwords from the console for a password change: the current password when users
 * change their own, then the new one twice. passwordGetPassword stores the context in a field that
 * getPromptedField calls, report and threePasswords rely on, so it has to be called first.
 * threePasswords checks the current password by opening and closing a separate JDBC connection to
 * the current connection's URL. The result pairs the new password with the current one, or is null
 * after a cancel, a failed check or a mismatch; the last two also print a message.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Pair;

public class SQLCliPromptedPasswordFieldsProvider implements IGetPromptedPasswordFieldsProvider {
    private final String ENCODING = "UTF-8";

    /**
     * Set on each passwordGetPassword call and read by report and threePasswords.
     */
    private ScriptRunnerContext ctx = null;

    /**
     * Same prompt spacing and silent-mode rules as the ACCEPT provider, but nothing is echoed to
     * the spool; a null return means no console service or no input.
     */
    public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        if (reader == null) {
            return null;
        }
        if (prompt == null) {
            prompt = "";
        }
        //had a space
        String haveASpace = "";
        // silent mode then we are taking from external source anyways
        if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
            haveASpace = prompt;
            if (prompt != null && prompt.length() > 0 && !prompt.endsWith(" ")) {
                haveASpace += " ";
            }
        }
        String fromConsole = null;
        try {
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                if (hide) {
                    // Classic SQL*Plus mode masks hidden input with a blank instead of '*'.
                    if (ctx.isSQLPlusClassic()){
                        fromConsole = reader.readInput(haveASpace,Character.valueOf(' '));
                    } else {
                        fromConsole = reader.readInput(haveASpace,Character.valueOf('*'));
                   }
                } else {
                   fromConsole = reader.readInput(haveASpace);
                }

            } else {
                fromConsole = reader.readInput(haveASpace, Character.valueOf(' '));
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return fromConsole;
    }

    /**
     * Get password from console.
     *
     */
    public Pair<String, String> passwordGetPassword(ScriptRunnerContext inctx, String currentUserId, String alterUserId) {
        ctx = inctx;
        // The current password is asked for and checked only when the target user is null or equal
        // to the current user (case-sensitive).
        String[] result = threePasswords(currentUserId.equals(alterUserId) || alterUserId == null, currentUserId,
                alterUserId, ctx.getCurrentConnection());
        if (result == null) {
            return null;
        }
        // A failed check connection is reported before null is returned, so the caller gets no
        // pair.
        if (result[3].equals("CONNECT EXCEPTION")) {
            report(ScriptRunnerDbArb.getString("FAILED_TO_VALIDATE_USER"));
            return null;
        }
        if (result[3].equals("NO CLICK")) {
            return null;
        } else {
            // The two new entries must match exactly; abc and abc pass, abc and Abc fail.
            if (result[1] == null || result[1].equals(result[2])) {
                // The first element is the new password, the second the current one, which is null
                // when it was not asked for.
                return new Pair<String,String>(result[2], result[0]);
            } else {
                report(ScriptRunnerDbArb.getString("PASSWORDS_DO_NOT_MATCH"));
                return null;
            }
        }
    }

    /**
     * Writes the message in UTF-8 followed by a newline to the context output; nothing is written
     * when there is no output stream, and an I/O failure is logged as a warning.
     */
    protected void report(String s) {
        OutputStream out = ctx.getOutputStream();
        if (out != null) {
            try {
                out.write(s.getBytes(ENCODING));
                out.write('\n');
            } catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                        e.getStackTrace()[0].toString(), e);
            }
        }
    }

    /**
     * This method prints out the password prompts. Returns null if the user
     * cancelled any one of the prompts. Otherwise returns the current password,
     * the two new passwords and a status.
     */

    String[] threePasswords(boolean showUsers, String user, String alterUser, Connection lconn) {
        String localPassword = null;
        String newPass1 = null;
        String newPass2 = null;
        String errorOut = null;

        // Each prompt returns null on cancel, and the method then returns null without asking the
        // remaining prompts.
        if (showUsers) {
            localPassword =
                getPromptedField(ctx,
                        ScriptRunnerDbArb.format("PASSWORD_FOR", new Object[] { user }),
                        true);
            if (localPassword == null) {
                return null;
            }
        }

        newPass1 = getPromptedField(ctx, ScriptRunnerDbArb.getString("NEW_PASSWORD_FOR"),
                true);
        if(newPass1 == null) {
            return null;
        }

        newPass2 =
            getPromptedField(ctx, ScriptRunnerDbArb.getString("NEW_PASSWORD_AGAIN"),
                    true);
        if(newPass2 == null) {
            return null;
        }

        
        errorOut = "NO CLICK";
            if (showUsers) {
                Properties props = new Properties();
                // The user name is sent in double quotes, so scott is sent as "scott".
                props.setProperty("user", "\"" + user + "\"");
                props.setProperty("password", localPassword);
                // For SYS, in any case, the check connection asks for internal_logon as SYSDBA.
                if (user.equalsIgnoreCase("SYS")) {
                    props.setProperty("internal_logon", "SYSDBA");
                }
                Connection myconn = null;
                try {
                    // The check reuses the URL of the live connection, so lconn must be non-null
                    // and usable.
                    String url = lconn.getMetaData().getURL();
                    myconn = DriverManager.getConnection(url, props);
                    errorOut = "OK";
                } catch (Exception ex) {
                    myconn = null;
                    errorOut = "CONNECT EXCEPTION";
                } finally {
                    // The check connection is only a probe and is always closed; a failure to
                    // close it is ignored.
                    if (myconn != null) {
                        try {
                            myconn.close();
                        } catch (SQLException e) {
                        }
                    }
                }
            } else {
                errorOut = "OK";
            }
            return new String[] { localPassword, newPass1, newPass2, errorOut };
    }
}

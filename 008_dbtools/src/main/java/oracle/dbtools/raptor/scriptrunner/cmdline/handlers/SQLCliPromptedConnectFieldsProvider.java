/*
 * Prompts on the console for connect details and builds a ConnectionDetails from the answers.
 * get3Fields hands back the input unchanged when user, password and database are all present and
 * this is not a retry. Otherwise it shows a redacted form of the current details, parses the
 * user's entry as a CONNECT argument, and asks for a password and, when SQLCLDBPROMPT is set and
 * no @ was given, a database, all through getOneField. getOneField records an end of input in the
 * ctrld field, which get3Fields clears at the start and checks last, returning null if any prompt
 * got no input.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliPromptedConnectFieldsProvider implements IGetPromptedConnectFieldsProvider {

    /** Indicate that we found the user requested to exit */
    boolean ctrld = false;

    @Override
    public ConnectionDetails get3Fields(ScriptRunnerContext scriptRunnerContext, ConnectionDetails inCd,
            boolean retry) {
        ConnectionDetails retCd = null;
        String connectName = inCd.getConnectName();
        TextSecret connectPassword = inCd.getConnectPassword();
        String connectDB = inCd.getConnectDB();
        // Without a console service nothing can be prompted, so null is returned before ctrld is
        // reset.
        if (scriptRunnerContext.getProperty("script.runner.jline") == null) {
            return null;
        }
        ctrld = false;
        // if we are here we are either prompting or connect param wasn't correct format or
        // test connection failed
        if (!retry && connectName != null && !connectName.equals("") && connectPassword != null
                && connectPassword.isPresent() && connectDB != null && !connectDB.equals("")) {
            // A complete first attempt needs no prompting and is returned as the same object.
            return inCd;
        }
        String retrying = "";
        if (retry) {
            // On a retry every prompt gets the localized retry text in front of it.
            retrying = ScriptRunnerDbArb.getString("CONNECT_RETRYING") + " ";
        }
        String redacted = "";
        String name = inCd.getConnectName();
        // The secret is copied into a plain String so it can be tested for emptiness and used as
        // the password prompt's existing value.
        String password = connectPassword != null ? connectPassword.map(String::new) : "";
        String db = inCd.getConnectDB();
        String role = inCd.getRole();
        
        if (name!=null && !name.equals("")) {
        		// A name containing a space, such as my user, is shown wrapped in double quotes; a
        		// name that already starts with a quote is kept as is.
        		if (name.indexOf(" ")!=-1 && !name.startsWith("\"")) {
        			name = "\""+name+"\"";
        		}
        		redacted=name;
        }
        if (password != null && !password.equals("")) {
            redacted += "/*********";
        } else if (inCd.getSlash() != -1) {
            redacted += "/";
        }
        if (db != null && !db.equals("")) {
            redacted += "@" + db;
        }
        if (role != null && !role.equals("")) {
            // Example: appending role SYSDBA to scott/@orcl gives scott/@orcl SYSDBA.
            redacted += " " + role.trim();
        }

        // The redacted text is only the shown default; on a retry an empty reply returns the full
        // original string, and when not retrying a non-empty full string is returned without any
        // prompt.
        String namePlus = getOneField(scriptRunnerContext,
                ScriptRunnerDbArb.getString("CONNECT_USERNAME") + " " + retrying, inCd.getFullString(),
                redacted, false, retry);

        // Prefixing the entry with connect lets the shared CONNECT parser split it into user,
        // password and database.
        ConnectionDetails cd = ScriptUtils.getConnectionDetails("connect " + namePlus);
        // check validity
        if (cd != null && cd.getCallUsage()) {
            // A usage request is returned as parsed, with no further prompts.
            return cd;
        } else if (namePlus != null && !namePlus.equals("") && (cd.getSlash() != -1 || cd.getAt() != -1)) {
            // Connect credentials in correct format
            // user chose password on credentials with '/"
            connectName = cd.getConnectName();
            // COnnected name is the connection string
            if (cd.getSlash() != -1) {
                // A slash means the password came with the entry, even when empty, so no password
                // prompt follows.
                connectPassword = cd.getConnectPassword();
            } else {
                // prompt for password
                password = getOneField(scriptRunnerContext,
                        ScriptRunnerDbArb.getString("CONNECT_PASSWORD") + " " + retrying, password,
                        password, true, retry);
                // A null answer, which happens only when the read threw, keeps the earlier
                // password.
                if (password != null) {
                    connectPassword = toSecret(password);
                }
            }

            // connectDB is set from the parsed entry here; it is later the default of the database
            // prompt.
            connectDB = cd.getConnectDB();
            // set password
            cd.setConnectPassword(connectPassword);
            // The password field is set before the object is chosen as the result, so retCd
            // carries it.
            retCd = cd;
        } else {
            // user entered ordinary string prompt for password and check for db
            password = getOneField(scriptRunnerContext,
                    ScriptRunnerDbArb.getString("CONNECT_PASSWORD") + " " + retrying, password,
                    password, true, retry);
            // A plain user name with no slash or @ always triggers a password prompt, prefilled
            // with the earlier password.
            if (password != null) {
                cd.setConnectPassword(toSecret(password));
            }
            retCd = cd;
        }

        // if SQLCLDBPROMPT is set
        if (System.getenv("SQLCLDBPROMPT") != null
                && !System.getenv("SQLCLDBPROMPT").equals("") && cd != null && cd.getAt() == -1) {
            // Example: entering only scott with SQLCLDBPROMPT set leads to a Database prompt.
            String promptDatabase = getOneField(scriptRunnerContext,
                    ScriptRunnerDbArb.getString("CONNECT_DATABASE") + " " + retrying, connectDB,
                    connectDB, false, retry);
            if (promptDatabase != null) {
                // A null reply leaves the database as it was parsed.
                cd.setConnectDB(promptDatabase);
            }
        }
        // Checked after all prompts; once ctrld is set, later getOneField calls return an empty
        // string at once, and here the whole result is thrown away.
        if (ctrld) {
            return null;
        }

        return retCd;
    }

    /**
     * An empty password becomes the library's empty secret; any other text is handed to the
     * secrets store as a char array.
     */
    private TextSecret toSecret(String password) {
        if (password.isEmpty()) {
            return TextSecret.none();
        }
        return Secrets.instance().of(password.toCharArray(), true);
    }

    /**
     * Prompts only on a retry or when there is no existing value, and otherwise returns existing
     * unchanged. Once ctrld is set it returns an empty string without prompting. Without a console
     * service it also returns existing.
     */
    String getOneField(ScriptRunnerContext ctx, String prompt, String existing, String gdefault, boolean hide,
            boolean retry) {
        if (ctrld) {
            return "";
        }
        if (retry || existing == null || existing.equals("")) {
            ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
            if (reader == null) {
                return existing;
            }
            //had a space
            String haveASpace = "";
            // silent mode then we are taking from external source anyways
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                if (hide) {
                    // Hidden fields show a fixed mask rather than the default, so a stored
                    // password never appears in the prompt; visible fields quote the default, e.g.
                    // Username ('scott'?) followed by a space.
                    haveASpace = prompt + "(**********?) ";
                } else {
                    if (gdefault == null) {
                        gdefault = "";
                    }
                    haveASpace = prompt + "('" + gdefault + "'?) ";

                }
            }
            String fromConsole = null;
            try {
                if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                    if (hide) {
                        fromConsole = reader.readSingleLine(haveASpace, Character.valueOf('*'));
                    } else {
                        fromConsole = reader.readSingleLine(haveASpace);
                    }
                } else {
                    // In silent mode the prompt is empty and input is read with a blank mask.
                    fromConsole = reader.readSingleLine(haveASpace, Character.valueOf(' '));
                }
                // On a retry an empty reply keeps the previous value, so pressing Enter reuses it.
                if (retry && fromConsole != null && fromConsole.equals("")) {
                    fromConsole = existing;
                }
                // No input is taken as a request to exit: ctrld is set and an empty string is
                // returned so callers can keep going until get3Fields checks the flag.
                if (fromConsole == null) {
                    ctrld = true;
                    fromConsole = "";
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return fromConsole;
        } else {
            return existing;
        }

    }

}

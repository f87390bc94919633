/*
 * Implements the NET command, which defines, lists, drops, saves and loads named query text held
 * by the NetEntries singleton. handleEvent acts only when the first word is "net". A command
 * containing "=" is a definition, whose text comes from a bind variable or from the literal after
 * the "=", optionally q-quoted; otherwise the second word selects a subcommand. The static
 * addOrWarn and add store a definition, optionally under an ON, OFF or WARN overwrite policy, and
 * add saves the store afterwards. Results and NET error messages are written through the context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.net;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.query.Bind;

public class NetCommand extends CommandListener implements IHelp {

    private static String LIST = "list"; //$NON-NLS-1$
    private static String DROP = "drop"; //$NON-NLS-1$
    private static String NET = "net"; //$NON-NLS-1$
    private static String SAVE = "save"; //$NON-NLS-1$
    private static String LOAD = "load"; //$NON-NLS-1$

    private static String SHOW = "show";  //$NON-NLS-1$
    private static String HELP = "help";  //$NON-NLS-1$

    public static final String ON = "ON";
    public static final String OFF = "OFF";
    public static final String WARN = "WARN";
    public static final String READONLY = "READONLY";

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public String getCommand() {
        return "NET";
    }

    @Override
    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Only spaces, tabs and newlines separate words here; the key extraction below splits on
        // general whitespace.
        String tokens[] = cmd.getSql().trim().split("[ \t\n]+");
        String key = null;
        String query = "";
        if (tokens.length > 0) {
            // A first word other than "net" falls through to return false, so the command is
            // reported as not handled.
            if (tokens[0].toLowerCase().equals(getCommandName())) {
                if (tokens.length == 1) {
                    ArrayList<String> netEntries = NetEntries.getInstance().getNetEntries();
                    for (String entry : netEntries) {
                        ctx.write(entry + "\n");
                    }
                    return handleReturn(true);
                }
                if (tokens.length > 1) {
                    query = "";
                    // A definition needs an "=" somewhere and a second word that does not start
                    // with it. "net = x" therefore takes the subcommand branch and ends with
                    // NET-001.
                    if (cmd.getSql().contains("=") && !tokens[1].startsWith("=")) {
                        // The key comes from the words before the first "=": the word after "net",
                        // with a third word appended without a space. So "net my q = select 1"
                        // gives key "myq", and any later words before the "=" are dropped.
                        String[] toks = cmd.getSql().trim().split("=")[0].split("\\s+");
                        key = toks[1];
                        if (toks.length > 2) {
                            key = key + toks[2];
                        }
                        // The text is everything after the first "=", trimmed, so further "="
                        // characters stay in the query.
                        query = cmd.getSql().substring(cmd.getSql().toLowerCase().indexOf("=") + 1).trim();
                        // A leading colon names a bind variable, looked up in upper case, and its
                        // value becomes the text. A lone colon, an unknown variable or an empty
                        // value each end with NET-006.
                        if (query.startsWith(":")) {
                            if (query.length() > 1) {
                                query = query.substring(1);
                                Bind b = ctx.getVarMap().get(query.toUpperCase());
                                if (b != null)
                                    query = b.getValue();
                                else
                                    query = null;
                            } else
                                query = null;
                            if (query == null || query.equals("")) {
                                ctx.write("NET-006: No valid bind value\n");
                                return handleReturn(true);
                            }
                        } else {
                            String upper = query.toUpperCase();
                            // A q-quoted literal longer than five characters is unwrapped when it
                            // ends with its matching closing delimiter plus a quote. Three leading
                            // and two trailing characters are dropped, so "q'[select 1]'" gives
                            // "select 1".
                            if (query.length() > 5 && upper.startsWith("Q'")
                                    && query.endsWith(ScriptParser.getEndQuoteString(query.substring(2, 3)) + "'")) {
                                query = query.substring(3, query.length() - 2);
                            } else if (query == null || query.equals("")) {
                                ctx.write("NET-005: String not valid\n");
                                return handleReturn(true);
                            }
                        }

                        // The overwrite setting is read and passed on, but direct is true here, so
                        // add stores the entry without applying that policy.
                        String overwrite = (String) ctx.getProperty("script.runner.setnetoverwrite");
                        NetCommand.add(ctx, overwrite, key, query, true);
                        return handleReturn(true);
                    } else {
                        if (tokens[1].toLowerCase().equals(DROP)) {
                            // Drop needs exactly one name. With any other word count this branch
                            // ends without returning, and the method returns false.
                            if (tokens.length == 3) {
                                NetEntries.getInstance().drop(tokens[2]);
                                return handleReturn(true);
                            }
                        } else if (tokens[1].toLowerCase().equals(LIST)) {
                            query = "";
                            if (tokens.length > 2 && tokens[2].length() > 0) {
                                String name = tokens[2];
                                String entry = NetEntries.getInstance().get(name);

                                if (entry != null) {
                                    // Builds a row of hyphens as long as the name, so "emp" is
                                    // printed above "---". The lookup ignores case through
                                    // NetEntries.get.
                                    String hyphens = new String(new char[name.length()]).replace("\0", "-");
                                    ctx.write(MessageFormat.format("{0}\n{1}\n", name, hyphens));
                                    ctx.write(entry + "\n");
                                } else {
                                    ctx.write(MessageFormat.format("NET-010 - net {0} not found \n", name));
                                }
                            } else {
                                ArrayList<String> netEntries = NetEntries.getInstance().getNetEntries();
                                for (String entry : netEntries) {
                                    ctx.write(entry + "\n");
                                }
                            }
                            return handleReturn(true);
                        } else if (tokens[1].toLowerCase().equals(SAVE)) {
                            // Saving and loading run only when the jline property is set on the
                            // context. An optional third word is used as the file name; otherwise
                            // the default file under the base directory is used.
                            if(ctx.getProperty("script.runner.jline")!=null) {
                                if (tokens.length > 2 && tokens[2] != null) {
                                    ctx.write(NetEntries.getInstance().save(tokens[2]));
                                } else {
                                    ctx.write(NetEntries.getInstance().save());
                                }
                            } else {
                                ctx.write("NET-008 - save only enabled in command line mode\n");
                            }
                            return handleReturn(true);
                        } else if (tokens[1].toLowerCase().equals(LOAD)) {
                            if(ctx.getProperty("script.runner.jline")!=null) {
                                if (tokens.length > 2 && tokens[2] != null) {
                                    ctx.write(NetEntries.getInstance().load(tokens[2]));
                                } else {
                                    ctx.write(NetEntries.getInstance().load());
                                }
                            } else {
                                ctx.write("NET-009 - load only enabled in command line mode\n");
                            }
                            return handleReturn(true);
                        } else if (tokens[1].toLowerCase().equals(LOAD)) {
                            if(ctx.getProperty("script.runner.jline")!=null) {
                                NetEntries.getInstance().load();
                            } else {
                                ctx.write("NET-009 - load only enabled in command line mode\n");
                            }
                            return handleReturn(true);
                        } else if (tokens[1].toLowerCase().equals(HELP)) {
                             ctx.write(getHelp());
                             return handleReturn(true);
                        } else {
                            ctx.write("NET-001: Net command not found\n");
                            return handleReturn(true);
                        }
                    }
                } else {
                    ctx.write("NET-002: Net add not enough arguments\n");
                    return handleReturn(true);
                }
            }

        }
        return false;
    }

    /**
     * Stores an entry under an overwrite policy, with null treated as WARN. OFF keeps an existing
     * key silently. WARN keeps an existing key and writes KEY_EXISTS only when the text differs; a
     * missing key falls through to the ON case. ON and unknown values add the entry unless it
     * already equals the stored text after trimming and ignoring case, so " SELECT 1 " does not
     * replace "select 1".
     */
    public static void addOrWarn(ScriptRunnerContext ctx, String overwrite, String key, String entry, boolean direct) {
        // what is the current net entry
        if (overwrite == null) {
            overwrite = WARN;
        }
        String entryWithKey = NetEntries.getInstance().get(key);
        switch (overwrite) {
        case OFF:
            if (entryWithKey != null) {
                return;
            }
            break;
        case WARN:
            if (entryWithKey != null) {
                if (entryWithKey == null || !entry.trim().equalsIgnoreCase(entryWithKey.trim())) {
                    // show message
                    ctx.write( ScriptRunnerDbArb.format( "KEY_EXISTS", "net "+key.toUpperCase()+"="+entry+";" ));
                }
                return;
            }
        case ON:
        default:
            break;

        }
        if (entryWithKey == null || !entry.trim().equalsIgnoreCase(entryWithKey.trim())) {
            NetEntries.getInstance().add(key, entry);
        }
        return;
    }

    /**
     * Keys of 40 or more characters, or keys containing "=", are skipped without a message. With
     * direct true the entry is added unconditionally; with false, addOrWarn applies the policy.
     * The store is saved at the end whether or not anything was added, and the returned message is
     * not shown.
     */
    public static void add(ScriptRunnerContext ctx, String overwrite, String key, String entry, boolean direct) {

        if (key.length() < 40 && key.indexOf("=") == -1) {

            if (direct) {
                NetEntries.getInstance().add(key, entry);
            } else {
                addOrWarn(ctx, overwrite, key, entry, direct);
            }
        }
        NetEntries.getInstance().save();

    }

    /**
     * handleEvent compares the lower-cased first word against this value.
     */
    public String getCommandName() {
        return NET;
    }

    /**
     * Ignores its argument and always returns true, so every path that uses it reports the command
     * as handled.
     */
    boolean handleReturn(boolean ret) {
        return true;
    }

}

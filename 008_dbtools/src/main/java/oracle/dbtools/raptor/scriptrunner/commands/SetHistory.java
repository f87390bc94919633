/*
 * Handles SET HISTORY (also SET HIST), which turns history recording on or off, chooses whether
 * failed statements are kept, and sets entry limits and the command filter. The on/off state is
 * the context property "sqlcl.batch.nohistory", where TRUE means disabled. Everything else lives
 * in the HistoryService taken from the ConsoleService under "script.runner.jline". handleShow and
 * getStoreCommand read the same places, and getStoreCommand produces lines that handleEvent parses
 * again. All three methods dereference the console service before any other check, so it must be
 * in the context.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.HistoryService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLStatementTypes;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

public class SetHistory extends CommandListener implements IHelp, IShowCommand, IStoreCommand {
    
    private final static String FAILS = "fails";
    private final static String NOFAILS = "nofails";
    private final static String LIMIT = "limit";
    private final static String FILTERLIST = "filter";
    private final static String DEFAULT = "default";
    private static final String OFF = "off";
    private static final String ON = "on";
    /**
     * Set by getList when a filter entry is rejected. handleEvent reads it right after the call
     * and resets it. Being instance state, it links each getList call to the check that follows
     * it.
     */
    boolean bad = false;
    public SetHistory() {
    }
    
    @Override
    public String getCommand() {
        return "SETHISTORY";
    }
    
    @Override
    public String getHelp() {
        return HelpMessages.getString(this.getCommand());
    }
    
    @Override
    public boolean isSqlPlus() {
        return false;
    }
    
    @Override
    public String getDescription() {
        return "configure history settings";
    }
    
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // This lookup happens before the command is matched, so the console service must be
        // present for every command offered to this listener.
        ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
        HistoryService historyService = consoleService.getHistoryService();
        // Spaces are removed before the prefix test. Because "sethistory" also starts with
        // "sethist", the second test alone covers both spellings.
        if (cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("sethistory") || cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("sethist")) {
            // -- History
            String[] parts = cmd.getSQLOrig().split("\\s+");
            // Exactly three words ("set history on") take the keyword switch below. More words
            // mean an option with values. Fewer words print help.
            if (parts.length != 3) {
                // option with one or more values
                if (parts.length > 3) {
                    // allow: set history filter foo1 foo2 foo3
                    switch (parts[2].toLowerCase()) {
                        // The count is read from the fifth word, as in "set history fails limit
                        // 20", and the fourth word is not checked. Values of 5 or more are
                        // accepted, except Integer.MAX_VALUE itself. "default" restores 50, and
                        // exactly four words print help.
                        case FAILS:
                            if (parts.length > 4) {
                                try {
                                    int x = Integer.parseInt(parts[4]);
                                    if (x < Integer.MAX_VALUE && x >= 5) {
                                        historyService.setMaxFailedItemCount(x);
                                    } else {
                                        ctx.write("History Fails limit is a number >= 5\n");
                                        ctx.write(getHelp());
                                    }
                                } catch (NumberFormatException e) {
                                    if (parts[4].equalsIgnoreCase(DEFAULT)) {
                                        historyService.setMaxFailedItemCount(50);
                                    } else {
                                        ctx.write("History: Invalid number for history fail limit\n");
                                        ctx.write(getHelp());
                                    }
                                    
                                }
                            } else {
                                ctx.write(getHelp());
                            }
                            return true;
                        // "set history limit 100" sets 100 entries. "off" and "default" both
                        // restore 500. Numbers below 10 are rejected with help.
                        case LIMIT:
                            // they passed in a number. Set the limit
                            switch (parts[3].toLowerCase()) {
                                case OFF:
                                case DEFAULT:
                                    historyService.setMaxItemCount(500);
                                    break;
                                default:
                                    try {
                                        int x = Integer.parseInt(parts[3]);
                                        if (x < Integer.MAX_VALUE && x >= 10) {
                                            historyService.setMaxItemCount(x);
                                        } else {
                                            ctx.write("History limit is a number >= 10\n");
                                            ctx.write(getHelp());
                                        }
                                    } catch (NumberFormatException e) {
                                        ctx.write("History: Invalid number for history limit\n");
                                        ctx.write(getHelp());
                                    }
                            }
                            return true;
                        // "filter default" on its own resets the filter. "filter default a,b" sets
                        // a list built from the fifth word onward. Any other first word starts the
                        // list at the fourth word, and only that path also stores the list in the
                        // context under "SETHISTORY". A rejected entry discards the whole list.
                        case FILTERLIST:
                            String list;
                            switch (parts[3].toLowerCase()) {
                                case DEFAULT:
                                    if (parts.length == 4) {
                                        // just want to reset back to the default
                                        historyService.resetFilter();
                                    } else {
                                        list = getList(parts, 4, ctx);
                                        if (!bad) {
                                            historyService.setFilter(list);
                                        } else {
                                            ctx.write("Unknown command in history filter\n");
                                            bad = false;
                                        }
                                    }
                                    
                                    return true;
                                default:
                                    // could be setHistory filter with no default
                                    list = getList(parts, 3, ctx);
                                    if (!bad) {
                                    ctx.putProperty(getCommand(), list);
                                    historyService.setFilter(list);
                                    } else {
                                        ctx.write("Unknown command in history filter\n");
                                        bad = false;
                                    }
                                    return true;
                            }
                            
                        // Both filter sub-branches return, so only unknown options with values
                        // reach this branch.
                        default:
                            ctx.write(getHelp());
                            return true;
                    }

                } 
                // Reached with fewer than three words, such as a bare "set history".
                ctx.write(getHelp());
                return true;
            }

            // Re-split from getSql because only lowercased keywords are compared here.
            String[] bits = cmd.getSql().split("\\s+");
            if (bits.length > 2) {
                switch (bits[2].toLowerCase()) {
                case ON:
                    // The flag is inverted: FALSE enables recording and TRUE disables it.
                    ctx.putProperty("sqlcl.batch.nohistory", Boolean.FALSE);
                    break;
                case OFF:
                    ctx.putProperty("sqlcl.batch.nohistory", Boolean.TRUE);
                    break;
                case FAILS:
                    historyService.setSelectFails(true);
                    break;
                case NOFAILS:
                    historyService.setSelectFails(false);
                    break;
                default:
                    ctx.write("Invalid set history option\n");
                    ctx.write(getHelp());
                    break;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Each word from index x onward may hold comma-separated command names. A word that is just
     * "none" is skipped, so "filter none" yields an empty filter. Each name is kept if it is a
     * space-required token or passes matches against set, secret, show or alter. Otherwise it is
     * reported and bad is set, while the scan continues. For example, "show,foo" keeps show,
     * rejects foo and sets bad.
     */
    private String getList(String[] parts, int x, ScriptRunnerContext ctx) {
        bad = false;
        ArrayList<String> list = new ArrayList<String>();
        for (int i = x; i < parts.length; i++) {
            String filterList = parts[i];
            String[] cmds = filterList.split(",");
            // "none" is skipped only when it is alone in its word. Inside "none,show" it is
            // checked like any other name.
            if (cmds.length == 1 && cmds[0].toLowerCase().equals("none")) {
                continue;
            }
            if (cmds.length > 0) {
                for (String acmd : cmds) {
                    if (SQLStatementTypes.spaceRequiredTokens.containsKey(acmd.toLowerCase().trim()) || matches("set", acmd.toLowerCase()) || matches("secret", acmd.toLowerCase()) || matches("show", acmd.toLowerCase().trim()) || matches("alter", acmd.toLowerCase().trim())) {
                        list.add(acmd);
                    } else {
                        ctx.write(MessageFormat.format(Messages.getString("SetNoHistory.9"), acmd));
                        bad = true;
                    }
                }
            }
        }
        String theList = csv(list, ',');
        return theList;
    }
    /**
     * Joins the items with the delimiter and adds none at the end. For example, [show, set]
     * becomes "show,set". A null or empty list gives "".
     */
    private String csv(List<?> list, char delimiter) {
        StringBuilder b = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                b.append(list.get(i).toString());
                if (i != (list.size() - 1)) {
                    b.append(delimiter);
                }
            }
        }
        return b.toString();
    }
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) { /* nothing to do here */
    }
    
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) { /* nothing to do here */
    }
    
    @Override
    public String[] getShowAliases() {
        return new String[] { "hist", "history" };
    }
    
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
        HistoryService historyService = consoleService.getHistoryService();
        // toString is called without a null check, so "sqlcl.batch.nohistory" must already be set.
        if (Boolean.parseBoolean(ctx.getProperty("sqlcl.batch.nohistory").toString())) {
            ctx.write("HISTORY disabled\n");
        } else {
            ctx.write("HISTORY\n" + "\tenabled\n");
            // A custom filter is printed as is. The default filter is printed with its contents in
            // parentheses, or as a bare "default" when it is empty.
            if (!historyService.getFilter().equals(historyService.getDefaultFilter())) {
                ctx.write("\tfilter: " + historyService.getFilter() + "\n");
            } else {
                if (historyService.getDefaultFilter().length() > 0) {
                    ctx.write(MessageFormat.format("\tfilter: default ({0})\n", historyService.getDefaultFilter()));
                } else {
                    ctx.write("\tfilter: default \n");
                }
            }
            if (historyService.isSelectFails()) {
                ctx.write(MessageFormat.format("\tShow failed statements:({0} statements)\n", historyService.getMaxFailedItemCount()));
            } else {
                ctx.write("\tDo not show failed statements\n");
            }
            // The limit is printed only when it differs from 500, the value that "limit off" and
            // "limit default" set.
            if (historyService.getMaxItemCount() != 500) {
                ctx.write(MessageFormat.format("\tMax Size: {0}\n", historyService.getMaxItemCount()));
            }
            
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
        ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
        HistoryService historyService = consoleService.getHistoryService();
        // When history is disabled, only "set history OFF" is saved, and it matches the off case
        // because handleEvent lowercases the keyword.
        if (Boolean.parseBoolean(ctx.getProperty("sqlcl.batch.nohistory").toString())) {
            return "set history OFF\n";
        }
        // Three lines are produced: filter, fails or nofails, and limit. The comma-joined filter
        // has no spaces, so it replays as a single word through the list branch of handleEvent.
        StringBuilder sb = new StringBuilder();
            // An empty filter ("filter none") is saved as none.
            if (!historyService.getFilter().isEmpty()) {
                sb.append(MessageFormat.format("set history filter {0}\n", historyService.getFilter()));
            } else {
                sb.append("set history filter none\n");
            }
            if (historyService.isSelectFails()) {
                sb.append("set history fails\n");
            } else {
                sb.append("set history nofails\n");
            }
            // The limit is written in both cases, with 500 written out explicitly when it is the
            // current value.
            if (historyService.getMaxItemCount() != 500) {
                sb.append(MessageFormat.format("set history limit {0}\n", historyService.getMaxItemCount()));
            } else {
                
                sb.append(MessageFormat.format("set history limit {0}\n", 500));
            }
        return sb.toString();
    }
}

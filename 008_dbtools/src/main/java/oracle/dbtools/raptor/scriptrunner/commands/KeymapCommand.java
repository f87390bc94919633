/*
 * Implements the interactive KEYMAP command, which lists, binds, unbinds, detects, resets, exports
 * and imports line-editor key bindings through the ConsoleService stored in the script context.
 * handleEvent does not read the parsed result. It re-splits the raw command text on whitespace and
 * dispatches on the second token to one handler per verb, and each handler checks its own token
 * count and positions. The grammar from createType describes the same verbs and supplies action-id
 * completion from the console's widget help. parseMode and modeName convert between the four mode
 * tokens and KeyMapType. Export and import work only with the SqlclConsole implementation and hand
 * file reading and writing to KeymapStore.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.settings.namespaces.global.EditorSettingSupport;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Grammar;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;

public class KeymapCommand extends ParsedCommandListener {

    /**
     * Grammar and type identifiers; createType names the verb rule with VERB and the command type
     * with KEYMAP.
     */
    public static enum G implements Id {
        KEYMAP, VERB, LIST, BIND, UNBIND, DETECT, RESET, KEYS, MODE, ACTION_ID, KEY, LFLAG, BOUND, UNBOUND, INTERNAL, DETECTFLAG
    }

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        // The console is looked up per call under this context property; if it is missing or is
        // not a ConsoleService, the command only prints the interactive-only notice.
        Object console = ctx.getProperty("script.runner.jline"); //$NON-NLS-1$
        if (!(console instanceof ConsoleService)) {
            ctx.write("KEYMAP is available only in interactive mode.\n"); //$NON-NLS-1$
            return true;
        }
        ConsoleService cs = (ConsoleService) console;
        // The original text is preferred over getSql. After splitting, args[0] is the command word
        // and args[1] the verb, so "keymap bind emacs ^X foo" gives five tokens.
        String original = cmd.getSQLOrig() == null ? cmd.getSql() : cmd.getSQLOrig();
        String[] args = original == null ? new String[0] : original.trim().split("\\s+"); //$NON-NLS-1$
        // With fewer than two tokens there is no verb, so the full help text is printed instead of
        // an error.
        if (args.length < 2) {
            ctx.write(getHelp() + "\n"); //$NON-NLS-1$
            return true;
        }
        // Lower-casing makes verbs case-insensitive; action ids are still compared exactly by the
        // handlers.
        String verb = args[1].toLowerCase();
        switch (verb) {
        case "list": //$NON-NLS-1$
            return handleList(ctx, cs, args);
        case "bind": //$NON-NLS-1$
            return handleBind(ctx, cs, args);
        case "unbind": //$NON-NLS-1$
            return handleUnbind(ctx, cs, args);
        case "detect": //$NON-NLS-1$
            return handleDetect(ctx, cs, args);
        case "reset": //$NON-NLS-1$
            return handleReset(ctx, cs, args);
        case "keys": //$NON-NLS-1$
            return handleKeys(ctx, cs, args);
        case "export": //$NON-NLS-1$
            return handleExport(ctx, cs, args);
        case "import": //$NON-NLS-1$
            return handleImport(ctx, cs, args);
        default:
            ctx.write("KEYMAP: unknown action '" + verb + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
    }

    @Override
    protected Type createType() {
        // Completion offers documented action ids whose lower-cased form starts with the
        // lower-cased prefix; a null or empty prefix offers them all. Without a context or console
        // it returns an empty list rather than failing.
        SemanticCompleter actionIdCompleter = (prefix, ctx, opts) -> {
            java.util.List<oracle.dbtools.app.CompletionItem> out = new ArrayList<>();
            if (ctx == null) return out;
            Object csObj = ctx.getProperty("script.runner.jline"); //$NON-NLS-1$
            if (!(csObj instanceof ConsoleService)) return out;
            ConsoleService cs = (ConsoleService) csObj;
            SortedMap<String, String> actionHelp = cs.getWidgetHelp();
            String pfx = prefix == null ? "" : prefix.toLowerCase();
            for (String actionId : actionHelp.keySet()) {
                if (!pfx.isEmpty() && !actionId.toLowerCase().startsWith(pfx)) continue;
                out.add(new oracle.dbtools.app.CompletionItem(actionId, oracle.dbtools.app.CompletionItem.Type.KEYWORD));
            }
            return out;
        };

        // The rule lists the shape of each verb: list takes an optional mode, any number of
        // -bound/-unbound flags and an optional filter; bind takes a mode, then -detect or a key,
        // then an action id; keys takes an action id and an optional mode.
        Grammar<?> g = Factory.grammar().dataType(Object.class)
                .add(Factory.rule(G.VERB)
                        .eq(Factory.choice(
                                Factory.seq(
                                        Factory.word("list"), //$NON-NLS-1$
                                        Factory.qmark(Factory.choice(
                                                Factory.word("emacs"), //$NON-NLS-1$
                                                Factory.word("vicmd"), //$NON-NLS-1$
                                                Factory.word("viins"), //$NON-NLS-1$
                                                Factory.word("visual"))), //$NON-NLS-1$
                                        Factory.star(Factory.choice(
                                                Factory.word("-bound"), //$NON-NLS-1$
                                                Factory.word("-unbound"))), //$NON-NLS-1$
                                        Factory.qmark(Factory.var("FILTER").helpId())), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("bind"), //$NON-NLS-1$
                                        Factory.choice(
                                                Factory.word("emacs"), //$NON-NLS-1$
                                                Factory.word("vicmd"), //$NON-NLS-1$
                                                Factory.word("viins"), //$NON-NLS-1$
                                                Factory.word("visual")), //$NON-NLS-1$
                                        Factory.choice(Factory.word("-detect"), Factory.var("KEY").helpId()), //$NON-NLS-1$ //$NON-NLS-2$
                                        Factory.var("ACTION_ID").completer(actionIdCompleter).helpId()), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("unbind"), //$NON-NLS-1$
                                        Factory.choice(
                                                Factory.word("emacs"), //$NON-NLS-1$
                                                Factory.word("vicmd"), //$NON-NLS-1$
                                                Factory.word("viins"), //$NON-NLS-1$
                                                Factory.word("visual")), //$NON-NLS-1$
                                        Factory.var("KEY").helpId()), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("detect"), //$NON-NLS-1$
                                        Factory.qmark(Factory.var("KEY").helpId())), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("reset"), //$NON-NLS-1$
                                        Factory.qmark(Factory.choice(
                                                Factory.word("emacs"), //$NON-NLS-1$
                                                Factory.word("vicmd"), //$NON-NLS-1$
                                                Factory.word("viins"), //$NON-NLS-1$
                                                Factory.word("visual"), //$NON-NLS-1$
                                                Factory.word("all")))), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("keys"), //$NON-NLS-1$
                                        Factory.var("ACTION_ID").completer(actionIdCompleter).helpId(), //$NON-NLS-1$
                                        Factory.qmark(Factory.choice(
                                                Factory.word("emacs"), //$NON-NLS-1$
                                                Factory.word("vicmd"), //$NON-NLS-1$
                                                Factory.word("viins"), //$NON-NLS-1$
                                                Factory.word("visual")))), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("export"), //$NON-NLS-1$
                                        Factory.qmark(Factory.var("FILE").helpId())), //$NON-NLS-1$
                                Factory.seq(
                                        Factory.word("import"), //$NON-NLS-1$
                                        Factory.qmark(Factory.var("FILE").helpId())) //$NON-NLS-1$
                                ))).build();
        // The command type is registered under the name KEYMAP with the grammar above attached.
        TypeBuilder tb = Factory.type(G.KEYMAP).name("KEYMAP").helpId().set(g); //$NON-NLS-1$
        return tb.build();
    }

    /**
     * Token index into args; it moves past the optional mode and flags so that whatever remains is
     * read as the filter.
     */
    private boolean handleList(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        int i = 2;
        ConsoleService.KeyMapType mode = null;
        if (args.length > i) {
            // A token that is not a mode name is left in place, so "keymap list save" has no mode
            // and uses "save" as its filter.
            ConsoleService.KeyMapType maybe = parseMode(args[i]);
            if (maybe != null) {
                mode = maybe;
                i++;
            }
        }

        boolean showBound = false;
        boolean showUnbound = false;
        // Flags may repeat and may both appear; the loop stops at the first token that is neither
        // flag.
        while (i < args.length && ("-bound".equalsIgnoreCase(args[i]) || "-unbound".equalsIgnoreCase(args[i]))) { //$NON-NLS-1$ //$NON-NLS-2$
            if ("-bound".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
                showBound = true;
            }
            if ("-unbound".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
                showUnbound = true;
            }
            i++;
        }

        // Only one filter token is used; any further tokens are ignored.
        String filter = (i < args.length) ? args[i] : null;
        // With no flag given, only bound keys are shown.
        if (!showBound && !showUnbound) {
            showBound = true;
        }

        // Without an explicit mode the editor mode decides: emacs shows one table, while any other
        // editor mode shows the three vi-style tables in sequence.
        if (mode != null) {
            renderListForMode(ctx, cs, mode, showBound, showUnbound, filter);
        } else if ("emacs".equals(EditorSettingSupport.getEditorMode(ctx, cs))) { //$NON-NLS-1$
            renderListForMode(ctx, cs, ConsoleService.KeyMapType.EMACS, showBound, showUnbound, filter);
        } else {
            renderListForMode(ctx, cs, ConsoleService.KeyMapType.VI_COMMAND, showBound, showUnbound, filter);
            renderListForMode(ctx, cs, ConsoleService.KeyMapType.VI_INSERT, showBound, showUnbound, filter);
            renderListForMode(ctx, cs, ConsoleService.KeyMapType.VISUAL, showBound, showUnbound, filter);
        }
        return true;
    }

    /**
     * Builds bound and unbound rows for one mode, then prints them as a table sized to the widest
     * key and action.
     */
    private void renderListForMode(ScriptRunnerContext ctx, ConsoleService cs, ConsoleService.KeyMapType mode, boolean showBound, boolean showUnbound, String filter) {
        // The filter is lower-cased once here because matches compares it against lower-cased
        // fields.
        String f = filter == null ? null : filter.toLowerCase();

        SortedMap<String, String> bindings = cs.getKeyBindings(mode);
        SortedMap<String, String> actionHelp = cs.getWidgetHelp();

        // Holds one printed row; unbound rows use "-" as the key.
        class Row {
            String key;
            String action;
            String desc;
            Row(String k, String a, String d) { key = k; action = a; desc = d; }
        }
        java.util.List<Row> rows = new ArrayList<>();

        // Bound rows
        if (showBound) {
            for (java.util.Map.Entry<String, String> e : bindings.entrySet()) {
                String key = e.getKey();
                String action = e.getValue();
                // Keys mapped to self-insert or to no action are skipped, and so are actions
                // without a help entry, so only documented actions appear.
                if (action == null || "self-insert".equals(action)) continue; // hide typed-char noise
                if (!actionHelp.containsKey(action)) continue; // only supported (documented) actions
                String desc = actionHelp.getOrDefault(action, "");
                if (matches(f, key, action, desc)) {
                    rows.add(new Row(key, action, desc));
                }
            }
        }

        // Unbound rows (documented actions not present in the mode map)
        if (showUnbound) {
            // An action counts as bound if any key in this mode maps to it; the set includes
            // self-insert and undocumented values.
            java.util.Set<String> boundActions = new java.util.HashSet<>(bindings.values());
            for (java.util.Map.Entry<String, String> e : actionHelp.entrySet()) {
                String action = e.getKey();
                String desc = e.getValue();
                if (!actionHelp.containsKey(action)) continue; // guaranteed supported, keep for safety
                if ("self-insert".equals(action)) continue;
                // Passing "-" as the key means the filter "-" matches every unbound row.
                if (!boundActions.contains(action) && matches(f, "-", action, desc)) {
                    rows.add(new Row("-", action, desc)); // key unknown -> show '-'
                }
            }
        }

        // Compute dynamic column widths
        int keyW = Math.max(3, "Key".length());
        int actW = Math.max(8, "Action".length());
        for (Row r : rows) {
            if (r.key != null) keyW = Math.max(keyW, r.key.length());
            if (r.action != null) actW = Math.max(actW, r.action.length());
        }
        // Cap widths to avoid super-wide output
        keyW = Math.min(keyW, 32);
        actW = Math.min(actW, 40);

        ctx.write("Keymap " + modeName(mode) + ":\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // Header
        ctx.write(String.format("%1$-" + keyW + "s   %2$-" + actW + "s   %3$s\n", "Key", "Action", "Description")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Divider
        ctx.write(repeat('-', keyW) + "   " + repeat('-', actW) + "   " + repeat('-', 24) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        for (Row r : rows) {
            ctx.write(String.format("%1$-" + keyW + "s   %2$-" + actW + "s   %3$s\n", r.key, r.action, r.desc)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        // The header is still printed when nothing matched, followed by this marker.
        if (rows.isEmpty()) {
            ctx.write("(no matches)\n"); //$NON-NLS-1$
        }
        ctx.write("\n"); //$NON-NLS-1$
    }

    /**
     * Case-insensitive substring match on the key, the action or the description; a null or blank
     * filter accepts every row. The caller must already have lower-cased f.
     */
    private boolean matches(String f, String key, String action, String desc) {
        if (f == null || f.isBlank()) return true;
        String ff = f;
        return (key != null && key.toLowerCase().contains(ff))
                || (action != null && action.toLowerCase().contains(ff))
                || (desc != null && desc.toLowerCase().contains(ff));
    }

    /**
     * Builds a run of one character; a zero or negative count gives an empty string.
     */
    private static String repeat(char c, int count) {
        if (count <= 0) return ""; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) sb.append(c);
        return sb.toString();
    }

    /**
     * Needs exactly five tokens: command, verb, mode, key or -detect, and action id.
     */
    private boolean handleBind(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length != 5) {
            ctx.write("Usage: keymap bind <mode> (<key>|-detect) <action-id>\n"); //$NON-NLS-1$
            return true;
        }
        ConsoleService.KeyMapType mode = parseMode(args[2]);
        if (mode == null) {
            ctx.write("KEYMAP BIND: unknown mode '" + args[2] + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        String actionId = args[4];
        SortedMap<String, String> actionHelp = cs.getWidgetHelp();
        // Only actions with a help entry can be bound. An existing widget without one gets a
        // different message from a name that matches no widget at all.
        if (!actionHelp.containsKey(actionId)) {
            if (cs.hasWidget(actionId)) {
                ctx.write("KEYMAP BIND: action-id '" + actionId + "' is not bindable in this session.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                ctx.write("KEYMAP BIND: unknown action-id '" + actionId + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return true;
        }

        String keySequence;
        // The prompt is flushed before the blocking key read so that it is visible while the user
        // presses keys; a flush failure is ignored and the read still happens.
        if ("-detect".equalsIgnoreCase(args[3])) { //$NON-NLS-1$
            ctx.write("Press key sequence to bind..."); //$NON-NLS-1$
            try {
                ctx.getOutputStream().flush();
            } catch (Exception ignore) {
            }
            keySequence = cs.detectKeySequence();
        } else {
            // A typed key argument is converted by the console into the same sequence form the
            // bindings map uses.
            keySequence = cs.normalizeKeySequence(args[3]);
        }
        if (keySequence == null || keySequence.isEmpty()) {
            ctx.write("KEYMAP BIND: could not read key sequence.\n"); //$NON-NLS-1$
            return true;
        }
        // A second check on mode, action id and sequence; a non-null reason aborts the bind with
        // that reason in the message.
        String bindIssue = validateBindRequest(mode, keySequence, actionId, actionHelp);
        if (bindIssue != null) {
            ctx.write("KEYMAP BIND: unable to bind key: " + bindIssue + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        // The previous action is read before binding so the message can report what was replaced.
        String oldAction = cs.getBoundWidget(mode, keySequence);
        if (!cs.bindKey(mode, keySequence, actionId)) {
            ctx.write("KEYMAP BIND: unable to bind key: unexpected bind failure.\n"); //$NON-NLS-1$
            return true;
        }
        String key = cs.formatKeySequence(keySequence);
        // The "(was ...)" suffix is added only when an earlier binding existed and pointed to a
        // different action.
        if (oldAction != null && !oldAction.equals(actionId)) {
            ctx.write("Bound " + key + " to " + actionId + " in " + modeName(mode) + " (was " + oldAction + ").\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        } else {
            ctx.write("Bound " + key + " to " + actionId + " in " + modeName(mode) + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return true;
    }

    /**
     * Returns null when the request is acceptable, otherwise a short reason that handleBind places
     * in its error message.
     */
    private String validateBindRequest(ConsoleService.KeyMapType mode, String keySequence, String actionId, SortedMap<String, String> actionHelp) {
        if (mode == null) {
            return "invalid mode"; //$NON-NLS-1$
        }
        if (actionHelp == null || !actionHelp.containsKey(actionId)) {
            return "action-id '" + actionId + "' is not bindable in this session"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (keySequence == null || keySequence.isEmpty()) {
            return "empty key sequence"; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Needs exactly four tokens: command, verb, mode and key.
     */
    private boolean handleUnbind(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length != 4) {
            ctx.write("Usage: keymap unbind <mode> <key>\n"); //$NON-NLS-1$
            return true;
        }
        ConsoleService.KeyMapType mode = parseMode(args[2]);
        if (mode == null) {
            ctx.write("KEYMAP UNBIND: unknown mode '" + args[2] + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        String keySequence = cs.normalizeKeySequence(args[3]);
        // unbindKey returns the action that was removed, or null when the key had no binding in
        // that mode.
        String oldAction = cs.unbindKey(mode, keySequence);
        String key = cs.formatKeySequence(keySequence);
        if (oldAction == null) {
            ctx.write("No binding found for " + key + " in " + modeName(mode) + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            ctx.write("Unbound " + key + " from " + oldAction + " in " + modeName(mode) + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        return true;
    }

    /**
     * At most one key argument is allowed; without one the key sequence is read from the terminal.
     */
    private boolean handleDetect(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length > 3) {
            ctx.write("Usage: keymap detect [<key>]\n"); //$NON-NLS-1$
            return true;
        }
        String keySequence;
        if (args.length == 3) {
            keySequence = cs.normalizeKeySequence(args[2]);
        } else {
            ctx.write("Press key sequence to detect..."); //$NON-NLS-1$
            try {
                ctx.getOutputStream().flush();
            } catch (Exception ignore) {
            }
            keySequence = cs.detectKeySequence();
            // Ends the prompt line, because the key read leaves the cursor after the prompt.
            ctx.write("\n"); //$NON-NLS-1$
        }
        if (keySequence == null || keySequence.isEmpty()) {
            ctx.write("KEYMAP DETECT: could not read key sequence.\n"); //$NON-NLS-1$
            return true;
        }
        String formatted = cs.formatKeySequence(keySequence);
        ctx.write("Detected key: " + formatted + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean found = false;
        // Every mode is checked, so one key can show different actions per mode; "unbound" is
        // printed only if none of the four has it.
        for (ConsoleService.KeyMapType mode : Arrays.asList(
                ConsoleService.KeyMapType.EMACS,
                ConsoleService.KeyMapType.VI_COMMAND,
                ConsoleService.KeyMapType.VI_INSERT,
                ConsoleService.KeyMapType.VISUAL)) {
            String action = cs.getBoundWidget(mode, keySequence);
            if (action != null) {
                found = true;
                ctx.write("  " + modeName(mode) + ": " + action + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        if (!found) {
            ctx.write("  unbound\n"); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * Accepts no argument, "all", or one mode name.
     */
    private boolean handleReset(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length > 3) {
            ctx.write("Usage: keymap reset [emacs|vicmd|viins|visual|all]\n"); //$NON-NLS-1$
            return true;
        }
        // The short-circuit means args[2] is read only when a third token exists; no argument
        // resets every map, just like "all".
        if (args.length == 2 || "all".equalsIgnoreCase(args[2])) { //$NON-NLS-1$
            cs.resetAllKeyMaps();
            ctx.write("All keymaps have been reset.\n"); //$NON-NLS-1$
            return true;
        }
        ConsoleService.KeyMapType mode = parseMode(args[2]);
        if (mode == null) {
            ctx.write("KEYMAP RESET: unknown mode '" + args[2] + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        cs.resetKeyMap(mode);
        ctx.write("Keymap " + modeName(mode) + " has been reset.\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return true;
    }

    /**
     * Needs an action id and allows one optional mode.
     */
    private boolean handleKeys(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length < 3 || args.length > 4) {
            ctx.write("Usage: keymap keys <action-id> [mode]\n"); //$NON-NLS-1$
            return true;
        }
        String actionId = args[2];
        SortedMap<String, String> actionHelp = cs.getWidgetHelp();
        // Unlike bind, an action that exists as a widget but has no help entry is accepted here.
        if (!actionHelp.containsKey(actionId) && !cs.hasWidget(actionId)) {
            ctx.write("KEYMAP KEYS: unknown action-id '" + actionId + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        if (args.length == 4) {
            ConsoleService.KeyMapType mode = parseMode(args[3]);
            if (mode == null) {
                ctx.write("KEYMAP KEYS: unknown mode '" + args[3] + "'.\n"); //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
            if (!printActionKeys(ctx, cs, actionId, mode)) {
                ctx.write("No keys bound to " + actionId + " in " + modeName(mode) + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            return true;
        }
        // The non-short-circuit |= makes every mode print its keys even after an earlier mode has
        // found some.
        boolean found = false;
        found |= printActionKeys(ctx, cs, actionId, ConsoleService.KeyMapType.EMACS);
        found |= printActionKeys(ctx, cs, actionId, ConsoleService.KeyMapType.VI_COMMAND);
        found |= printActionKeys(ctx, cs, actionId, ConsoleService.KeyMapType.VI_INSERT);
        found |= printActionKeys(ctx, cs, actionId, ConsoleService.KeyMapType.VISUAL);
        if (!found) {
            ctx.write("No keys bound to " + actionId + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return true;
    }

    /**
     * Prints the console's key help for one mode with the key column padded to the longest key (at
     * least 3). It ends lines with %n rather than the \n used elsewhere.
     */
    private void printModeKeymap(ScriptRunnerContext ctx, ConsoleService cs, ConsoleService.KeyMapType mode) {
        SortedMap<String, String> keyHelp = cs.getKeyMapHelp(mode);
        ctx.write("Keymap " + modeName(mode) + ":\n"); //$NON-NLS-1$ //$NON-NLS-2$
        if (keyHelp.isEmpty()) {
            ctx.write("  (empty)\n"); //$NON-NLS-1$
            return;
        }
        int keyWidth = 3;
        for (String key : keyHelp.keySet()) {
            keyWidth = Math.max(keyWidth, key.length());
        }
        for (java.util.Map.Entry<String, String> entry : keyHelp.entrySet()) {
            ctx.write(String.format("%1$-" + keyWidth + "s  %2$s%n", entry.getKey(), entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /**
     * Prints action ids and their help with the first column padded to the longest id, at least 8
     * characters.
     */
    @SuppressWarnings("unused")
    private void printActionTable(ScriptRunnerContext ctx, SortedMap<String, String> actionHelp) {
        if (actionHelp.isEmpty()) {
            ctx.write("No actions.\n"); //$NON-NLS-1$
            return;
        }
        int actionWidth = 8;
        for (String action : actionHelp.keySet()) {
            actionWidth = Math.max(actionWidth, action.length());
        }
        for (java.util.Map.Entry<String, String> entry : actionHelp.entrySet()) {
            ctx.write(String.format("%1$-" + actionWidth + "s  %2$s%n", entry.getKey(), entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /**
     * Collects, in the map's sorted key order, every key whose action equals actionId exactly,
     * prints them on one comma-separated line, and reports whether there were any.
     */
    private boolean printActionKeys(ScriptRunnerContext ctx, ConsoleService cs, String actionId, ConsoleService.KeyMapType mode) {
        SortedMap<String, String> bindings = cs.getKeyBindings(mode);
        java.util.List<String> keys = new ArrayList<>();
        for (java.util.Map.Entry<String, String> entry : bindings.entrySet()) {
            if (actionId.equals(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        if (!keys.isEmpty()) {
            ctx.write(modeName(mode) + ": " + String.join(", ", keys) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
        }
        return false;
    }

    /**
     * Union of the action values from all four modes; the LinkedHashSet keeps first-seen order and
     * drops duplicates.
     */
    @SuppressWarnings("unused")
    private Set<String> getBoundActions(ConsoleService cs) {
        Set<String> actions = new LinkedHashSet<>();
        for (ConsoleService.KeyMapType mode : Arrays.asList(
                ConsoleService.KeyMapType.EMACS,
                ConsoleService.KeyMapType.VI_COMMAND,
                ConsoleService.KeyMapType.VI_INSERT,
                ConsoleService.KeyMapType.VISUAL)) {
            actions.addAll(cs.getKeyBindings(mode).values());
        }
        return actions;
    }

    /**
     * Case-insensitive mode lookup; null, for a null or unrecognized token, is how callers tell a
     * mode token from a flag or filter.
     */
    private ConsoleService.KeyMapType parseMode(String token) {
        if (token == null) {
            return null;
        }
        switch (token.toLowerCase()) {
        case "emacs": return ConsoleService.KeyMapType.EMACS; //$NON-NLS-1$
        case "vicmd": return ConsoleService.KeyMapType.VI_COMMAND; //$NON-NLS-1$
        case "viins": return ConsoleService.KeyMapType.VI_INSERT; //$NON-NLS-1$
        case "visual": return ConsoleService.KeyMapType.VISUAL; //$NON-NLS-1$
        default: return null;
        }
    }

    /**
     * Inverse of parseMode; EMACS and any value not listed map to "emacs".
     */
    private String modeName(ConsoleService.KeyMapType mode) {
        switch (mode) {
        case VI_COMMAND: return "vicmd"; //$NON-NLS-1$
        case VI_INSERT: return "viins"; //$NON-NLS-1$
        case VISUAL: return "visual"; //$NON-NLS-1$
        case EMACS:
        default:
            return "emacs"; //$NON-NLS-1$
        }
    }

    /**
     * Export captures the live bindings from a SqlclConsole, so any other console gets a message
     * and nothing is written.
     */
    private boolean handleExport(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (!(cs instanceof oracle.dbtools.raptor.console.impl.SqlclConsole)) {
            ctx.write(Messages.getString("KeyMapCommand.EXPORT_CONSOLE_UNAVAILABLE")); //$NON-NLS-1$
            return true;
        }

        java.nio.file.Path out;
        try {
            // An explicit file is resolved against the working directory; without one,
            // KeymapStore's default path is used.
            if (args.length >= 3) {
                out = resolvePath(ctx, args[2]);
            } else {
                out = oracle.dbtools.raptor.console.impl.KeymapStore.defaultPath();
            }
            oracle.dbtools.raptor.console.impl.KeymapStore.Model model =
                    oracle.dbtools.raptor.console.impl.KeymapStore.capture(
                            (oracle.dbtools.raptor.console.impl.SqlclConsole) cs);
            oracle.dbtools.raptor.console.impl.KeymapStore.save(model, out);
            ctx.write("Exported keymaps to " + out + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } catch (java.io.IOException | SecurityException e) {
            // The target path is computed again because out is not definitely assigned inside the
            // catch block, and the error message needs it.
            java.nio.file.Path fallbackOut =
                    (args.length >= 3)
                            ? resolvePath(ctx, args[2])
                            : oracle.dbtools.raptor.console.impl.KeymapStore.defaultPath();
            ctx.write(MessageFormat.format(
                    Messages.getString("KeyMapCommand.EXPORT_FAILED"),
                    fallbackOut.toString()));
            return true;
        }
    }

    /**
     * Import needs a file argument and a SqlclConsole to apply bindings to.
     */
    private boolean handleImport(ScriptRunnerContext ctx, ConsoleService cs, String[] args) {
        if (args.length < 3) {
            ctx.write(Messages.getString("KeyMapCommand.IMPORT_USAGE")); //$NON-NLS-1$
            return true;
        }
        if (!(cs instanceof oracle.dbtools.raptor.console.impl.SqlclConsole)) {
            ctx.write(Messages.getString("KeyMapCommand.IMPORT_CONSOLE_UNAVAILABLE")); //$NON-NLS-1$
            return true;
        }

        java.nio.file.Path in = resolvePath(ctx, args[2]);
        try {
            oracle.dbtools.raptor.console.impl.KeymapStore.Model model =
                    oracle.dbtools.raptor.console.impl.KeymapStore.load(in);
            // A null model from load is reported as a missing file instead of being applied.
            if (model == null) {
                ctx.write(MessageFormat.format(
                        Messages.getString("KeyMapCommand.IMPORT_FILE_NOT_FOUND"),
                        in.toString()));
                return true;
            }
            // The model is applied in OVERWRITE mode and the result counts are reported to the
            // user.
            oracle.dbtools.raptor.console.impl.KeymapStore.Result res =
                    oracle.dbtools.raptor.console.impl.KeymapStore.apply(
                            model,
                            (oracle.dbtools.raptor.console.impl.SqlclConsole) cs,
                            oracle.dbtools.raptor.console.impl.KeymapStore.ApplyMode.OVERWRITE,
                            true
                    );
            ctx.write(String.format("Imported keymaps from %s (added %d, updated %d, skipped %d).\n",
                    in, res.added, res.updated, res.skipped));
            return true;
        } catch (com.fasterxml.jackson.core.JsonProcessingException jpe) {
            ctx.write(MessageFormat.format(
                    Messages.getString("KeyMapCommand.IMPORT_INVALID_FILE"),
                    in.toString()));
            return true;
        } catch (java.io.IOException | SecurityException e) {
            ctx.write(MessageFormat.format(
                    Messages.getString("KeyMapCommand.IMPORT_FAILED"),
                    in.toString()));
            return true;
        }
    }

    /**
     * Turns a user-supplied path into a normalized absolute path: a lone "~" or a leading "~/"
     * becomes the user.home property, and relative paths resolve against the script's working
     * directory. For example "~/km.json" becomes user.home plus "/km.json", while "~other" is left
     * as a relative name.
     */
    private java.nio.file.Path resolvePath(ScriptRunnerContext ctx, String raw) {
        // A null argument becomes the empty path, which resolves to the working directory itself.
        String p = raw == null ? "" : raw.trim();
        if (p.equals("~")) {
            p = System.getProperty("user.home");
        } else if (p.startsWith("~/")) {
            p = System.getProperty("user.home") + p.substring(1);
        }
        java.nio.file.Path path = java.nio.file.Paths.get(p);
        if (path.isAbsolute()) {
            return path.normalize();
        }
        return java.nio.file.Paths.get(FileUtils.getCWD(ctx)).resolve(path).normalize();
    }

    public String getDescription() {
        return "Keymap actions, bindings, detection, and reset"; //$NON-NLS-1$
    }

    /**
     * Full help text for the command, taken from the shared help strings under the KEYMAP key.
     */
    public String getHelp() {
        return CommandsHelp.getString("KEYMAP"); //$NON-NLS-1$
    }

    /**
     * A null page or "keymap" in any letter case returns this command's help; any other page is
     * passed to the superclass.
     */
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        if (pagePath == null) {
            return Optional.ofNullable(getHelp());
        }
        String normalized = pagePath.trim().toUpperCase();
        if ("KEYMAP".equals(normalized)) { //$NON-NLS-1$
            return Optional.ofNullable(getHelp());
        }
        return super.getHelp(ctx, pagePath);
    }
}

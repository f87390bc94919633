/*
 * Prints console key bindings as a two-column Key/Description table, always after a deprecation
 * notice. handleShow finds the mode by scanning the original command text for any of four mode
 * words. handleShowRemainder instead reads the single token after SHOW KEYMAP, also accepts "vi",
 * and hands back any trailing text. With no usable mode, both fall back to the editor mode from
 * EditorSettingSupport: emacs shows one map, and any other value shows the vi command, insert and
 * visual maps. Every table comes from ConsoleService.getKeyMapHelp and is laid out by
 * printKeyStrokes using the console width.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IParsedShow;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.settings.namespaces.global.EditorSettingSupport;

@Deprecated(since = "26.2.0", forRemoval = false)
public class ShowKeyMap extends CommandListener implements IShowCommand, IParsedShow {

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Returns false for every event; output comes only from the show methods.
		return false;

	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public String[] getShowAliases() {
		// Includes shortened spellings and a plural so that these forms reach the same handler.
		return new String[] { "KEYMAP", "KEYMA", "KEYM", "KEYMAPS" };
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		ConsoleService console = (ConsoleService) ctx.getProperty("script.runner.jline");
		// The console width only sizes the underline of each table; rows are not wrapped to it.
		int cols = console.getWidth();
		// Deprecation notice, printed each time the command is used
		writeDeprecationNotice(ctx);
		// Determine optional mode argument from the original SQL text
		String mode = extractRequestedMode(cmd);
		if (mode != null) {
			switch (mode) {
			case "vicmd":
				ctx.write("Keymap for vi editor command mode (vicmd):\n\n");
				printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_COMMAND));
				break;
			case "viins":
				ctx.write("Keymap for vi editor insert mode (viins):\n\n");
				printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_INSERT));
				break;
			case "visual":
				ctx.write("Keymap for vi editor visual mode:\n\n");
				printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VISUAL));
				break;
			case "emacs":
				ctx.write("Keymap for emacs editor:\n\n");
				printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.EMACS));
				break;
			default:
				// unknown mode: fall back to the default maps below
				mode = null;
				break;
			}
			// A known mode returns here after printing one map; an unrecognised mode was reset to
			// null and falls through to the defaults below.
			if (mode != null) {
				return true;
			}
		}
		// No mode given: use the configured editor mode
		String mapName = EditorSettingSupport.getEditorMode(ctx, console);
		if ("emacs".equals(mapName)) {
			ctx.write("Keymap for emacs editor:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.EMACS));
		} else {
			ctx.write("Keymap for vi editor command mode (vicmd):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_COMMAND));
			ctx.write("\nKeymap for vi editor insert mode (viins):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_INSERT));
			ctx.write("\nKeymap for vi editor visual mode:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VISUAL));
		}
		// In this path the hint comes after the maps, whereas printDefault prints it first.
		ctx.write("\nHint: filter by mode: 'show keymap vicmd|viins|visual|emacs'.\n");
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	// IParsedShow: print appropriate keymaps based on provided mode token
	@Override
	public String handleShowRemainder(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The returned string is the unconsumed rest of the command, or null when there is no SQL
		// text.
		String sql = cmd.getSql(); // full command including SHOW ...
		if (sql == null) return null;
		ConsoleService console = (ConsoleService) ctx.getProperty("script.runner.jline");
		int cols = console.getWidth();
		// Deprecation notice, as in handleShow
		writeDeprecationNotice(ctx);
		// Drop "show" then first token after show -> "keymap" maybe
		String after = ScriptUtils.eatOneWord(sql); // drops "SHOW"
		after = ScriptUtils.eatOneWord(after.trim()); // drops "KEYMAP"
		after = after.trim();
		// Example: "show keymap" leaves nothing after the two words, so the defaults print and an
		// empty string is returned.
		if (after.isEmpty()) {
			// default maps
			printDefault(console, ctx, cols);
			return after; // nothing left
		}
		// Next token(s) denote mode
		// Expect something like vi, vicmd, viins, visual, emacs
		String[] parts = after.split("\\s+", 2);
		// Lowercasing lets "VICMD" or "Emacs" match the cases below.
		String modeTok = parts[0].toLowerCase();
		boolean printed = false;
		// Only this parser accepts "vi"; extractRequestedMode in handleShow does not.
		switch (modeTok) {
		case "vi":
			// legacy alias for vicmd
			ctx.write("Keymap for vi editor command mode (vicmd):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_COMMAND));
			printed = true;
			break;
		case "vicmd":
			ctx.write("Keymap for vi editor command mode (vicmd):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_COMMAND));
			printed = true;
			break;
		case "viins":
			ctx.write("Keymap for vi editor insert mode (viins):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_INSERT));
			printed = true;
			break;
		case "visual":
			ctx.write("Keymap for vi editor visual mode:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VISUAL));
			printed = true;
			break;
		case "emacs":
			ctx.write("Keymap for emacs editor:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.EMACS));
			printed = true;
			break;
		default:
			// unknown mode: hint and fallback default
			ctx.write("Unknown keymap mode '" + modeTok + "'. Valid: vicmd|viins|visual|emacs.\n");
			// An unknown word still produces the default maps, and the tokens after it are
			// returned just as they are for a valid mode.
			printDefault(console, ctx, cols);
			printed = true; // we produced output; treat as handled
			break;
		}
		// Example: "show keymap emacs extra" prints the emacs map and returns "extra"; with no
		// trailing text it returns an empty string.
		if (printed) {
			// Pass any remaining tokens back to the caller
			return parts.length > 1 ? parts[1] : "";
		}
		return after; // fallback
	}

	/**
	 * Chooses the same maps as the fallback in handleShow, but the hint line comes before the
	 * tables.
	 */
	private void printDefault(ConsoleService console, ScriptRunnerContext ctx, int cols) {
		// default maps for the configured editor mode
		ctx.write("\n hint: filter by mode: 'show keymap vicmd|viins|visual|emacs'.\n");
		String mapName = EditorSettingSupport.getEditorMode(ctx, console);
		if ("emacs".equals(mapName)) {
			ctx.write("Keymap for emacs editor:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.EMACS));
		} else {
			ctx.write("Keymap for vi editor command mode (vicmd):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_COMMAND));
			ctx.write("\nKeymap for vi editor insert mode (viins):\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VI_INSERT));
			ctx.write("\nKeymap for vi editor visual mode:\n\n");
			printKeyStrokes(ctx, cols, console.getKeyMapHelp(ConsoleService.KeyMapType.VISUAL));
		}
	}

	private void writeDeprecationNotice(ScriptRunnerContext ctx) {
		ctx.write("SHOW KEYMAP is deprecated. Use KEYMAP list instead.\n\n");
	}

	// Extract requested mode token (vicmd|viins|visual|emacs) from original SQL (handles newlines nearby)
	private String extractRequestedMode(ISQLCommand cmd) {
		String orig = cmd.getSQLOrig();
		if (orig == null) return null;
		// Scans each whitespace-separated word of the lowercased original text and returns the
		// first one that names a mode, so "show keymap\nViIns" yields "viins"; the words show and
		// keymap themselves never match.
		String lower = orig.toLowerCase().replace('\n', ' ');
		String[] toks = lower.split("\\s+");
		for (String t : toks) {
			if ("vicmd".equals(t) || "viins".equals(t) || "visual".equals(t) || "emacs".equals(t)) {
				return t;
			}
		}
		// Null means there is no mode word anywhere, which sends handleShow to its defaults.
		return null;
	}

	private void printKeyStrokes(ScriptRunnerContext ctx, int cols, SortedMap<String, String> keystrokes) {
		// The entries keep the sorted map's key order.
		List<Map.Entry<String, String>> entries = new ArrayList<>(keystrokes.entrySet());
		int keyWidth = 0;
		for (Map.Entry<String, String> e : entries) keyWidth = Math.max(keyWidth, e.getKey().length());
		// size of 'Key' column: clamp 10..24
		keyWidth = Math.max(10, Math.min(keyWidth, 24));
		int minDescWidth = 20;
		// With cols 80 and keyWidth 24 this gives 55 dashes of underline; a console narrower than
		// keyWidth plus 21 still gets 20.
		int descWidth = Math.max(minDescWidth, cols - keyWidth - 1);
		// header
		String header = String.format("%1$-" + keyWidth + "s %2$s\n", "Key", "Description");
		String underline = repeat('-', keyWidth) + " " + repeat('-', Math.max(10, descWidth)) + "\n";
		ctx.write(header);
		ctx.write(underline);
		for (Map.Entry<String, String> e : entries) {
			String desc = e.getValue();
			String outLine = String.format("%1$-" + keyWidth + "s %2$s\n", e.getKey(), desc);
			ctx.write(outLine);
		}
	}

	private String repeat(char ch, int count) {
		// A zero or negative count yields an empty string, and clamping the capacity keeps a
		// negative count from failing in the StringBuilder constructor.
		StringBuilder sb = new StringBuilder(Math.max(0, count));
		for (int i = 0; i < count; i++) sb.append(ch);
		return sb.toString();
	}
}

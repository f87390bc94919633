package oracle.dbtools.raptor.console.impl;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jline.jansi.Ansi;
import org.jline.keymap.KeyMap;
import org.jline.reader.Binding;
import org.jline.reader.Buffer;
import org.jline.reader.LineReader;
import org.jline.reader.Reference;
import org.jline.reader.UserInterruptException;
import org.jline.reader.Widget;
import org.jline.reader.impl.LineReaderImpl;
import org.jline.terminal.Cursor;
import org.jline.terminal.Terminal;
import org.jline.utils.Status;
import org.jline.widget.AutopairWidgets;
import org.jline.widget.Widgets;

public class SqlclWidgets extends Widgets {
    /**
     * Names of the custom widgets; they are stored in the reader's widget map and referred to by
     * the key bindings made in the constructor.
     */
    public static final String CANCEL_EDIT = "cl-cancel-edit";
    public static final String BEGINNING_OF_BUFFER = "cl-beginning-of-buffer";
    public static final String END_OF_BUFFER = "cl-end-of-buffer";
    public static final String RUN_IMMEDIATELY = "cl-run-immediately";
    public static final String REDRAW_DISPLAY = "cl-redraw-display";
    public static final String COLLECT_GARBAGE = "cl-collect-garbage";
    public static final String BEGIN_PASTE = "cl-begin-paste";
    public static final String END_PASTE = "cl-end-paste";
    public static final String NULL_WIDGET = "cl-null-widget";
    /**
     * Names under which JLine's AutopairWidgets registers its insert and close widgets, looked up
     * by name when the fallbacks are installed.
     */
    private static final String AUTOPAIR_INSERT_WIDGET = "_autopair-insert";
    private static final String AUTOPAIR_CLOSE_WIDGET = "_autopair-close";
    /**
     * Idle window of 200 ms: an active fallback that has seen no pending input for at least this
     * long is expired on the next autopair keystroke.
     */
    private static final long WINDOWS_PASTE_FALLBACK_IDLE_NANOS = TimeUnit.MILLISECONDS.toNanos(200L);

    private final SqlclConsole console;
    private final Buffer buffer;
    /**
     * Set by the Ctrl-R widget just before the line is accepted, and kept true until
     * onLineAccepted resets it.
     */
    private boolean runImmediately = false;
    private boolean windowsPasteFallbackActive = false;
    /**
     * The sentinel is only read while the fallback is active, and the fallback becomes active only
     * when a real timestamp is stored, so the subtraction in beginWindowsPasteFallbackIfBuffered
     * always works on a real time.
     */
    private long windowsPasteFallbackLastBufferedAtNanos = Long.MIN_VALUE;
    /**
     * True only when interruptReadLine turned ERASE_LINE_ON_FINISH on itself, so
     * restoreAfterInterrupt turns off only an option this class set and leaves a user's own
     * setting in place.
     */
    private boolean eraseLineOnInterruptSet = false;
    /**
     * Captured once by installAutopairFallbackWidgets; null means not yet captured or not
     * registered, and the next call looks it up again.
     */
    private Widget originalAutopairInsertWidget;
    private Widget originalAutopairCloseWidget;
    private Widget originalSelfInsertWidget;

    public SqlclWidgets(SqlclConsole console, LineReaderImpl reader) {
        super(reader);

        this.console = console;
        // The widgets below read and move the cursor on this buffer directly instead of going
        // through builtin widgets.
        this.buffer = reader.getBuffer();

        // Replaces JLine's clear-screen so that Ctrl-L, bound below, goes through the console's
        // own screen clearing.
        addAnyWidget("clear-screen", () -> console.clearScreen());

        // CALLBACK_INIT is invoked by the reader at the start of each readLine, so callbackInit
        // runs once per prompt.
        addAnyWidget(LineReader.CALLBACK_INIT, this::callbackInit);
        addAnyWidget(LineReader.ACCEPT_LINE, this::acceptLine);
        addAnyWidget(LineReader.SEND_BREAK, this::interruptReadLine);
        addAnyWidget(BEGINNING_OF_BUFFER, this::beginningOfBuffer);
        addAnyWidget(END_OF_BUFFER, this::endOfBuffer);
        // Cancelling an edit only moves the cursor to the end of the buffer, which makes isEditing
        // false, so the next Enter accepts the line instead of inserting a newline.
        addAnyWidget(CANCEL_EDIT, this::endOfBuffer);
        addAnyWidget(COLLECT_GARBAGE, this::collectGarbage);

        // Up and Down are replaced by wrappers that receive the widget name, and onUp and onDown
        // use that name to pick prefix search or plain history stepping.
        addUpWidget(LineReader.UP_LINE_OR_SEARCH);

        addDownWidget(LineReader.DOWN_LINE_OR_SEARCH);

        addRunImmediatelyWidget(RUN_IMMEDIATELY); //Ctrl-R

        // Each of these deletion widgets is replaced by a wrapper that runs the builtin widget of
        // the same name and then may clear the screen; see onDeleteLines.
        addDeleteLinesWidget(LineReader.BACKWARD_DELETE_CHAR);
        addDeleteLinesWidget(LineReader.DELETE_CHAR);
        addDeleteLinesWidget(LineReader.BACKWARD_KILL_WORD);
        addDeleteLinesWidget(LineReader.DELETE_CHAR_OR_LIST);
        addDeleteLinesWidget(LineReader.KILL_BUFFER);
        addDeleteLinesWidget(LineReader.KILL_LINE);
        addDeleteLinesWidget(LineReader.KILL_REGION);
        addDeleteLinesWidget(LineReader.KILL_WHOLE_LINE);
        addDeleteLinesWidget(LineReader.KILL_WORD);
        addDeleteLinesWidget(LineReader.VI_DELETE);
        addDeleteLinesWidget(LineReader.VI_BACKWARD_DELETE_CHAR);
        addDeleteLinesWidget(LineReader.VI_DELETE_CHAR);
        addDeleteLinesWidget(LineReader.VI_KILL_LINE);
        addDeleteLinesWidget(LineReader.VI_REPLACE_CHARS);

        // The arrow keys arrive as ESC [ A in normal cursor mode, ESC O A in application mode, and
        // ESC [ 1;3 A with Alt held; all three reach the custom Up and Down in each keymap.
        bind(LineReader.EMACS, LineReader.UP_LINE_OR_SEARCH, "\033[A");
        bind(LineReader.EMACS, LineReader.DOWN_LINE_OR_SEARCH, "\033[B");
        bind(LineReader.EMACS, LineReader.UP_LINE_OR_SEARCH, "\033OA");
        bind(LineReader.EMACS, LineReader.DOWN_LINE_OR_SEARCH, "\033OB");
        bind(LineReader.EMACS, LineReader.UP_LINE_OR_SEARCH, "\033[1;3A");
        bind(LineReader.EMACS, LineReader.DOWN_LINE_OR_SEARCH, "\033[1;3B");

        bind(LineReader.VIINS, LineReader.UP_LINE_OR_SEARCH, "\033[A");
        bind(LineReader.VIINS, LineReader.DOWN_LINE_OR_SEARCH, "\033[B");
        bind(LineReader.VIINS, LineReader.UP_LINE_OR_SEARCH, "\033OA");
        bind(LineReader.VIINS, LineReader.DOWN_LINE_OR_SEARCH, "\033OB");
        bind(LineReader.VIINS, LineReader.UP_LINE_OR_SEARCH, "\033[1;3A");
        bind(LineReader.VIINS, LineReader.DOWN_LINE_OR_SEARCH, "\033[1;3B");

        bind(LineReader.VICMD, LineReader.UP_LINE_OR_SEARCH, "\033[A");
        bind(LineReader.VICMD, LineReader.DOWN_LINE_OR_SEARCH, "\033[B");
        bind(LineReader.VICMD, LineReader.UP_LINE_OR_SEARCH, "\033OA");
        bind(LineReader.VICMD, LineReader.DOWN_LINE_OR_SEARCH, "\033OB");
        bind(LineReader.VICMD, LineReader.UP_LINE_OR_SEARCH, "\033[1;3A");
        bind(LineReader.VICMD, LineReader.DOWN_LINE_OR_SEARCH, "\033[1;3B");

        // CLEAR_SCREEN is the clear-screen name replaced above, so Ctrl-L calls
        // console.clearScreen.
        bind(LineReader.EMACS, LineReader.CLEAR_SCREEN, KeyMap.ctrl('L'));

        // Ctrl-E in vi insert mode switches the reader to the emacs keymap.
        bind(LineReader.VIINS, LineReader.EMACS_EDITING_MODE, KeyMap.ctrl('E'));

        // In visual mode, d kills the selected region through the onDeleteLines wrapper on
        // KILL_REGION.
        bind(LineReader.VISUAL, LineReader.KILL_REGION, "d");

        // CTRL+C reaches the reader as a key (the read unmaps the terminal's interrupt character)
        bind(LineReader.EMACS, LineReader.SEND_BREAK, KeyMap.ctrl('C'));
        bind(LineReader.VICMD, LineReader.SEND_BREAK, KeyMap.ctrl('C'));
        bind(LineReader.VIINS, LineReader.SEND_BREAK, KeyMap.ctrl('C'));

        // Ctrl-\ cancels an edit in every mode, and Esc does so only in emacs and vi-command mode,
        // because leaving VIINS out keeps Esc's vi binding there.
        bind(LineReader.EMACS, CANCEL_EDIT, KeyMap.ctrl('\\'));
        bind(LineReader.VICMD, CANCEL_EDIT, KeyMap.ctrl('\\'));
        bind(LineReader.VIINS, CANCEL_EDIT, KeyMap.ctrl('\\'));

        bind(LineReader.EMACS, CANCEL_EDIT, KeyMap.esc());
        bind(LineReader.VICMD, CANCEL_EDIT, KeyMap.esc());

        bind(LineReader.EMACS, BEGINNING_OF_BUFFER, KeyMap.alt('a'));
        bind(LineReader.VICMD, BEGINNING_OF_BUFFER, KeyMap.alt('a'));
        bind(LineReader.VIINS, BEGINNING_OF_BUFFER, KeyMap.alt('a'));
        bind(LineReader.EMACS, END_OF_BUFFER, KeyMap.alt('e'));
        bind(LineReader.VICMD, END_OF_BUFFER, KeyMap.alt('e'));
        bind(LineReader.VIINS, END_OF_BUFFER, KeyMap.alt('e'));

        // Ctrl-R takes over the emacs default of reverse incremental search, and that search is
        // moved to Alt-r just below.
        bind(LineReader.EMACS, RUN_IMMEDIATELY, KeyMap.ctrl('R'));
        bind(LineReader.VICMD, RUN_IMMEDIATELY, KeyMap.ctrl('R'));
        bind(LineReader.VIINS, RUN_IMMEDIATELY, KeyMap.ctrl('R'));

        bind(LineReader.EMACS, LineReader.HISTORY_INCREMENTAL_SEARCH_BACKWARD, KeyMap.alt('r'));
        bind(LineReader.VICMD, LineReader.HISTORY_INCREMENTAL_SEARCH_BACKWARD, KeyMap.alt('r'));
        bind(LineReader.VIINS, LineReader.HISTORY_INCREMENTAL_SEARCH_BACKWARD, KeyMap.alt('r'));

        bind(LineReader.EMACS, LineReader.HISTORY_BEGINNING_SEARCH_FORWARD, KeyMap.alt('n'));
        bind(LineReader.VICMD, LineReader.HISTORY_BEGINNING_SEARCH_FORWARD, KeyMap.alt('n'));
        bind(LineReader.VIINS, LineReader.HISTORY_BEGINNING_SEARCH_FORWARD, KeyMap.alt('n'));

        bind(LineReader.EMACS, LineReader.BEGINNING_OF_HISTORY, KeyMap.alt('<'));
        bind(LineReader.VICMD, LineReader.BEGINNING_OF_HISTORY, KeyMap.alt('<'));
        bind(LineReader.VIINS, LineReader.BEGINNING_OF_HISTORY, KeyMap.alt('<'));

        bind(LineReader.EMACS, LineReader.END_OF_HISTORY, KeyMap.alt('>'));
        bind(LineReader.VICMD, LineReader.END_OF_HISTORY, KeyMap.alt('>'));
        bind(LineReader.VIINS, LineReader.END_OF_HISTORY, KeyMap.alt('>'));

        // Two-key sequences: Ctrl-X then r, or Ctrl-X then s, for pattern search backward or
        // forward.
        bind(LineReader.EMACS, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_BACKWARD, KeyMap.ctrl('x') + "r");
        bind(LineReader.VICMD, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_BACKWARD, KeyMap.ctrl('x') + "r");
        bind(LineReader.VIINS, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_BACKWARD, KeyMap.ctrl('x') + "r");

        bind(LineReader.EMACS, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_FORWARD, KeyMap.ctrl('x') + "s");
        bind(LineReader.VICMD, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_FORWARD, KeyMap.ctrl('x') + "s");
        bind(LineReader.VIINS, LineReader.HISTORY_INCREMENTAL_PATTERN_SEARCH_FORWARD, KeyMap.ctrl('x') + "s");

        bind(LineReader.EMACS, LineReader.CAPITALIZE_WORD, KeyMap.alt('c'));   // Alt-C
        bind(LineReader.VICMD, LineReader.CAPITALIZE_WORD, KeyMap.alt('c'));   // Alt-C
        bind(LineReader.VIINS, LineReader.CAPITALIZE_WORD, KeyMap.alt('c'));   // Alt-C
        bind(LineReader.EMACS, LineReader.UP_CASE_WORD, KeyMap.alt('u'));      // Alt-U
        bind(LineReader.VICMD, LineReader.UP_CASE_WORD, KeyMap.alt('u'));      // Alt-U
        bind(LineReader.VIINS, LineReader.UP_CASE_WORD, KeyMap.alt('u'));      // Alt-U
        bind(LineReader.EMACS, LineReader.DOWN_CASE_WORD, KeyMap.alt('l'));    // Alt-L
        bind(LineReader.VICMD, LineReader.DOWN_CASE_WORD, KeyMap.alt('l'));    // Alt-L
        bind(LineReader.VIINS, LineReader.DOWN_CASE_WORD, KeyMap.alt('l'));    // Alt-L

        // Ctrl-U goes to KILL_WHOLE_LINE, which has the onDeleteLines wrapper, so it can also
        // clear the screen.
        bind(LineReader.EMACS, LineReader.KILL_WHOLE_LINE, KeyMap.ctrl('u'));
        bind(LineReader.VICMD, LineReader.KILL_WHOLE_LINE, KeyMap.ctrl('u'));
        bind(LineReader.VIINS, LineReader.KILL_WHOLE_LINE, KeyMap.ctrl('u'));

        bind(LineReader.EMACS, LineReader.YANK, KeyMap.ctrl('y'));
        bind(LineReader.VIINS, LineReader.YANK, KeyMap.ctrl('y'));
        bind(LineReader.VICMD, LineReader.YANK, KeyMap.ctrl('y'));
        bind(LineReader.EMACS, LineReader.TRANSPOSE_CHARS, KeyMap.ctrl('t'));
        bind(LineReader.EMACS, LineReader.TRANSPOSE_WORDS, KeyMap.alt('t'));

        bind(LineReader.EMACS, LineReader.UNDO, KeyMap.ctrl('_'));
        bind(LineReader.EMACS, LineReader.UNDO, KeyMap.ctrl('x') + KeyMap.ctrl('u'));

        bind(LineReader.EMACS, LineReader.QUOTED_INSERT, KeyMap.ctrl('v'));
        bind(LineReader.VIINS, LineReader.QUOTED_INSERT, KeyMap.ctrl('v'));

        bind(LineReader.EMACS, LineReader.BACKWARD_WORD, KeyMap.alt('b'));  // Alt+B
        bind(LineReader.EMACS, LineReader.FORWARD_WORD, KeyMap.alt('f'));   // Alt+F

        // Terminals send Ctrl-Left either as ESC [ 1;5 D or as ESC [ 5 D, so both forms are bound,
        // and the same holds for the right-arrow forms below.
        bind(LineReader.EMACS, LineReader.BACKWARD_WORD, "\033[1;5D");  // CTRL+LEFT
        bind(LineReader.EMACS, LineReader.BACKWARD_WORD, "\033[5D");  // CTRL+LEFT
        bind(LineReader.EMACS, LineReader.BACKWARD_WORD, "\033[1;3D");  // ALT+LEFT
        bind(LineReader.EMACS, LineReader.FORWARD_WORD, "\033[1;5C");   // CTRL+RIGHT
        bind(LineReader.EMACS, LineReader.FORWARD_WORD, "\033[5C");   // CTRL+RIGHT
        bind(LineReader.EMACS, LineReader.FORWARD_WORD, "\033[1;3C");   // ALT+RIGHT

        bind(LineReader.VIINS, LineReader.BACKWARD_WORD, "\033[1;5D");  // CTRL+LEFT
        bind(LineReader.VIINS, LineReader.BACKWARD_WORD, "\033[5D");  // CTRL+LEFT
        bind(LineReader.VIINS, LineReader.BACKWARD_WORD, "\033[1;3D");  // ALT+LEFT
        bind(LineReader.VIINS, LineReader.FORWARD_WORD, "\033[1;5C");   // CTRL+RIGHT
        bind(LineReader.VIINS, LineReader.FORWARD_WORD, "\033[5C");   // CTRL+RIGHT
        bind(LineReader.VIINS, LineReader.FORWARD_WORD, "\033[1;3C");   // ALT+RIGHT

        bind(LineReader.VICMD, LineReader.BACKWARD_WORD, "\033[1;5D");  // CTRL+LEFT
        bind(LineReader.VICMD, LineReader.BACKWARD_WORD, "\033[5D");  // CTRL+LEFT
        bind(LineReader.VICMD, LineReader.BACKWARD_WORD, "\033[1;3D");  // ALT+LEFT
        bind(LineReader.VICMD, LineReader.FORWARD_WORD, "\033[1;5C");   // CTRL+RIGHT
        bind(LineReader.VICMD, LineReader.FORWARD_WORD, "\033[5C");   // CTRL+RIGHT
        bind(LineReader.VICMD, LineReader.FORWARD_WORD, "\033[1;3C");   // ALT+RIGHT

        // Alt-? and Alt-= both list completion candidates in emacs mode.
        bind(LineReader.EMACS, LineReader.LIST_CHOICES, KeyMap.alt('?'));
        bind(LineReader.EMACS, LineReader.LIST_CHOICES, KeyMap.alt('='));

        // Only bind redraw when LineReaderImpl.redrawDisplay() is available
        try {
            // Checks and calls by reflection, so the binding is made only when the JLine version at
            // runtime declares redrawDisplay. If the method is missing, the key stays unbound, and
            // the nullifyEscBindings step later maps it to the null widget.
            Method redrawDisplay = LineReaderImpl.class.getDeclaredMethod("redrawDisplay");
            // setAccessible and invoke run on every key press, and any failure is swallowed so the
            // widget still returns true and the read continues.
            addAnyWidget(REDRAW_DISPLAY, () -> {
                try {
                    redrawDisplay.setAccessible(true);
                    redrawDisplay.invoke(reader);
                } catch (ReflectiveOperationException | RuntimeException ex) {}
                return true;
            });

            bind(LineReader.EMACS, REDRAW_DISPLAY, KeyMap.alt('!'));
            bind(LineReader.VICMD, REDRAW_DISPLAY, KeyMap.alt('!'));
            bind(LineReader.VIINS, REDRAW_DISPLAY, KeyMap.alt('!'));
        } catch (NoSuchMethodException e) {}

        // Force garbage collection
        bind(LineReader.EMACS, COLLECT_GARBAGE, KeyMap.alt('g'));
        bind(LineReader.VICMD, COLLECT_GARBAGE, KeyMap.alt('g'));
        bind(LineReader.VIINS, COLLECT_GARBAGE, KeyMap.alt('g'));

        // Bracketed paste: the terminal wraps pasted text in ESC [200~ and ESC [201~, and these
        // bindings send the start marker to beginPaste and a separately arriving end marker to
        // endPaste.
        addAnyWidget(BEGIN_PASTE, this::beginPaste);
        addAnyWidget(END_PASTE, this::endPaste);
        bind(LineReader.EMACS, BEGIN_PASTE, "\033[200~");
        bind(LineReader.VIINS, BEGIN_PASTE, "\033[200~");
        bind(LineReader.VICMD, BEGIN_PASTE, "\033[200~");
        bind(LineReader.EMACS, END_PASTE, "\033[201~");
        bind(LineReader.VIINS, END_PASTE, "\033[201~");
        bind(LineReader.VICMD, END_PASTE, "\033[201~");

        // Removes x from the visual keymap, leaving d as the region delete there.
        unbind(LineReader.VISUAL, "x");
        // nullWidget replaces the registered widget with a no-op, so a key still bound to this
        // name does nothing.
        nullWidget(LineReader.EDIT_AND_EXECUTE_COMMAND);

        // Unimplemented widgets become no-ops
        nullWidget(LineReader.INFER_NEXT_HISTORY);
        nullWidget(LineReader.HISTORY_INCREMENTAL_SEARCH_FORWARD);
        nullWidget(LineReader.VI_HISTORY_SEARCH_BACKWARD);
        nullWidget(LineReader.VI_HISTORY_SEARCH_FORWARD);
        nullWidget(LineReader.VI_REPEAT_SEARCH);
        nullWidget(LineReader.VI_REV_REPEAT_SEARCH);
        nullWidget(LineReader.VI_FETCH_HISTORY);
        nullWidget(LineReader.CHARACTER_SEARCH);
        nullWidget(LineReader.CHARACTER_SEARCH_BACKWARD);
        nullWidget(LineReader.ACCEPT_AND_HOLD);
        nullWidget(LineReader.REVERSE_MENU_COMPLETE);
        nullWidget(LineReader.PUT_REPLACE_SELECTION);
        nullWidget(LineReader.VI_REPLACE);
        nullWidget(LineReader.VI_SUBSTITUTE);
        nullWidget(LineReader.VI_INSERT_COMMENT);
        nullWidget(LineReader.VI_DIGIT_OR_BEGINNING_OF_LINE);
        nullWidget(LineReader.VI_REPEAT_CHANGE);
        nullWidget(LineReader.VI_OPER_SWAP_CASE);
        // Registers the null widget itself, because the Reference bindings that nullifyEscBindings
        // creates resolve by this name.
        nullWidget(NULL_WIDGET);

        // Bind every still-unbound Esc-prefixed key to the null widget, so that
        // key sequences starting with Esc resolve immediately.

        nullifyEscBindings(LineReader.EMACS);
        nullifyEscBindings(LineReader.VICMD);
        nullifyEscBindings(LineReader.VIINS);
        nullifyEscBindings(LineReader.VISUAL);

        // Must stay last in the constructor, since it wraps only the widgets present in the map at
        // this moment.
        addKeyStrokeMonitors();
    }

    /**
     * Wraps the autopair insert and close widgets so that on Windows terminals they fall back to
     * plain self-insert while buffered input is pending. Call it after the autopair widgets are
     * registered. Each original is captured only once, so repeated calls never wrap a wrapper, and
     * a widget missing on one call is looked up again on the next. Self-insert comes from the
     * builtin map, so the bypass reaches JLine's plain insert even if the current self-insert
     * entry has been replaced.
     */
    void installAutopairFallbackWidgets() {
        if (originalSelfInsertWidget == null) {
            originalSelfInsertWidget = reader.getBuiltinWidgets().get(LineReader.SELF_INSERT);
        }
        if (originalAutopairInsertWidget == null) {
            originalAutopairInsertWidget = reader.getWidgets().get(AUTOPAIR_INSERT_WIDGET);
            if (originalAutopairInsertWidget != null) {
                addAnyWidget(AUTOPAIR_INSERT_WIDGET,
                    monitorWidget(() -> trackedAutopair(originalAutopairInsertWidget, originalSelfInsertWidget)));
            }
        }
        if (originalAutopairCloseWidget == null) {
            originalAutopairCloseWidget = reader.getWidgets().get(AUTOPAIR_CLOSE_WIDGET);
            if (originalAutopairCloseWidget != null) {
                addAnyWidget(AUTOPAIR_CLOSE_WIDGET,
                    monitorWidget(() -> trackedAutopair(originalAutopairCloseWidget, originalSelfInsertWidget)));
            }
        }
    }

    /**
     * True while the cursor sits before the end of the buffer: with "select 1" (length 8), cursor
     * 3 means editing and cursor 8 does not; an empty buffer gives 0 < 0, which is false.
     */
    public boolean isEditing() {
        return buffer.cursor() < buffer.length();
    }

    public boolean isRunImmediately() { return runImmediately; }

    /**
     * Example with buffer "a\nb": at cursor 3 the end of the first line is 1 and a newline lies
     * before the cursor, so the cursor moves up a line; at cursor 1 the history is stepped. After
     * a history step the cursor is put at the end of the first line, so repeated Up keeps walking
     * the history.
     */
    public boolean onUp(String widget) {
        // At the end of the first line or on the top row, move through history;
        // otherwise move up a line.
        if (isAtEndOfFirstLine() || atTopRow()) {
            // Names from the search family use history-search-backward, which matches entries by
            // the current text, and any other name steps to the previous entry without matching.
            if (widget.equals(LineReader.UP_LINE_OR_SEARCH)
                    || widget.equals(LineReader.HISTORY_SEARCH_BACKWARD)
                    || widget.equals(LineReader.HISTORY_INCREMENTAL_SEARCH_BACKWARD)) {
                callWidget(LineReader.HISTORY_SEARCH_BACKWARD);
            } else {
                callWidget(LineReader.UP_HISTORY);
            }
            moveToEndOfFirstLine();
        } else {
            callWidget("up-line");
        }

        return true;
    }

    /**
     * Mirrors onUp but uses atBottomRow. Because a history step leaves the cursor at the end of
     * the first line, Down pressed on a multi-line entry steps the history again instead of
     * entering the entry's lower lines.
     */
    public boolean onDown(String widget) {
        if (isAtEndOfFirstLine() || atBottomRow()) {
            // at the end of the first line or on the bottom row -- move through history
            if (widget.equals(LineReader.DOWN_LINE_OR_SEARCH)
                    || widget.equals(LineReader.HISTORY_SEARCH_FORWARD)
                    || widget.equals(LineReader.HISTORY_INCREMENTAL_SEARCH_FORWARD)) {
                    callWidget(LineReader.HISTORY_SEARCH_FORWARD);
            } else {
                callWidget(LineReader.DOWN_HISTORY);
            }
            moveToEndOfFirstLine();
        } else {
            // otherwise move down a line
            callWidget(LineReader.DOWN_LINE);
        }

        return true;
    }

    /**
     * Scans to the first newline or to the end: "ab\ncd" puts the cursor at 2, and text with no
     * newline puts it at its length.
     */
    private void moveToEndOfFirstLine() {
        int length = buffer.length();
        int pos = 0;
        while (pos < length && buffer.atChar(pos) != '\n') {
            pos++;
        }
        buffer.cursor(pos);
    }

    /**
     * Uses the same scan as moveToEndOfFirstLine; an empty buffer gives 0 == 0, so Up and Down on
     * an empty prompt always go to the history.
     */
    private boolean isAtEndOfFirstLine() {
        int cursor = buffer.cursor();
        int length = buffer.length();
        int endOfFirstLine = 0;

        while (endOfFirstLine < length && buffer.atChar(endOfFirstLine) != '\n') {
            endOfFirstLine++;
        }

        return (cursor == endOfFirstLine);
    }

    /**
     * The row count is taken before the builtin runs, because the check compares the count before
     * and after. Example: terminal height 24, a 30-line buffer with the cursor mid-buffer,
     * kill-whole-line leaves 29 lines, 29 < 30, so the screen is cleared. A buffer shorter than
     * the screen, or a cursor at the end after the delete, skips the clear.
     */
    public boolean onDeleteLines(String widget) {
        // when editing a buffer that spans at least the height of the screen,
        // count the number of lines in the edit buffer after deleting;
        // if the new number of lines is smaller than it was before deleting,
        // call clear screen -- to stop the screen from scrolling

        int rows = getRowsInBuffer();
        // Goes to JLine's builtin widget of this name, not to the wrapper that called
        // onDeleteLines, so there is no recursion.
        callWidget(widget);

        if (isEditing() && (rows >= reader.getTerminal().getHeight())) {
            int newRows = getRowsInBuffer();

            if (rows > 0 && newRows < rows) {
                reader().clearScreen();
            }
        }

        return true;
    }

    /**
     * Sets the flag before accepting so it is visible while the accepted line is handled, and
     * calls the builtin accept directly, skipping acceptLine's newline insertion, so Ctrl-R
     * submits even with the cursor mid-buffer.
     */
    public boolean onRunImmediately(String widget) {
        runImmediately = true;
        callWidget(LineReader.ACCEPT_LINE);
        return true;
    }

    /**
     * Runs at the start of each read. On a system terminal it queries the cursor position and
     * replays, through runMacro, any keys read during the query that were not part of the
     * response, so typeahead is kept. If the cursor is at or below the last row above the status
     * lines, it is moved up. Example: height 30 with one status line gives portHeight 29, so a
     * 0-based cursor row of 29 is moved to 1-based row 29, the last row above the status line.
     */
    public boolean callbackInit() {
        console.debugJline("widgets before callbackInit");

        if (console.system()) {
            // If terminal is SYSTEM, we need to get cursor position.

            StringBuilder tsb = new StringBuilder();
            Terminal terminal = reader.getTerminal();
            Cursor cursor = terminal
                .getCursorPosition(c -> tsb.append((char) c));
            reader.runMacro(tsb.toString());

            int portHeight = terminal.getHeight() - Status.getStatus(terminal).size();
            if (cursor != null && cursor.getY() >= portHeight)
            terminal.writer().write(Ansi.ansi().cursor(portHeight, cursor.getX()).toString());
        }

        // Tells the status bar that a new read has begun, after any cursor adjustment has been
        // written.
        console.getStatusBarService().onReadInit();

        console.debugJline("widgets after callbackInit");

        return true;
    }

    /**
     * Enter inserts a newline only when non-blank text follows the cursor: in "select 1\nfrom
     * dual" with the cursor after 1, the tail trims to "from dual", so a newline is inserted; with
     * only spaces after the cursor, the line is accepted. The callWidget from the Widgets base
     * calls JLine's builtin accept-line, so it does not re-enter this method.
     */
    public boolean acceptLine() {
        // If editing and there is non-blank text after the cursor, add a newline;
        // otherwise, accept the line.

        if (isEditing() && !atBufferEnd(0)) {
            buffer().write('\n');
        } else {
            callWidget(LineReader.ACCEPT_LINE);
        }

        return true;
    }

    /**
     * Resets the Ctrl-R flag once the accepted line has been handled, so the next read starts with
     * the flag false.
     */
    public void onLineAccepted() {
        runImmediately = false;
    }

    public boolean beginningOfBuffer() {
        goToBufferStart();
        return true;
    }

    public boolean endOfBuffer() {
        goToBufferEnd();
        return true;
    }

    /**
     * Requests a JVM garbage collection on Alt-g and returns true so the read continues.
     */
    public boolean collectGarbage() {
        System.gc();
        return true;
    }

    /**
     * First updates the fallback state from the pending input, then picks plain insert or
     * autopair, and finally clears the fallback if the input is used up, even when the widget
     * throws. Example: on a Windows terminal, while more typed or pasted bytes are still waiting,
     * an opening parenthesis is inserted on its own without an added closing one. A null widget
     * inserts nothing and still returns true.
     */
    private boolean trackedAutopair(Widget autopairWidget, Widget selfInsertWidget) {
        beginWindowsPasteFallbackIfBuffered();
        try {
            if (shouldBypassAutopairForWindows()) {
                return selfInsertWidget != null ? selfInsertWidget.apply() : true;
            }
            return autopairWidget != null ? autopairWidget.apply() : true;
        } finally {
            endWindowsPasteFallbackIfDrained();
        }
    }

    /**
     * Pending input on a Windows terminal starts the fallback or refreshes its timestamp;
     * otherwise an active fallback with nothing pending and 200 ms or more idle is expired.
     */
    private void beginWindowsPasteFallbackIfBuffered() {
        int pendingInputCount = pendingInputCount();
        long now = System.nanoTime();
        if (shouldStartWindowsPasteFallback(console.getTerminalType(), pendingInputCount)) {
            windowsPasteFallbackActive = true;
            windowsPasteFallbackLastBufferedAtNanos = now;
        } else if (shouldExpireWindowsPasteFallback(
                   console.getTerminalType(),
                   pendingInputCount,
                   windowsPasteFallbackActive,
                   now - windowsPasteFallbackLastBufferedAtNanos)) {
            windowsPasteFallbackActive = false;
            windowsPasteFallbackLastBufferedAtNanos = Long.MIN_VALUE;
        }
    }

    /**
     * Runs after the widget: once no input is pending, the fallback ends, so it stays active only
     * while buffered input remains.
     */
    private void endWindowsPasteFallbackIfDrained() {
        if (shouldClearWindowsPasteFallback(windowsPasteFallbackActive, pendingInputCount())) {
            windowsPasteFallbackActive = false;
            windowsPasteFallbackLastBufferedAtNanos = Long.MIN_VALUE;
        }
    }

    private boolean shouldBypassAutopairForWindows() {
        return shouldBypassAutopairForWindows(
            console.getTerminalType(),
            pendingInputCount(),
            windowsPasteFallbackActive);
    }

    /**
     * Counts characters already buffered in the terminal's reader; a missing terminal or reader
     * counts as 0, and a negative result is clamped to 0, and both keep the fallback from
     * starting.
     */
    private int pendingInputCount() {
        Terminal terminal = reader.getTerminal();
        if (terminal == null || terminal.reader() == null) {
            return 0;
        }
        return Math.max(terminal.reader().available(), 0);
    }

    /**
     * Autopair is disabled while the builtin paste reads the text, so pasted brackets and quotes
     * are inserted exactly as pasted, and the finally block turns it back on even if the paste
     * fails. If the pasted text ends in a line ending, that character is removed and the line is
     * accepted: pasting "select 1 from dual\n" inserts the text and submits it.
     */
    private boolean beginPaste() {
        AutopairWidgets autopair = console.getAutopairWidgets();
        if (autopair != null) {
            autopair.disable();
        }
        int pasteStart = buffer.cursor();
        try {
            callWidget(LineReader.BEGIN_PASTE);
            if (removeTrailingPasteLineEnding(pasteStart)) {
                callWidget(LineReader.ACCEPT_LINE);
            }
        } finally {
            if (autopair != null) {
                autopair.enable();
            }
        }
        return true;
    }

    /**
     * Looks only at text inserted since pasteStart, so an empty paste never removes a character
     * that was typed earlier; it removes exactly one character at the cursor.
     */
    private boolean removeTrailingPasteLineEnding(int pasteStart) {
        int pasteEnd = buffer.cursor();
        if (pasteEnd > pasteStart && isLineEnding(buffer.atChar(pasteEnd - 1))) {
            buffer.backspace();
            return true;
        }
        return false;
    }

    private boolean isLineEnding(int character) {
        return character == '\n' || character == '\r';
    }

    /**
     * Turns autopair back on when the end marker arrives as a separate key sequence.
     */
    private boolean endPaste() {
        AutopairWidgets autopair = console.getAutopairWidgets();
        if (autopair != null) {
            autopair.enable();
        }
        return true;
    }

    /**
     * Counts logical lines as newlines plus one: "a\nb\n" gives 3 and an empty buffer gives 1;
     * lines wrapped on screen are not counted.
     */
    private int getRowsInBuffer() {
        int numRows = 1;
        String buf = buffer().toString();

        int length = buf.length();

        for (int c = 0; c < length; c++) {
            if (buf.charAt(c) == '\n') {
                ++numRows;
            }
        }

        return numRows;
    }

    /**
     * True when no newline lies before the cursor, that is, the cursor is on the buffer's first
     * line.
     */
    private boolean atTopRow () {
        boolean atTopRow = true;
        int cursor = buffer().cursor();

        for (int c = 0; c < cursor; c++) {
            if (buffer().atChar(c) == '\n') {
                atTopRow = false;
                break;
            }
        }

        return atTopRow;
     }

    /**
     * True when no newline lies at or after the cursor, that is, the cursor is on the buffer's
     * last line.
     */
    private boolean atBottomRow () {
        int cursor = buffer().cursor();
        int length = buffer().length();

        for (int c = cursor; c < length; c++) {
            if (buffer().atChar(c) == '\n') {
                return false;
            }
        }

        return true;
    }

    /**
     * Steps up one line at a time, redisplaying after each step, until the first line is reached,
     * then puts the cursor at offset 0.
     */
    private void goToBufferStart() {
        while (!atTopRow()) {
            buffer().up();
            reader().redisplay();
        }

        buffer().cursor(0);
    }

    /**
     * Steps down line by line with a redisplay until the last line, then puts the cursor at the
     * buffer's length.
     */
    private void goToBufferEnd() {
        while (!atBottomRow()) {
            buffer().down();
            reader().redisplay();
        }

        buffer().cursor(buffer().length());
    }

    /**
     * The offset is added to the cursor before taking the tail; with 0, true means only
     * whitespace, or nothing at all, follows the cursor.
     */
    private boolean atBufferEnd(int offsetFromCursor) {
        int cursor = buffer().cursor();
        String tail = buffer().substring(cursor + offsetFromCursor).trim();

        return tail.isEmpty();
    }

    /**
     * These static rules are pure functions of their arguments. A terminal type counts as Windows
     * when it contains "windows" in any case, and a null type gives false, which turns off every
     * Windows-only rule below.
     */
    static boolean isWindowsTerminalType(String terminalType) {
        return terminalType != null && terminalType.toLowerCase(Locale.ROOT).contains("windows");
    }

    static boolean shouldStartWindowsPasteFallback(String terminalType, int pendingInputCount) {
        return isWindowsTerminalType(terminalType) && pendingInputCount > 0;
    }

    /**
     * The bypass applies while the fallback is active or while input is pending, so the first
     * buffered keystroke already skips autopair.
     */
    static boolean shouldBypassAutopairForWindows(String terminalType, int pendingInputCount, boolean windowsPasteFallbackActive) {
        return isWindowsTerminalType(terminalType) && (windowsPasteFallbackActive || pendingInputCount > 0);
    }

    /**
     * All four conditions must hold: for example, an active fallback on a Windows terminal with
     * nothing pending and 150 ms idle stays active, and at 200 ms it expires.
     */
    static boolean shouldExpireWindowsPasteFallback(
        String terminalType,
        int pendingInputCount,
        boolean windowsPasteFallbackActive,
        long idleNanos) {
        return isWindowsTerminalType(terminalType)
            && windowsPasteFallbackActive
            && pendingInputCount <= 0
            && idleNanos >= WINDOWS_PASTE_FALLBACK_IDLE_NANOS;
    }

    /**
     * There is no terminal-type check here; only the Windows start rule ever sets the active flag.
     */
    static boolean shouldClearWindowsPasteFallback(boolean windowsPasteFallbackActive, int pendingInputCount) {
        return windowsPasteFallbackActive && pendingInputCount <= 0;
    }

    // Monitor key strokes and call StatusBarService only if the new time stamp isn't too close to previous one:

    private long lastKeyStrokeMillis = 0;

    /**
     * Replaces each entry of the reader's live widget map with a monitored wrapper, so key
     * dispatch, which looks widgets up by name, goes through the wrappers; assigning to existing
     * keys does not add or remove entries.
     */
    private void addKeyStrokeMonitors() {
        Map<String, Widget> widgetMap = reader.getWidgets();

        for (String name : widgetMap.keySet()) {
            Widget widget = widgetMap.get(name);
            widgetMap.put(name, monitorWidget(widget));
        }
    }

    /**
     * The wrapped widget runs first, and then the status bar is notified if more than 200 ms have
     * passed since the last notification. Example: keys at 0, 150 and 250 ms give notifications at
     * 0 and 250. The start value 0 means the first key always notifies, and a widget that throws
     * skips the notification.
     */
    private Widget monitorWidget(Widget widget) {
        return () -> {
            boolean result = widget.apply();

            long newKeyStrokeMillis=  System.currentTimeMillis();
            if (newKeyStrokeMillis - lastKeyStrokeMillis > 200) {
                console.getStatusBarService().onKeyStroke();

                lastKeyStrokeMillis = newKeyStrokeMillis;
            }

            return result;
        };
    }

    private void addAnyWidget(String name, Widget widget) {
        super.addWidget(name, widget);
    }

    private void addUpWidget(String widget) {
        addWidget(widget, () -> onUp(widget));
    }

    private void addDownWidget(String widget) {
        addWidget(widget, () -> onDown(widget));
    }

    private void addDeleteLinesWidget (String widget) {
        addWidget(widget, () -> onDeleteLines(widget));
    }

    private void addRunImmediatelyWidget (String widget) {
        addWidget(widget, () -> onRunImmediately(widget));
    }

    /**
     * Binds through a Reference by name, so the key reaches whatever widget is registered under
     * that name when it is pressed, including the monitored wrappers installed later.
     */
    private void bind(String keyMap, String name, CharSequence keySeq) {
        reader.getKeyMaps().get(keyMap).bind(new Reference(name), keySeq);
    }

    private void unbind(String keyMap, CharSequence keySeq) {
        reader.getKeyMaps().get(keyMap).unbind(keySeq);
    }

    /**
     * The replacement does nothing and returns true, so the read continues.
     */
    private void nullWidget(String widget) {
        addWidget(widget, () -> true);
    }

    /**
     * KeyMap.alt(c) is ESC followed by c, so this covers Alt with each of the 128 ASCII codes
     * while keeping any binding made earlier.
     */
    private void nullifyEscBindings(String keyMapName) {
        KeyMap<Binding> keyMap = reader.getKeyMaps().get(keyMapName);

        for (int c = 0; c < 128; c++) {
            keyMap.bindIfNotBound(
                new Reference(NULL_WIDGET),
                KeyMap.alt((char) c));
        }
    }

    /**
     * Undoes ERASE_LINE_ON_FINISH only if interruptReadLine set it, and resets the flag so a
     * second call changes nothing.
     */
    void restoreAfterInterrupt() {
        if (eraseLineOnInterruptSet) {
            reader.unsetOpt(LineReader.Option.ERASE_LINE_ON_FINISH);
            eraseLineOnInterruptSet = false;
        }
    }

    /**
     * Ends the read as the builtin "interrupt" widget does, rather than ABORT, because ABORT is now
     * bound to this method and calling it would recurse.
     */
    private boolean interruptReadLine() {
        // Make the interrupted read erase the prompt line when it finishes
        if (!reader.isSet(LineReader.Option.ERASE_LINE_ON_FINISH)) {
            reader.setOpt(LineReader.Option.ERASE_LINE_ON_FINISH);
            eraseLineOnInterruptSet = true;
        }

        // (this JLine has no "interrupt" widget)
        throw new UserInterruptException(buffer.toString());
    }

    /**
     * Casts the base class's reader field to reach clearScreen and redisplay; the constructor only
     * accepts a LineReaderImpl, so the cast holds.
     */
    private LineReaderImpl reader() {
        return (LineReaderImpl) reader;
    }
}

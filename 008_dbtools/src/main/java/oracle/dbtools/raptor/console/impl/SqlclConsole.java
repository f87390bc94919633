package oracle.dbtools.raptor.console.impl;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.HistoryItem;
import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.builtins.Source;
import org.jline.keymap.BindingReader;
import org.jline.keymap.KeyMap;
import org.jline.reader.Binding;
import org.jline.reader.Buffer;
import org.jline.reader.Candidate;
import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.ParsedLine;
import org.jline.reader.Reference;
import org.jline.reader.UserInterruptException;
import org.jline.reader.impl.CompletionMatcherImpl;
import org.jline.reader.impl.LineReaderImpl;
import org.jline.reader.impl.ReaderUtils;
import org.jline.terminal.Attributes;
import org.jline.terminal.Size;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.jline.terminal.impl.DumbTerminal;
import org.jline.utils.InfoCmp;
import org.jline.utils.InputStreamReader;
import org.jline.utils.Log;
import org.jline.utils.NonBlockingInputStream;
import org.jline.utils.NonBlockingReader;
import org.jline.widget.AutopairWidgets;
import org.jline.widget.AutosuggestionWidgets;

public class SqlclConsole implements ConsoleService {

	public static final String CLEAR_SCREEN_POSITION = "clear-screen-position";

	/**
	 * History Service.
	 */
	private SqlclHistory history;

	/**
	 * Syntax Highlighter Service.
	 */
	private SqlclHighlighter highlighter;

	/**
	 * Status Bar Service.
	 */
	private SqlclStatusBar statusBar;

	/**
	 * Terminal.
	 */
	private Terminal terminal;

	/**
	 * Line Reader.
	 */
	private LineReaderImpl reader;

	/**
	 * The widgets supporting the service.
	 */
	private SqlclWidgets widgets;

	private final SqlclParser parser;

	/**
	 * Manage interactive usage (terminal vs pipeline).
	 */
	private final boolean interactive;

	/**
	 * Indicate if we are using system In and Out
	 */
	private final boolean system;

	/**
	 * A callback to invoke upon CTRL+C, if registered.
	 */
	private Runnable interruptHandler;

	/**
	 * SQLcl buffer refilled with the lines of each command read.
	 */
	private IBuffer sqlclBuffer;

	/**
	 * ScriptRunnerContext used for output and the SQL*Plus buffer.
	 */
	private ScriptRunnerContext scriptRunnerContext;

	private SqlclNonBlockingInputStream nonSystemInput;


	private static final String PATTERN_WITH_NUMBERS = "%5P %N%* ";  // With line numbers
	private static final String PATTERN_WITHOUT_NUMBERS = "%5P ";
	private boolean lineNumbersEnabled = true;
	private boolean autosuggestionEnabled = false;
	private org.jline.widget.AutopairWidgets autopairWidgets;
	private org.jline.widget.AutosuggestionWidgets autosuggestionWidgets;
	private boolean mouseTrackingEnabled = false;
	private final Map<String, KeyMap<Binding>> baselineKeyMaps = new HashMap<>();
	private static final java.util.Set<String> NON_BINDABLE_WIDGETS = java.util.Set.of(
			"accept-and-hold",
			"accept-and-infer-next-history",
			"do-lowercase-version",
			"cl-collect-garbage",
			"beginning-of-history",
			"end-of-history",
			"begin-paste",
			"callback-init",
			"character-search",
			"character-search-backward",
			"cl-null-widget",
			"edit-and-execute-command",
			"end-paste",
			"history-incremental-search-forward",
			"infer-next-history",
			"mouse",
			"put-replace-selection",
			"reverse-menu-complete",
			"self-insert-unmeta",
			"terminal-focus-in",
			"terminal-focus-out",
			"undefined-key",
			"vi-digit-or-beginning-of-line",
			"vi-fetch-history",
			"vi-history-search-backward",
			"vi-history-search-forward",
			"vi-insert-comment",
			"vi-oper-swap-case",
			"vi-repeat-change",
			"vi-repeat-search",
			"vi-replace",
			"vi-rev-repeat-search",
			"vi-substitute"
	);
	// JLine-only diagnostic toggle.
	private static final String JLINE_DEBUG_PROPERTY = "sqlcl.jline.debug";

	/**
	 * Builds and returns an instance of SqlclConsole.
	 */
	public static class SqlclConsoleBuilder implements ConsoleService.Builder {

		private String name = "Default";
		private InputStream input;
		private OutputStream output;
	  	private ScriptRunnerContext scriptRunnerContext;
	  	private IBuffer sqlclBuffer;

		@Override
		public SqlclConsoleBuilder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public SqlclConsoleBuilder streams(InputStream input, OutputStream output) {
			this.input = input;
			this.output = output;
			return this;
		}

		@Override
		public Builder scriptRunnerContext(ScriptRunnerContext scriptRunnerContext) {
			this.scriptRunnerContext = scriptRunnerContext;
			return this;
		}

		@Override
		public Builder sqlclBuffer(IBuffer sqlclBuffer) {
			this.sqlclBuffer = sqlclBuffer;
			return this;
		}

		@Override
		public SqlclConsole build() {
			return new SqlclConsole(name, input, output,scriptRunnerContext, sqlclBuffer);
		}

	}

	private class TerminalChars {

		String type;
		boolean canPauseResume;

		TerminalChars(String type, boolean canPauseResume) {
			this.type = type;
			this.canPauseResume = canPauseResume;
		}

	}

	/**
	 * Constructor.
	 *
	 * @param name
	 * @param input
	 * @param output
	 * @param scriptRunnerContext
	 * @param sqlclBuffer
	 */
	private SqlclConsole(String name, InputStream input, OutputStream output, ScriptRunnerContext scriptRunnerContext, IBuffer sqlclBuffer) {

		try {

			// save parameters
			this.scriptRunnerContext = scriptRunnerContext;
			this.sqlclBuffer = sqlclBuffer;
			// Check if running in daemon mode - daemon handles its own I/O, don't consume system streams
			// Note: DAEMON property is set to Boolean.TRUE, not String "true", so use direct comparison
			boolean isDaemonMode = scriptRunnerContext != null && Boolean.TRUE.equals(scriptRunnerContext.getProperty("DAEMON"));

			// - system is set when in and out are null
			// - interactive is set when in is interactive
			//   - N.B. this test can generate false negative when in is redirected but does not contain data
			// Test is when I/O streams are set (by a calling application).
			system = (input == null) && (output == null);

			// Interactive unless in daemon mode, and either force.interactive is set or nothing is
			// waiting on System.in. Stdin redirected from an empty source therefore also counts as
			// interactive.
			this.interactive = !isDaemonMode && (Boolean.parseBoolean(System.getProperty("force.interactive")) || System.in.available() == 0);
			this.parser = new SqlclParser();
			this.highlighter = new SqlclHighlighter();
			this.history = new SqlclHistory();

			// Compose TerminalBuilder with or without streams
			if (system && !isDaemonMode) {

				// Determine the terminal type and whether it can be paused.
				TerminalChars terminalChars = getTerminalChars();

				// Pause Terminal when no interaction required
				boolean createPaused = (!interactive && terminalChars.canPauseResume);

				// Explicitly set char encoding
				boolean isStdoutRedirected = System.console() == null;
				// With no console, output is sent through System.out via ForcedSysOut and JNI is
				// allowed. Otherwise native signal handling is turned off.
				if (isStdoutRedirected){
					terminal = TerminalBuilder.builder()
							.encoding(StandardCharsets.UTF_8)
							.type(terminalChars.type)
							.system(true)
							.dumb(false)
							.exec(true)
							.jni(true)
							.paused(createPaused)
							.systemOutput(TerminalBuilder.SystemOutput.ForcedSysOut)
							.build();
				} else 	{
					terminal = TerminalBuilder.builder()
							.encoding(StandardCharsets.UTF_8)
							.type(terminalChars.type)
							.system(true)
							.dumb(false)
							.exec(true)
							.paused(createPaused)
							.nativeSignals(false)
							.build();
				}

				// Set System.out to write directly to the terminal output stream
				// - don't use terminal.writer, the PrintWriter wraps the ConsoleWriter
				try {
					PrintStream terminalOut = new PrintStream(
						new BufferedOutputStream(terminal.output()), 
						true, 
						StandardCharsets.UTF_8.name()
					);
					// Replaces the global System.out, so later writes anywhere in the JVM go to
					// this terminal's output, buffered and auto-flushed.
					System.setOut(terminalOut);
					
					if (scriptRunnerContext != null) {
						java.io.OutputStream terminalOutputStream = terminal.output();
						java.io.BufferedOutputStream bufferedTerminalOutput = new java.io.BufferedOutputStream(terminalOutputStream);
						scriptRunnerContext.setOutputStreamWrapper(bufferedTerminalOutput);
					}
				} catch (Exception e) {
					throw new RuntimeException("Failed to configure terminal output: " + e.getMessage(), e);
				}

			} else {
				if (isDaemonMode) {
					// Daemon mode: create a DumbTerminal on the system streams
					try {
						terminal = new DumbTerminal(name, "dumb", System.in, System.out, StandardCharsets.UTF_8);
						// DumbTerminal constructor doesn't accept a size, so set it explicitly.
						terminal.setSize(new Size(200, 24));
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
					
					// Configure script runner output stream wrapper for daemon mode
					configureScriptRunnerOutput("daemon-terminal");
				}
				// DumbTerminal cannot support signals
				else {
					try {
						// Wrap the supplied input in a NonBlocking InputStream, notice that the
						// NonBlocking behaviour buffers one character after a peek.
						nonSystemInput = new SqlclNonBlockingInputStream(input);
						// Caller-supplied input is wrapped so that JLine can peek at it and read
						// it with a timeout.
						terminal = new DumbTerminal(name, "dumb", nonSystemInput, output, StandardCharsets.UTF_8);
						// Explicitly set terminal size for DumbTerminal
						terminal.setSize(new org.jline.terminal.Size(200, 24));
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
					
					// Configure script runner output stream wrapper for test mode
					configureScriptRunnerOutput("test-terminal");
				}
			}

			// Invoke the registered interrupt handler on CTRL-C.
			terminal.handle(Terminal.Signal.INT, signal -> {
				if (interruptHandler != null) {
					interruptHandler.run();
				}
			});

			// Line Reader.
			reader = (LineReaderImpl) LineReaderBuilder.builder()
					.terminal(terminal)
					.appName(name)
					.parser(parser)
					.highlighter(highlighter)
					.history(history)
					.completionMatcher(new SqlclCompletionMatcher())
					.option(LineReader.Option.CASE_INSENSITIVE, true)
					.option(LineReader.Option.HISTORY_INCREMENTAL, true)
					.option(LineReader.Option.HISTORY_IGNORE_SPACE, false)
					.option(LineReader.Option.HISTORY_IGNORE_DUPS, true)
					.option(LineReader.Option.DISABLE_EVENT_EXPANSION, true)
					.option(LineReader.Option.DISABLE_HIGHLIGHTER, false)
					.option(LineReader.Option.MOUSE, false)
					.variable(LineReader.SECONDARY_PROMPT_PATTERN, PATTERN_WITH_NUMBERS)
					.variable(LineReader.LINE_OFFSET, 1)
					.variable(LineReader.FEATURES_MAX_BUFFER_SIZE, "5000")
					.variable(LineReader.HISTORY_FILE, System.getProperty("console.history.file"))
					.variable(LineReader.LIST_MAX, 0)
					// Set listener for ConsoleTracer
					.variable("ConsoleTracer", (Consumer<String>) this::trace)
					.build();

			// Default Edit Mode.
			doSetDefaultEditMode(Editor.VI);

			// Extended widgets.
			widgets = new SqlclWidgets(this, reader);

			// Complete dependencies
			parser.jLineBuffer(reader.getBuffer()).widgets(widgets).scriptRunnerContext(scriptRunnerContext);
			history.highlighter(highlighter).reader(reader).scriptRunnerContext(scriptRunnerContext);
			highlighter.reader(reader);

			if (system && this.interactive()) {
			    this.highlighter.setEnabled(true);
			} else {
			    this.highlighter.setEnabled(false);
			}
			// Completers.
			SqlclAggregateCompleter completer = new SqlclAggregateCompleter(scriptRunnerContext);
			reader.setCompleter(completer);

			// Status Bar.
			statusBar = new SqlclStatusBar(this, reader, scriptRunnerContext);

			// Features (interactive only): autopair + autosuggestion widgets.
			if (system && this.interactive()) {
				setupAutopair();
				setupAutosuggestion();
			}
			// Baselines are taken after the autopair bindings but before any saved keymap is
			// applied, so a reset keeps autopair and drops the user's saved bindings.
			captureBaselineKeyMaps();
			try {
				KeymapStore.Model persisted = KeymapStore.load(KeymapStore.defaultPath());
				if (persisted != null) {
					KeymapStore.apply(persisted, this, KeymapStore.ApplyMode.OVERWRITE, true);
				}
			} catch (Exception ignore) {
				Log.trace(ignore);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Configure script runner context to use the terminal's output stream.
	 * The stream is wrapped in a BufferedOutputStream.
	 * 
	 * @param terminalType Description of the terminal type for error messages
	 */
	private void configureScriptRunnerOutput(String terminalType) {
		try {
			if (scriptRunnerContext != null) {
				java.io.OutputStream terminalOutputStream = terminal.output();
				java.io.BufferedOutputStream bufferedTerminalOutput = new java.io.BufferedOutputStream(terminalOutputStream);
				scriptRunnerContext.setOutputStreamWrapper(bufferedTerminalOutput);
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to configure " + terminalType + " output: " + e.getMessage(), e);
		}
	}

	//---------------------------------------------------------------------
	// Service Methods
	//---------------------------------------------------------------------
	LineReaderImpl getLineReader() {
		return this.reader;
	}
	
	/**
	 * Enables or disables line numbers in secondary prompts (buffer line numbers).
	 * @param enabled true to show line numbers, false to hide them
	 */
	@Override
	public void setLineNumbers(boolean enabled) {
		lineNumbersEnabled = enabled;
		String pattern = enabled ? PATTERN_WITH_NUMBERS : PATTERN_WITHOUT_NUMBERS;
		reader.setVariable(LineReader.SECONDARY_PROMPT_PATTERN, pattern);
	}
	
	/**
	 * Gets the current state of line numbers display.
	 * @return true if line numbers are enabled, false otherwise
	 */
	@Override
	public boolean getLineNumbers() {
		return lineNumbersEnabled;
	}

	/**
	 * Enables or disables mouse support in the line reader.
	 *
	 * @param enabled true to enable mouse support, false to disable it
	 * @return true if the operation succeeded, false otherwise
	 */
	public boolean setMouseSupport(boolean enabled) {
		// Returns false if the reader or terminal is missing, including after close() has cleared
		// the terminal.
		if (reader == null || terminal == null) {
			return false;
		}
		if (enabled) {
			// Mouse support needs an interactive, non-dumb system terminal
			if (!canUseMouseSupport()) {
				reader.unsetOpt(LineReader.Option.MOUSE);
				return false;
			}

			// Try to enable mouse support
			if (enableMouseSupport()) {
				reader.setOpt(LineReader.Option.MOUSE);
				return true;
			}
			reader.unsetOpt(LineReader.Option.MOUSE);
			return false;
		} else {
			reader.unsetOpt(LineReader.Option.MOUSE);
			try {
				terminal.trackMouse(Terminal.MouseTracking.Off);
			} catch (Exception ignore) {
				// Ignore terminal tracking cleanup errors.
			}
			mouseTrackingEnabled = false;
			return true;
		}
	}

	/**
	 * Returns false when dev.flag, dev or force.interactive is set.
	 */
	private boolean isInteractiveEnv() {
		// The name suggests otherwise, but force.interactive makes this method return false, as
		// dev.flag and dev do.
		boolean forcedNonInteractive =
				Boolean.parseBoolean(System.getProperty("dev.flag"))
				|| Boolean.parseBoolean(System.getProperty("dev"))
				|| Boolean.parseBoolean(System.getProperty("force.interactive"));
		return !forcedNonInteractive;
	}

	/**
	 * Closes the console and releases terminal and input stream resources.
	 */
	@Override
	public void close() throws IOException {
		// Cleanup continues past the first failure. The first IOException is thrown and any later
		// one is attached to it as suppressed.
		IOException failure = null;

		if (terminal != null) {
			try {
				if (mouseTrackingEnabled) {
					try {
						terminal.trackMouse(Terminal.MouseTracking.Off);
					} catch (Exception ignore) {
						// Ignore terminal tracking cleanup errors.
					}
					mouseTrackingEnabled = false;
				}
				terminal.close();
			} catch (IOException ex) {
				failure = ex;
			} finally {
				// The terminal is set to null even when close fails, so a second close() does
				// nothing for it.
				terminal = null;
			}
		}
		if (nonSystemInput != null) {
			try {
				nonSystemInput.close();
			} catch (IOException ex) {
				if (failure == null) {
					failure = ex;
				} else {
					failure.addSuppressed(ex);
				}
			} finally {
				nonSystemInput = null;
			}
		}

		if (failure != null) {
			throw failure;
		}
	}

	private static class SqlclNonBlockingInputStream extends NonBlockingInputStream {

		private final InputStream input;
		private final boolean scriptedInput;
		private volatile boolean closed;
		private boolean hasBufferedByte;
		private int bufferedByte;

		SqlclNonBlockingInputStream(InputStream input) {
			this.input = input;
			// standard input handed here is redirected (a file or a pipe, not the terminal): finite too,
			// and only a read sees its end (available() stays 0 there)
			this.scriptedInput = input instanceof ByteArrayInputStream || input == System.in;
		}

		@Override
		public synchronized int available() throws IOException {
			if (closed) {
				return 0;
			}
			// Counts the byte held back by a peek, so a caller can see one byte available even
			// after the wrapped stream is drained.
			return (hasBufferedByte ? 1 : 0) + input.available();
		}

		@Override
		public synchronized int read(long timeout, boolean isPeek) throws IOException {
			if (closed) {
				return EOF;
			}
			if (hasBufferedByte) {
				int value = bufferedByte;
				if (!isPeek) {
					hasBufferedByte = false;
				}
				return value;
			}
			// A timeout of zero or less skips the wait and goes straight to a blocking read on the
			// wrapped stream.
			if (timeout > 0 && !waitForInput(timeout)) {
				return READ_EXPIRED;
			}
			// A peeked byte is kept so that the next read returns it again; only a non-peek read
			// consumes it. EOF (-1) is cached the same way.
			int value = input.read();
			if (isPeek) {
				bufferedByte = value;
				hasBufferedByte = true;
			}
			return value;
		}

		private boolean waitForInput(long timeout) throws IOException {
			long deadline = deadline(timeout);
			while (!closed && input.available() == 0) {
				// Byte-array input can never grow, so with nothing available this reports ready at
				// once and the following read returns EOF instead of polling until the deadline.
				if (scriptedInput) {
					// Replay inputs are finite; waiting forever for future bytes can deadlock readCommand.
					return true;
				}
				long remaining = deadline - System.nanoTime();
				if (remaining <= 0) {
					return false;
				}
				try {
					// Poll in slices of 1 to 10 ms, never beyond the remaining time. Example: with
					// 25 ms left the sleep is 10 ms; with 0.5 ms left it is 1 ms.
					Thread.sleep(Math.min(10L, Math.max(1L, remaining / 1_000_000L)));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException(e.getMessage());
				}
			}
			return !closed;
		}

		private long deadline(long timeout) {
			// Timeouts of Long.MAX_VALUE / 1,000,000 milliseconds or more would overflow once
			// converted to nanoseconds, so they are treated as an unbounded wait.
			if (timeout >= Long.MAX_VALUE / 1_000_000L) {
				return Long.MAX_VALUE;
			}
			return System.nanoTime() + timeout * 1_000_000L;
		}

		/**
		 * Marks the stream closed without closing the wrapped input, so any later read returns EOF
		 * and available() returns 0.
		 */
		public void shutdown() {
			closed = true;
		}

		@Override
		public void close() throws IOException {
			closed = true;
			input.close();
		}
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand() {
		return readCommand(() -> reader.readLine());
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand(Character mask) {
		return withAutopairDisabled(() -> readCommand(() -> reader.readLine(mask)));
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand(String prompt) {
		return readCommand(() -> reader.readLine(prompt));
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand(String prompt, Character mask) {
		return withAutopairDisabled(() -> readCommand(() -> reader.readLine(prompt, mask)));
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand(String prompt, String buffer) {
		// the text is given to the first line read only: a statement ended by a blank line reads again
		String[] text = { buffer };
		return readCommand(() -> {
			String first = text[0];
			text[0] = null;
			return reader.readLine(prompt, null, first);
		});
	}

	/**
	 * Reads the next command from the console.
	 *
	 * Returns null when EOF is reached.
	 */
	@Override
	public Command readCommand(String prompt, Character mask, String buffer) {
		return withAutopairDisabled(() -> readCommand(() -> reader.readLine(prompt, mask, buffer)));
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput() {
		return withAutopairDisabled(() -> readInput(() -> reader.readLine()));
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput(Character mask) {
		return withAutopairDisabled(() -> readInput(() -> reader.readLine(mask)));
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput(String prompt) {
		return withAutopairDisabled(() -> readInput(() -> {
			if (this.interactive()) {
				return reader.readLine(prompt);
			} else {
				return reader.readLine();
			}
		}));
	}

	@Override
	public String readSingleLine(String prompt) {
		return withAutopairDisabled(() -> {
			boolean lineContinuation = parser.isLineContinuationEnabled();
			parser.setLineContinuationEnabled(false);
			try {
				return readInput(() -> {
					if (this.interactive()) {
						return reader.readLine(prompt);
					}
					return reader.readLine();
				});
			} finally {
				parser.setLineContinuationEnabled(lineContinuation);
			}
		});
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput(String prompt, Character mask) {
		return withAutopairDisabled(() -> readInput(() -> {
			if (this.interactive()) {
				return reader.readLine(prompt, mask);
			} else {
				return (mask == null) ? reader.readLine() : reader.readLine(mask);
			}
		}));
	}

	@Override
	public String readSingleLine(String prompt, Character mask) {
		return withAutopairDisabled(() -> {
			boolean lineContinuation = parser.isLineContinuationEnabled();
			// Line continuation is switched off only for this read, so one Enter always returns
			// one line; the finally block restores the caller's setting even when the read throws.
			parser.setLineContinuationEnabled(false);
			try {
				return readInput(() -> {
					if (this.interactive()) {
						return reader.readLine(prompt, mask);
					}
					return (mask == null) ? reader.readLine() : reader.readLine(mask);
				});
			} finally {
				parser.setLineContinuationEnabled(lineContinuation);
			}
		});
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput(String prompt, String buffer) {
		return withAutopairDisabled(() -> readInput(() -> {
			if (this.interactive()) {
				return reader.readLine(prompt, null, buffer);
			} else {
				return reader.readLine();
			}
		}));
	}

	/**
	 * Reads the next input line from the console.
	 * No processing is applied to the input received.
	 *
	 * Notes:
	 *
	 * - History is not updated
	 * - When input is not interactive the prompt is not printed.
	 */
	@Override
	public String readInput(String prompt, Character mask, String buffer) {
		return withAutopairDisabled(() -> readInput(() -> {
			if (this.interactive()) {
				return reader.readLine(prompt, mask, buffer);
			} else {
				return (mask == null) ? reader.readLine() : reader.readLine(mask);
			}
		}));
	}

	/**
	 * Returns true if console is interactive.
	 *
	 * System In is checked for available data, although this test is not
	 * fool proof, since in can be redirected but have no data
	 */
	@Override
	public boolean interactive() {
		return this.interactive;
	}


	/**
	 * Reads piped system input as a string.
	 * @return Piped system input (null when console is interactive)
	 */
	@Override
	public String readPiped() {

		// Check if console is non-interactive.
		if (this.interactive()) {
			return null;
		}

		// Read piped data.
		final StringBuilder sb = new StringBuilder();
		try {
			sb.append(new String(System.in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException ex) {
			Log.warn("error reading piped input", ex);
		}

		// Return piped data.
		return sb.toString();
	}

	//---------------------------------------------------------------------
	// History Service
	//---------------------------------------------------------------------

	/**
	 * Returns the history service.
	 */
	@Override
	public SqlclHistory getHistoryService() {
		return this.history;
	}

	//---------------------------------------------------------------------
	// Highlighter Service
	//---------------------------------------------------------------------

	/**
	 * Returns the syntax highlighter service.
	 */
	@Override
	public SqlclHighlighter getHighlighterService() {
		return this.highlighter;
	}

	//---------------------------------------------------------------------
	// Status Bar Service
	//---------------------------------------------------------------------

	/**
	 * Returns the status bar service.
	 */
	@Override
	public SqlclStatusBar getStatusBarService() {
		return this.statusBar;
	}

	@Override
	public void setInterruptHandler(Runnable handler) {
    		this.interruptHandler = handler;
	}

	//---------------------------------------------------------------------
	// Status Bar Methods
	//---------------------------------------------------------------------

	@Override
	public void registerStatusBarComponent(StatusBarComponent component) {
		this.statusBar.register(component);
	}

	//---------------------------------------------------------------------
	// Clear Screen Methods
	//---------------------------------------------------------------------

	/**
	 * Clears the screen.
	 **/
	@Override
	public boolean clearScreen() {
		return this.clearScreen(getDefaultClearScreenPosition());
	}

	/**
	 * Clears the screen and positions the cursor.
	 * @param position The cursor position after clearing the screen.
	 **/
	@Override
	public boolean clearScreen(ClearScreenPosition position) {

		// Clear the screen.
		if (terminal.puts(InfoCmp.Capability.clear_screen)) {

			// Work around JLINE ConEMU bug
			if ("windows-conemu".equals(terminal.getType()) && !Boolean.getBoolean("org.jline.terminal.conemu.disable-activate")) {
				// Extra cursor positioning is sent on ConEmu after a clear unless the
				// org.jline.terminal.conemu.disable-activate property is set.
				terminal.writer().write("\033[9999E");
			}

			if (position != null) {
				switch (position) {
					// Every position currently falls through to this branch, so the position
					// argument has no effect on the cursor.
					default:
						break;
				}
			}
		}

		// Simulate native terminals.
		else {
			// Without a clear_screen capability, only a carriage return and a newline are written.
			terminal.puts(InfoCmp.Capability.carriage_return);
			terminal.writer().write("\n");
		}

		// Refresh line and status bar.
		reader.redrawLine();
		statusBar.onClearScreen();
		return true;
	}

	/**
	 * Pauses or resumes the terminal.
	 */
	@Override
	public void pause(boolean pause) {
		if (pause) {
			terminal.pause();
		} else {
			terminal.resume();
		}
	}

	/**
	 * Returns true if the terminal can be paused.
	 */
	@Override
	public boolean canPause() {
		return terminal.canPauseResume();
	}

	/**
	 * Returns the terminal width.
	 **/
	@Override
	public int getWidth() {
		return terminal.getWidth();
	}

	/**
	 * Returns the terminal height.
	 **/
	@Override
	public int getHeight() {
		return terminal.getHeight();
	}

	//---------------------------------------------------------------------
	// Configuration Methods
	//---------------------------------------------------------------------

    /**
     * Gets the default edit mode.
     **/
    @Override
	public Editor getDefaultEditor() {

        String mainKeyMap = LineReader.EMACS;
        KeyMap<Binding> keyMap = reader.getKeyMaps().get(LineReader.MAIN);
        if (keyMap != null) {
            for (String name: reader.getKeyMaps().keySet()) {
                // MAIN aliases another keymap by reference, so the editor is found by identity.
                // Anything other than the emacs map reports VI.
                if (!name.equals(LineReader.MAIN) && keyMap == reader.getKeyMaps().get(name)) {
                    mainKeyMap = name;
                }
            }
        }
        return mainKeyMap.equals(LineReader.EMACS) ? Editor.EMACS : Editor.VI;
	}

    /**
     * Sets the default edit mode.
     **/
    @Override
	public void setDefaultEditor(Editor newValue) {
		doSetDefaultEditMode(newValue);
	}

    /**
     * Gets the default clear screen position.
     **/
    @Override
	public ClearScreenPosition getDefaultClearScreenPosition() {

        String positionRep = ReaderUtils.getString(reader, CLEAR_SCREEN_POSITION, null);
        if ((positionRep == null) || positionRep.equals("")) {
            return null;
        } else try {
            // An empty, missing or unknown setting all give null, meaning no default position.
            return ClearScreenPosition.valueOf(ClearScreenPosition.class, positionRep);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Sets the default clear screen position.
     **/
    @Override
	public void setDefaultClearScreenPosition(ClearScreenPosition newValue) {
        reader.setVariable(CLEAR_SCREEN_POSITION, newValue == null ? "" : newValue.toString());
	}

	/**
	 * Gets a map of key binding help (key sequence -> text) for the specified key map.
	 * The help text describes the widget bound to the specified key sequence.
	 * @param keyMapType The key map type for which help is returned.
	 */
	@Override
	public SortedMap<String, String> getKeyMapHelp(KeyMapType keyMapType) {

		// Map the key map type to the JLine key map name.
		String jLineMapName;
		switch (keyMapType) {
			case VI_COMMAND:
				jLineMapName = LineReader.VICMD;
				break;
			case VI_INSERT:
				jLineMapName = LineReader.VIINS;
				break;
			case VISUAL:
				jLineMapName = LineReader.VISUAL;
				break;
			default:
				jLineMapName = LineReader.EMACS;
				break;
		}

		// Describe the key map.
		final KeyMapSupplier keyMapSupplier = createKeyMapSupplier();
		final SortedMap<String, String> keyMapHelp = new TreeMap<>();
		keyMapSupplier.supply(jLineMapName, entry -> {
			final String key = formatKeySequence(entry.getRawKeySeq());
			if ((key == null) || key.isEmpty()) {
				return;
			}
			keyMapHelp.put(key, entry.getDoc());
		});
		return keyMapHelp;
	}

	/**
	 * Gets a map of widget identifiers and related help text for all bindable widgets.
	 *
	 * Widgets whose help text is a missing-resource marker get a description
	 * derived from the widget name.
	 */
	@Override
	public SortedMap<String, String> getWidgetHelp() {

		// Describe the widgets.
		final SortedMap<String, String> widgetHelp = new TreeMap<>();
		for (String widgetName : reader.getWidgets().keySet()) {

			if (!isBindableWidget(widgetName)) {
				continue;
			}

			// Get widget help text and fall back to stable derived text when missing.
			String doc = KeyMapHelp.getString(widgetName);
			// Help text wrapped in '!' on both sides, such as "!name!", is treated as a
			// missing-resource marker and replaced with text derived from the widget name.
			if ((doc != null) && (doc.length() >= 2) && (doc.charAt(0) == '!') && (doc.charAt(doc.length() - 1) == '!')) {
				doc = deriveDefaultDoc(widgetName);
			}
			widgetHelp.put(widgetName, doc);
		}

		return widgetHelp;
	}

	/**
	 * Returns true when the given widget id exists in the active JLine widget registry.
	 */
	@Override
	public boolean hasWidget(String widgetId) {
		return (widgetId != null) && reader.getWidgets().containsKey(widgetId);
	}

	/**
	 * Converts a key sequence into a consistent format (and set of special keys).
	 * @param keySequence The key sequence.
	 */
	@Override
	public String normalizeKeySequence(String keySequence) {
		if (keySequence == null) {
			return null;
		}

		// Normalize keystring.
		if (keySequence.isEmpty()) {
			return null;
		}

		// Normalize caret notation (^A..^_, ^?).
		final String ctrl = parseCaretControlNotation(keySequence);
		if (ctrl != null) {
			return ctrl;
		}

		try {
			return KeyMap.translate(keySequence);
		} catch (Exception ex) {
			return keySequence;
		}
	}

	private String parseCaretControlNotation(String sequence) {
		if ((sequence == null) || (sequence.length() != 2) || (sequence.charAt(0) != '^')) {
			return null;
		}
		final char ch = Character.toUpperCase(sequence.charAt(1));
		if (ch == '?') {
			// "^?" maps to DEL (127). "^@" through "^_" map to codes 0 through 31; for example
			// "^A" gives 1 and "^a" is upper-cased first, so it also gives 1.
			return String.valueOf((char) 127);
		}
		if ((ch < '@') || (ch > '_')) {
			return null;
		}
		return String.valueOf((char) (ch - '@'));
	}

	/**
	 * Converts a key sequence to a compact display string that follows JLine's raw keySeq style
	 * (for example: \\C-c, \\eOP, \\R).
	 * @param keySequence The key sequence.
	 */
	@Override
	public String formatKeySequence(String keySequence) {
		if (keySequence == null) {
			return null;
		}
		try {
			return sanitizeDisplayedKey(KeyMap.display(keySequence));
		} catch (Exception ex) {
			try {
				return sanitizeDisplayedKey(KeyMap.display(keySequence));
			} catch (Exception ignore) {
				return keySequence;
			}
		}
	}

	private static String sanitizeDisplayedKey(String displayedKey) {
		if (displayedKey == null) {
			return null;
		}
		String sanitized = displayedKey;
		// Repeatedly strips one pair of matching outer quotes, then removes display escapes.
		// Example: "\"\\C-c\"" becomes \C-c.
		while ((sanitized.length() >= 2)
				&& ((sanitized.charAt(0) == '"' && sanitized.charAt(sanitized.length() - 1) == '"')
				|| (sanitized.charAt(0) == '\'' && sanitized.charAt(sanitized.length() - 1) == '\''))) {
			sanitized = sanitized.substring(1, sanitized.length() - 1);
		}
		return sanitized
				.replace("\\\"", "\"")
				.replace("\\\\", "\\")
				.replace("\\^", "^")
				.replace("\\[", "[")
				.replace("\\]", "]");
	}

	/**
	 * Reads one raw key sequence from the active terminal.
	 * Returns null when the console is not interactive, no input is available, or the read fails.
	 */
	@Override
	public String detectKeySequence() {
		if (!this.interactive()) {
			return null;
		}
		Attributes previous = terminal.enterRawMode();
		BindingReader bindingReader = new BindingReader(terminal.reader());
		StringBuilder sequence = new StringBuilder();
		try {
			int ch;
			do {
				ch = bindingReader.readCharacter();
				if (ch < 0) {
					// End of input before any key returns null; otherwise whatever has been
					// collected is returned.
					return (sequence.length() == 0) ? null : sequence.toString();
				}
			} while ((ch == '\n' || ch == '\r') && sequence.length() == 0);
			sequence.append((char) ch);
			for (;;) {
				// The bytes of one multi-byte key arrive close together, so the sequence ends once
				// no byte follows within 120 ms.
				int next = terminal.reader().read(120L);
				if (next == NonBlockingReader.READ_EXPIRED || next < 0) {
					break;
				}
				sequence.append((char) next);
			}
			return sequence.toString();
		}
		catch (Exception ex) {
			return null;
		}
		finally {
			// Raw mode is always undone, including when a read fails.
			terminal.setAttributes(previous);
		}
	}

	/**
	 * Returns the widget currently bound to the supplied key sequence.
	 * Returns null when the widget was set using a macro, was unset, or cannot be determined.
	 **/
	@Override
	public String getBoundWidget(KeyMapType keyMapType, String keySequence) {
		final KeyMap<Binding> keyMap = getKeyMap(keyMapType);
		final String normalized = normalizeKeySequence(keySequence);
		if ((keyMap == null) || (normalized == null)) {
			return null;
		}
		final Binding binding = keyMap.getBound(normalized);
		return (binding instanceof Reference) ? ((Reference) binding).name() : null;
	}

	/**
	 * Binds (or rebinds) a key sequence.
	 * Fails and returns false when an invalid sequence or widget is supplied.
	 */
	@Override
	public boolean bindKey(KeyMapType keyMapType, String keySequence, String widgetId) {

		// Get the key map.
		final KeyMap<Binding> keyMap = getKeyMap(keyMapType);
		final String normalized = normalizeKeySequence(keySequence);
		if ((keyMap == null) || (normalized == null) || (widgetId == null) || widgetId.trim().isEmpty()) {
			return false;
		}
		if (!isBindableWidget(widgetId)) {
			return false;
		}

		// Bind the widget to the key sequence.
		keyMap.bind(new Reference(widgetId), normalized);
		return true;
	}

	/**
	 * Unbinds a key sequence and returns the previous widget name.
	 * The return value may be null when the key was bound to a macro, was unbound, or the key map is invalid.
	 */
	@Override
	public String unbindKey(KeyMapType keyMapType, String keySequence) {

		// Get the key map.
		final KeyMap<Binding> keyMap = getKeyMap(keyMapType);
		final String normalized = normalizeKeySequence(keySequence);
		if ((keyMap == null) || (normalized == null)) {
			return null;
		}

		// Return the previous binding.
		final String bound = getBoundWidget(keyMapType, normalized);
		keyMap.unbind(normalized);
		return bound;
	}

	/**
	 * Returns the effective key bindings used by JLine for the keymap.
	 * Keys are formatted key sequences and values are widget names.
	 * Macros or unsupported bindings are omitted.
	 */
	@Override
	public SortedMap<String, String> getKeyBindings(KeyMapType keyMapType) {
		final KeyMap<Binding> keyMap = getKeyMap(keyMapType);
		final SortedMap<String, String> bindings = new TreeMap<>();
		if (keyMap == null) {
			return bindings;
		}
		for (Map.Entry<String, Binding> entry : keyMap.getBoundKeys().entrySet()) {
			final Binding binding = entry.getValue();
			if (binding instanceof Reference) {
				bindings.put(formatKeySequence(entry.getKey()), ((Reference) binding).name());
			}
		}
		return bindings;
	}

	/**
	 * Restores a keymap to defaults.
	 */
	@Override
	public void resetKeyMap(KeyMapType keyMapType) {
		final String mapName = keyMapName(keyMapType);
		final KeyMap<Binding> baseline = baselineKeyMaps.get(mapName);
		if (baseline == null) {
			return;
		}
		final KeyMap<Binding> old = reader.getKeyMaps().get(mapName);
		final KeyMap<Binding> restored = cloneKeyMap(baseline);
		reader.getKeyMaps().put(mapName, restored);
	
		// Restore 'main' binding if it points to the replaced map.
		if (reader.getKeyMaps().get(LineReader.MAIN) == old) {
			reader.getKeyMaps().put(LineReader.MAIN, restored);
		}
	}

	/**
	 * Restores all keymaps to defaults.
	 */
	@Override
	public void resetAllKeyMaps() {
		final Editor editor = getDefaultEditor();
		restoreKeyMap(LineReader.EMACS);
		restoreKeyMap(LineReader.VICMD);
		restoreKeyMap(LineReader.VIINS);
		restoreKeyMap(LineReader.VISUAL);
		// MAIN is set last as an alias of the restored emacs or vi map for the current editor, so
		// later edits to that map show through MAIN.
		doSetDefaultEditMode(editor);
	}

    /**
     * Gets the bell response style.
     **/
    @Override
	public BellStyle getBellStyle() {
        BellStyle bellStyle = null;
        switch (ReaderUtils.getString(reader, LineReader.BELL_STYLE, "off").toLowerCase()) {
            case "none":
            case "off":
                bellStyle = BellStyle.OFF;
                break;
            case "audible":
                bellStyle = BellStyle.AUDIBLE;
                break;
            case "visible":
                bellStyle = BellStyle.VISIBLE;
                break;
            case "on":
                bellStyle = ReaderUtils.getBoolean(reader, LineReader.PREFER_VISIBLE_BELL, false) ? BellStyle.VISIBLE : BellStyle.AUDIBLE;
                break;
        }
        return bellStyle;
    }

    /**
     * Sets the bell response style.
     **/
    @Override
	public void setBellStyle(BellStyle newValue) {
        String bellStyleRep;
        switch (newValue) {
            case AUDIBLE:
                bellStyleRep = "audible";
                break;
            case VISIBLE:
                bellStyleRep = "visible";
                break;
            default:
                bellStyleRep = "none";
                break;
        }
        reader.setVariable(LineReader.BELL_STYLE, bellStyleRep);
	}

    /**
     * Checks if the disableEventExpansion option is enabled.
     **/
    @Override
	public boolean isEventExpansionDisabled() {
        return reader.isSet(LineReader.Option.DISABLE_EVENT_EXPANSION);
	}

    /**
     * Sets whether event expansion is disabled.
     **/
    @Override
	public void setEventExpansionDisabled(boolean newValue) {
        if (newValue) {
            reader.setOpt(LineReader.Option.DISABLE_EVENT_EXPANSION);
        } else {
            reader.unsetOpt(LineReader.Option.DISABLE_EVENT_EXPANSION);
        }
	}

    /**
     * Creates a KeyMap supplier which describes the currently configured keymaps.
     **/
    public KeyMapSupplier createKeyMapSupplier() {
		return new KeyMapSupplier(reader);
	}

	private boolean isBindableWidget(String widgetId) {
		if ((widgetId == null) || widgetId.isEmpty()) {
			return false;
		}
		// Names starting with "_" or "key_" are treated as internal, so they cannot be bound or
		// listed.
		if (widgetId.startsWith("_") || widgetId.startsWith("key_")) {
			return false;
		}
		if (!reader.getWidgets().containsKey(widgetId)) {
			return false;
		}
		return !NON_BINDABLE_WIDGETS.contains(widgetId);
	}

	private void captureBaselineKeyMaps() {
		baselineKeyMaps.put(LineReader.EMACS, cloneKeyMap(reader.getKeyMaps().get(LineReader.EMACS)));
		baselineKeyMaps.put(LineReader.VICMD, cloneKeyMap(reader.getKeyMaps().get(LineReader.VICMD)));
		baselineKeyMaps.put(LineReader.VIINS, cloneKeyMap(reader.getKeyMaps().get(LineReader.VIINS)));
		baselineKeyMaps.put(LineReader.VISUAL, cloneKeyMap(reader.getKeyMaps().get(LineReader.VISUAL)));
		baselineKeyMaps.put(LineReader.MAIN, cloneKeyMap(reader.getKeyMaps().get(LineReader.MAIN)));
	}

	private void restoreKeyMap(String keyMapName) {
		final KeyMap<Binding> baseline = baselineKeyMaps.get(keyMapName);
		if (baseline != null) {
			reader.getKeyMaps().put(keyMapName, cloneKeyMap(baseline));
		}
	}

	private KeyMap<Binding> cloneKeyMap(KeyMap<Binding> source) {
		if (source == null) {
			return null;
		}
		// This builds a new map rather than sharing the source, so later binds on either map do
		// not affect the other.
		final KeyMap<Binding> target = new KeyMap<>();
		target.setUnicode(source.getUnicode());
		target.setNomatch(source.getNomatch());
		target.setAmbiguousTimeout(source.getAmbiguousTimeout());
		final Map<String, Binding> keys = source.getBoundKeys();
		if (keys != null) {
			for (Map.Entry<String, Binding> entry : keys.entrySet()) {
				target.bind(entry.getValue(), entry.getKey());
			}
		}
		return target;
	}

	private String keyMapName(KeyMapType keyMapType) {
		switch (keyMapType) {
			case VI_COMMAND:
				return LineReader.VICMD;
			case VI_INSERT:
				return LineReader.VIINS;
			case VISUAL:
				return LineReader.VISUAL;
			default:
				return LineReader.EMACS;
		}
	}

	private KeyMap<Binding> getKeyMap(KeyMapType keyMapType) {
		return reader.getKeyMaps().get(keyMapName(keyMapType));
	}

	private String deriveDefaultDoc(String tag) {
		if ((tag == null) || tag.isEmpty()) {
			return "";
		}
		String text = tag;
		if (text.startsWith("key_")) {
			text = text.substring(4);
		}
		while (text.startsWith("_")) {
			text = text.substring(1);
		}
		return text.replace('-', ' ').replace('_', ' ').trim();
	}

	/**
	 * Writes content with the pager if it exceeds terminal height,
	 * otherwise writes it directly.
	 * 
	 * @param content the content to write
	 * @param title the title for the paging session (file title)
	 */
	@Override
	public void writePaginated(String content, String title) {
		writePaginated(content, title, 0);
	}

	@Override
	public void writePaginated(String content, String title, int startLine) {
		if (content == null) {
			return;
		}

		if (!shouldUsePager(content, terminal)) {
			// Short content, Windows and non-interactive output are written directly with no
			// pager.
			scriptRunnerContext.write(content);
			return;
		}

		boolean restoreStatusBar = statusBar.prepareForFullScreen();
		try {
			NavigableLess less = new NavigableLess(terminal, Paths.get("."));
			if (startLine > 0) {
				less.setStartLine(startLine);
			}
			Source.InputStreamSource source = new Source.InputStreamSource(
					new ByteArrayInputStream(content.getBytes()), false, title);
			List<Source> sources = new ArrayList<Source>(1);
			sources.add(source);
			less.run(sources);
			// The content is also written to the output once the pager closes.
			scriptRunnerContext.write(content);
		} catch (IOException | InterruptedException e) {
			Log.trace(e);
		} finally {
			// Restore statusbar after the pager closes.
			if (restoreStatusBar) {
				statusBar.restoreAfterFullScreen();
			}
		}
	}

	/**
	 * Determine whether to use the pager based on content length and terminal size.
	 * 
	 * @param content Content to paginate.
	 * @param terminal Terminal to paginate on.
	 * @return true if the pager should be used, false otherwise
	 */
	private boolean shouldUsePager(String content, Terminal terminal) {
		// The pager is not used on Windows
		if (PlatformUtils.isWindows()) {
			return false;
		}

		if (terminal != null && this.interactive()) {
			long lines = content.lines().count();
			long terminalHeight = terminal.getHeight();
			int buffer = 3; // Buffer for status bar and prompt
			// Three rows are reserved for the status bar and prompt. Example: on a 24-row
			// terminal, content of more than 21 lines is paged.
			return lines > terminalHeight - buffer;
		}
		return false;
	}

	void debugJline(String event) {
		if (!Boolean.getBoolean(JLINE_DEBUG_PROPERTY)) {
			return;
		}
		String terminalState = (terminal == null)
				? "terminal=null"
				: "terminal=" + terminal.getType() + " " + terminal.getWidth() + "x" + terminal.getHeight();
		Log.trace("[sqlcl-jline] " + event + " " + terminalState);
	}

	//---------------------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------------------

	/**
	 * Returns true when using the system input and output streams.
	 */
	public boolean system() {
		return system;
	}

	//---------------------------------------------------------------------
	// Private Methods
	//---------------------------------------------------------------------

	/**
	 * Returns the terminal type.
	 */
	String getTerminalType() {
		return (terminal == null ? null : this.terminal.getType());
	}

	/**
	 * Sets the default edit mode.
	 **/
	private void doSetDefaultEditMode(Editor newValue) {
        Map<String,KeyMap<Binding>> keyMap = reader.getKeyMaps();
        // The selected map is put under "main" by reference, so rebinding keys in the chosen map
        // changes the active bindings too.
        keyMap.put("main",(newValue  == Editor.EMACS) ? reader.getKeyMaps().get(LineReader.EMACS) : reader.getKeyMaps().get(LineReader.VIINS));
	}
	
	/**
	 * Returns terminal characteristics (type + can pause/resume)
	 *
	 * @return terminal type info
	 */
	private TerminalChars getTerminalChars() throws IOException {

		// Script redirection does not have a console
		if (System.console() == null) {
			// Without a console, no probe terminal is created; the type is dumb and pause/resume
			// is not offered.
			return new TerminalChars("dumb", false);
		}

		String terminalType;
		boolean canPauseResume;

		// A throwaway system terminal is built only to read its type and pause ability, then
		// closed before the real terminal is built.
		try (Terminal testTerminal = TerminalBuilder.builder().system(true).dumb(false).exec(true).build()) {
			terminalType = testTerminal.getType();
			canPauseResume = testTerminal.canPauseResume();
		}

		// Windows: use SQLcl's own capabilities for the windows-vtp terminal
		if ("windows-vtp".equals(terminalType)) {
			terminalType = "sqlcl-windows-vtp";
			// Capabilities are loaded from the sqlcl-windows-vtp.caps resource next to this class;
			// a read failure is raised as an IOError.
			InfoCmp.setDefaultInfoCmp(terminalType, loadInfoCmp(terminalType));
		}

		return new TerminalChars(terminalType, canPauseResume);
	}

	private boolean enableMouseSupport() {
		if (!canUseMouseSupport()) {
			return false;
		}
		try {
			mouseTrackingEnabled = terminal.trackMouse(Terminal.MouseTracking.Normal);
		} catch (Exception ex) {
			mouseTrackingEnabled = false;
		}
		return mouseTrackingEnabled;
	}

	private boolean canUseMouseSupport() {
		if (!interactive || !system || terminal == null) {
			return false;
		}
		return !"dumb".equals(terminal.getType());
	}

	private String loadInfoCmp(String name) {
		try (InputStream is = getClass().getResourceAsStream(name + ".caps");
				BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			return br.lines().collect(Collectors.joining("\n", "", "\n"));
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	/**
	 * Core function to read next command
	 *
	 * @param lineSupplier
	 *            function to supply the next line
	 * @return the next command
	 */
	private Command readCommand(Supplier<String> lineSupplier) {
		Command command = null;

		while (command == null) {

			// Get next line.
			String line;
			try {
				// A garbage collection is requested before every line is read.
				Runtime.getRuntime().gc();
				line = withReadLineControlCharactersDisabled(terminal, lineSupplier);
			} catch (UserInterruptException ex) {
				// After CTRL+C the widgets are restored and pending input is dropped, then the
				// prompt is shown again; no command is returned.
				widgets.restoreAfterInterrupt();
				// clear any unread characters.
				terminal.flush();
				continue;
			} catch (EndOfFileException ex) {
				return null;
			} catch (Exception ex) {
				Log.error(ex);
				// Any other read failure is logged and the read is retried, so this loop ends only
				// with a command or at EOF.
				continue;
			}

			// Determine whether we have a block terminator.
			List<String> words = reader.getParsedLine().words();
			String blockTerminator = "\n" + getBlockTerminator();
			// Reject the line unless its last parsed word is something other than a newline
			// followed by the block terminator. With the default '.', a line ending in "\n."
			// yields no command; its text, minus the terminator, replaces the SQL*Plus buffer and
			// reading continues.
			if (!((words.size() > 0) && !(words.get(words.size() - 1).equals(blockTerminator)))) {
				if ((this.scriptRunnerContext != null) && (line != null) && !line.trim().isEmpty()) {
					// Only non-blank lines reset the buffer, so a lone terminator after an empty
					// entry leaves the previous buffer intact.
					this.scriptRunnerContext.getSQLPlusBuffer().getBufferSafe().resetBuffer(removeBlockTerminator(line));
				}
				continue;
			}

			// Validate the line and construct a command.
			command = createCommand(line);
		}

		// Store commands in SqlclBuffer.
		if (sqlclBuffer != null) {
			// The SQLcl buffer is refilled from the completed line, so it includes the ';' or '/'
			// added by getCompletedLine.
			sqlclBuffer.clear();
			for (String multiLineItem: command.multiLine()) {
				sqlclBuffer.add(multiLineItem);
			}
		}

		// Return command.
		return command;
	}

	private String readInput(Supplier<String> lineSupplier) {

		// History and syntax highlighting are disabled while reading input.
		final boolean historyDisabled = history.isDisabled();
		boolean syntaxHighlightingEnabled = highlighter.isEnabled();

		// Get the next line from the reader.
		String line;
		try {
			history.setDisabled(true);
			highlighter.setEnabled(false);
			// The highlighter option is cleared in the finally block whatever its state was
			// before, so this read leaves DISABLE_HIGHLIGHTER off.
			reader.setOpt(LineReader.Option.DISABLE_HIGHLIGHTER);

			try {
				line = withReadLineControlCharactersDisabled(terminal, lineSupplier);
			} catch (EndOfFileException ex) {
				final Buffer jlineBuffer = reader.getBuffer();
				if (jlineBuffer.length() <= 0) {
					// At EOF, any partly typed text is returned as the line; an empty buffer
					// passes the EOF on to the caller.
					throw ex;
				}
				line = jlineBuffer.toString();
				jlineBuffer.clear();
			} catch (UserInterruptException ex) {
				widgets.restoreAfterInterrupt();
				line = "";
			} catch (Exception ex) {
				Log.error(ex);
				line = "";
			}
		}

		// Restore history and syntax highlighting.
		finally {
			history.setDisabled(historyDisabled);
			highlighter.setEnabled(syntaxHighlightingEnabled);
			reader.unsetOpt(LineReader.Option.DISABLE_HIGHLIGHTER);
		}

		// Return the line.
		return line;
	}

	static String withReadLineControlCharactersDisabled(Terminal terminal, Supplier<String> lineSupplier) {
		Attributes originalAttributes = terminal.getAttributes();
		// Fast path: when neither VQUIT nor VINTR is mapped, the terminal attributes are left
		// untouched.
		if (!hasQuitCharacter(originalAttributes) && !hasInterruptCharacter(originalAttributes)) {
			return lineSupplier.get();
		}

		try {
			Attributes safeAttributes = new Attributes(originalAttributes);
			// A value of -1 unmaps the quit and interrupt characters for the duration of the read,
			// so those keys reach the line reader as input instead of raising signals. The
			// original attributes are always restored in the finally block, including when the
			// read throws.
			safeAttributes.setControlChar(Attributes.ControlChar.VQUIT, -1);
			safeAttributes.setControlChar(Attributes.ControlChar.VINTR, -1);
			terminal.setAttributes(safeAttributes);
			return lineSupplier.get();
		} finally {
			terminal.setAttributes(originalAttributes);
		}
	}

	private static boolean hasQuitCharacter(Attributes attributes) {
		return attributes.getControlChar(Attributes.ControlChar.VQUIT) >= 0;
	}

	private static boolean hasInterruptCharacter(Attributes attributes) {
		return attributes.getControlChar(Attributes.ControlChar.VINTR) >= 0;
	}

	/**
	 * Adds ; or / to line if is sql or plsql command
	 * @param line
	 * @return
	 */
	private String getCompletedLine(String line) {
		String completedLine = line;
		ISQLCommand cmd = ParseUtil.parseLast(line);
		// A terminator is added only when the last statement has none: SQL gets ";", and PL/SQL
		// gets a newline followed by "/".
		if (cmd != null && (cmd.getStatementTerminator() == null || cmd.getStatementTerminator().isEmpty())) {
			if (cmd.getStmtType() == SQLCommand.StmtType.G_C_SQL) {
				completedLine = completedLine + ";";
			} else if (cmd.getStmtType() == SQLCommand.StmtType.G_C_PLSQL) {
				completedLine = completedLine + "\n/";
			}
		}
		return completedLine;
	}
	
	/**
	 * Split line in lines using EOLs
	 * @param line
	 * @return
	 */
	private List<String> getMultiLine(String line) {
		// CRLF and LF both split lines. Trailing empty lines are dropped, as String.split does.
		String[] multiLine = line.split("\\r?\\n");
		return Arrays.asList(multiLine);
	}

	/**
	 * Returns the block terminator.
	 **/
	private char getBlockTerminator() {
		return (this.scriptRunnerContext != null ? this.scriptRunnerContext.getCharProperty("BLOCKTERMINATOR", '.') : '.');
	}

	/**
	 * Removes the trailing block terminator, used to reset the buffer.
	 */
	private String removeBlockTerminator(String line) {
		char blockTerminator = getBlockTerminator();
		// Scan backwards past trailing spaces and tabs, then drop the first other character only
		// if it is the block terminator. Example: "select 1\n.  " becomes "select 1\n", while
		// "select 1" is returned unchanged.
		for (int index = line.length() - 1; index >= 0;) {
			final char ch = line.charAt(index);
			switch (ch) {
				case ' ':
				case '\t':
					index--;
					break;
				default:
					if (ch == blockTerminator) {
						line = line.substring(0, index);
					}
					index = -1;
					break;
			}
		}
		return line;
	}

	/**
	 * Creates a command for the line read.
	 * @param line
	 * @return
	 */
	private Command createCommand(String line) {
		final ParsedLine parsedLine = reader.getParsedLine();
		final HistoryItem pendingItem = history.getPendingItem();
		// The UUID of the pending history item is kept so that onComplete can attach the audit
		// entry to it; it is null when nothing is pending.
		final UUID historyUuid = (pendingItem != null) ? pendingItem.uuid() : null;

		// Any pending history item is still referenced so that
		// the command can be audited on completion (command.onComplete)
		return new Command() {

			/**
			 * Returns the buffered line.
			 */
			@Override
			public String line() {
				return line;
			}

			/**
			 * Returns the line completed for processing:
			 * adding ; or / to line.
			 * @return
			 */
			@Override
			public String completedLine() {
				return getCompletedLine(line);
			}

			/**
			 * Returns multiline.
			 */
			@Override
			public List<String> multiLine() {
				return getMultiLine(getCompletedLine(line));
			}

			@Override
			public List<String> words() {
				return parsedLine.words();
			}

			@Override
			public void onComplete(String modifiedLine, long durationMillis, boolean successful) {
				if (historyUuid != null) {
					history.addAudit(historyUuid, modifiedLine, durationMillis, successful);
				}
			}
		};
	}

	/**
	 * Private Completion Method Overrides
	 */
	private static class SqlclCompletionMatcher extends CompletionMatcherImpl {

		private List<Candidate> candidates;

		@Override
		public List<Candidate> matches(final List<Candidate> candidates) {
			this.candidates = super.matches(candidates);
			return this.candidates;
		}

		public String getCommonPrefix() {
			String commonPrefix = null;
			// Only valid after matches() has run; before that the candidate list is null.
			for (Candidate candidate : candidates ) {
				String displayValue = candidate.displ();
				commonPrefix = (commonPrefix == null) ? displayValue : getCommonStart(commonPrefix, displayValue);
			}
			return commonPrefix;
		}
		
		private String getCommonStart(String first, String second) {
			int[] points1 = first.codePoints().toArray();
			int[] points2 = second.codePoints().toArray();
			int len = 0;
			while ((len < Math.min(points1.length, points2.length))) {
				int ch1 = points1[len];
				int ch2 = points2[len];
				if (ch1 != ch2) {
					// Code points are compared case-insensitively by trying upper case and then
					// lower case. The result takes its case from the first string, for example
					// "SELect" and "select" give "SELect".
					ch1 = Character.toUpperCase(ch1);
					ch2 = Character.toUpperCase(ch2);
					if (ch1 != ch2) {
						ch1 = Character.toLowerCase(ch1);
						ch2 = Character.toLowerCase(ch2);
					}
				}
				if (ch1 != ch2) {
					break;
				}
				len++;
			}
			return new String(points1, 0, len);
		}

	}

	/**
	 * Returns true if autosuggestions are enabled.
	 **/
	@Override
	public boolean getAutoSuggestions() {
		return autosuggestionEnabled;
	}

	public AutopairWidgets getAutopairWidgets() {
		return autopairWidgets;
	}

	/**
	 * Setup autopair widgets for inserting and removing pairs
	 */
	private void setupAutopair() {
		autopairWidgets = new AutopairWidgets(reader, true);
		autopairWidgets.enable();
		bindAutopairToKeymap(LineReader.EMACS);
		widgets.installAutopairFallbackWidgets();
	}

	private void setupAutosuggestion() {
		autosuggestionWidgets = new AutosuggestionWidgets(reader);
		// Suggestions start switched off; setAutosuggestion enables them later.
		reader.setAutosuggestion(LineReader.SuggestionType.NONE);
	}

	private void bindAutopairToKeymap(String keymap) {
		KeyMap<Binding> map = reader.getKeyMaps().get(keymap);
		if (map == null) {
			return;
		}
		// A space is included, so in emacs mode the space key also goes through the autopair
		// insert widget.
		for (String ch : new String[]{"`", "'", "\"", "[", "(", "{", " "}) {
			map.bind(new Reference("_autopair-insert"), ch);
		}
		for (String ch : new String[]{"]", ")", "}"}) {
			map.bind(new Reference("_autopair-close"), ch);
		}
	}

	@Override
	public boolean setAutosuggestion(boolean enabled) {
		if (!this.interactive()) {
			return false;
		}
		if (enabled) {
			if (autosuggestionWidgets != null) {
				autosuggestionWidgets.enable();
			}
		} else {
			if (autosuggestionWidgets != null) {
				autosuggestionWidgets.disable();
			}
		}
		autosuggestionEnabled = enabled;
		return autosuggestionEnabled;
	}

	/**
	 * Autopair is disabled for masked and raw reads and always enabled again afterwards, even if
	 * it was already disabled before the call.
	 */
	private <T> T withAutopairDisabled(Supplier<T> action) {
		org.jline.widget.AutopairWidgets ap = autopairWidgets;
		if (ap == null) {
			return action.get();
		}
		try {
			ap.disable();
			return action.get();
		} finally {
			ap.enable();
		}
	}

	/**
	 * Traces command processing.
	 */
	private void trace(String event) {
		Log.info(event + " -> [" + (widgets.isEditing() ? "edit" : "") + "]");
	}

}

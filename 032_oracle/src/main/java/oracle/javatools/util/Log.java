package oracle.javatools.util;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@code Log} class provides logging and tracing functionality. There is very little cost (a check of a field) if
 * a particular tag is not enabled. If it is enabled, the time to write a record can vary widely depending on such
 * things as the type of parameters written and the length of messages.
 * <p>
 * A {@code Log} instance is used to write a specific tag. The tag need not be the same as a class name, and in
 * fact the tag may include blanks. The configuration is read from the system property {@code javatools.trace} or, if
 * that is not set, from the system property {@code audit.trace}.
 * <p>
 * The entire specification is given as a comma-delimited list of elements. An element is either a logged tag, or a
 * property. A property is a list item beginning with # or ! that is followed immediately by zero or more blanks, and
 * then the property name.
 * <p>
 * A tag is enabled when it is exactly the same as one of the specified tags. Matching is done case sensitively.
 * <p>
 * Properties include:
 * <dl>
 * <dt>"file;" or "file:" (followed by the file name)</dt>
 * <dd>The results will be written to a specified file. The file will be overwritten if it exists. The String "file;"
 * or "file:" is followed immediately by the file name to be written.</dd>
 * <dt>"output"</dt>
 * <dd>The results will be written to the standard output stream.</dd>
 * <dt>"error" or absent</dt>
 * <dd>The results will be written to the standard error stream. This is the default.</dd>
 * <dt>"synchronous"</dt>
 * <dd>Records are written synchronously.</dd>
 * <dt>"asynchronous"</dt>
 * <dd>Records are written asynchronously, and parameters are formatted only when they are written.</dd>
 * <dt>"stack" or "stacks"</dt>
 * <dd>Stack information is included with each trace record (see below).</dd>
 * </dl>
 * Any other property name is taken as the name of the file to write.
 *
 * <h2>Trace information</h2>
 *
 * <p>
 * The message to be written is given either as a "pre-formatted" String, or as a pattern followed by objects to write,
 * or as either of these with the addition of a final parameter of type {@code Throwable}.
 * <p>
 * The message pattern may have as many as 10 place-markers, {@code "{0}"} through {@code "{9}"}. When a message
 * containing place-markers is logged, the values following the message are substituted in the same index positions. A
 * place-marker number that does not have a parameter in the parameter list will be substituted with the text "?".
 * <p>
 * For example, the following may be logged:
 *
 * <pre>
 *     new Log("sql").trace("execute:{0}:{1}", sql, hashCode)
 *
 *     new Log("map").trace("loaded:{1}", "One", "Two", "Three")
 * </pre>
 *
 * <p>
 * A record will be written for each call that has the format
 *
 * <pre>
 * ____LOG <i>tag</i> <i>tagserial</i>: <i>runtime</i> [<i>thread</i>] <i>message</i>
 * </pre>
 *
 * <p>
 * where <i>tag</i> is the value of the tag given when the Log is defined, <i>tagserial</i> is a serial number
 * for tags included to make records easier to find in large traces, <i>runtime</i> is the number of seconds and
 * fractional seconds since the class was loaded, <i>thread</i> is the name of the thread that executed the
 * log call, and <i>message</i> is the message.
 * <p>
 * If the last message parameter is a Throwable, the stack trace will follow the message.
 *
 * <h2>Stack information</h2>
 *
 * <p>
 * If the tag configuration includes the property "stack" or "stacks" by default stack information will be included
 * with each trace record.
 * <p>
 * Additionally, the stack level and filter can be specified through a special parameter to "stack" or "stacks". The
 * parameter value is appended to "stack" and separated from it by a colon or a semicolon. The parameter value can be a
 * stack element limit, or a filter. If the parameter value starts with an ASCII digit, it is taken as a limit for the
 * number of stack frames and decoded by {@link Integer#decode} (additional radices such as hex can be specified in the
 * normal manner). If it does not start with a digit, it starts the filter, and stack elements are included until one
 * whose class name matches the filter is encountered. The matching is performed using {@link String#startsWith} (an
 * entire package can be filtered by specifying the package name followed by a period).
 * <p>
 * For example:
 *
 * <pre>
 * javatools.trace=#stack:34
 * </pre>
 *
 * <p>
 * causes 34 stack elements to be included with each trace record.
 *
 * <h2>Pre-formatting</h2>
 *
 * <p>
 * The Log mechanism uses formatting that tries to produce a reasonably concise representation of the contents
 * of the logged parameters. Custom formatters can be provided through {@link #addFormatter(Class, Formatter)} to fit
 * the needs of a specific application.
 *
 * <h2>General actions taken depending on specification</h2>
 * <p>
 * Depending on the log options, the following applies:
 * <dl>
 * <dt>synchronous output</dt>
 * <dd>The call will not return until the data is written to the output. All data is formatted immediately, so the
 * mutability of the arguments is resolved when the call is completed.</dd>
 * <dt>asynchronous non-deferred output</dt>
 * <dd>This is the default. The data is written to the output after the call has returned, by a distinct thread at
 * low priority. Parameters other than Throwables are formatted at the time of the call, saving their representations
 * instead of the objects.</dd>
 * <dt>asynchronous deferred output</dt>
 * <dd>The property "asynchronous" has been specified. The data is written to the output after the call has returned,
 * by a distinct thread at low priority. Objects to write are saved as reference parameters and the formatting occurs
 * at the time of the print operation, subject to mutations to objects.</dd>
 * </dl>
 */
public final class Log {
	/**
	 * The nanotime in effect when the Log class was initialized.
	 */
	public final static long TIME_ZERO_NANO = System.nanoTime();

	/**
	 * The milliseconds in effect when the Log class was initialized.
	 */
	public final static long TIME_ZERO_MILLI = System.currentTimeMillis();

	/**
	 * An instance remembers whether it is enabled or not.
	 */
	private final boolean enabled;

	/**
	 * An instance remembers the tag used in its trace records.
	 */
	private final String name;

	/**
	 * Its length is the upper limit for the width to which tag names are padded.
	 */
	private static final String NAME_WHITESPACE = "                  ";

	/**
	 * The tag of error records.
	 */
	private static final String ERROR_NAME = "ERROR";

	/**
	 * Whether tracing has been configured. This is a no-cost test to see whether a Log instance should execute code
	 * to determine whether it is logging.
	 */
	private static boolean any;

	/**
	 * Whether error messages should also be written to the standard error stream, because the configured logging
	 * stream is a different one.
	 */
	private static boolean teeErrors;

	/**
	 * Whether stack traces should be printed with each trace record.
	 */
	private static boolean stacks;

	/**
	 * Creates an instance for the given tag.
	 *
	 * @param className
	 *            the tag of the Log
	 */
	public Log(final String className) {
		// names exists only when any is true, so any must be tested first. Tags match exactly and
		// case-sensitively.
		if (any) {
			if (names.contains(className)) {
				enabled = true;
				name = className;
			} else {
				enabled = false;
				name = null;
			}
		} else {
			enabled = false;
			name = null;
		}
	}

	/**
	 * Creates an instance whose tag is the first of the given tags that is enabled.
	 */
	public Log(final String... tags) {
		// Tags are tried in argument order, and the first configured one becomes the name. With no
		// tags, or none configured, the instance stays disabled.
		boolean obtain = false;
		String name = null;
		if (any) {
			for (final String t : tags) {
				if (names.contains(t)) {
					obtain = true;
					name = t;
					break;
				}
			}
		}
		enabled = obtain;
		this.name = name;
	}

	/**
	 * Returns <code>true</code> if this logger is enabled.
	 *
	 * @return <code>true</code> if this logger is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the name used by an enabled logger, or <code>null</code> if the logger is not enabled.
	 *
	 * @return the name used by an enabled logger, or <code>null</code> if the logger is not enabled
	 */
	public String getName() {
		return name;
	}

	/**
	 * Writes a trace record with the tag of this instance.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 *
	 * @return true
	 */
	public boolean trace(final String proposition) {
		// Always returns true, so a call can be placed inside an assert statement. Testing enabled
		// before boxing or building the array means a disabled log allocates nothing here.
		if (!enabled) {
			return true;
		}
		trace(name, proposition, (Object[]) null);
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { p1 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final long p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Long.valueOf(p1) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final boolean p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Boolean.valueOf(p1) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object p1, final Object p2) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { p1, p2 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final Object p2) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), p2 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final long p1, final Object p2) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Long.valueOf(p1), p2 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p0
	 *            the first parameter
	 * @param p1
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final boolean p0, final Object p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Boolean.valueOf(p0), p1 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p0
	 *            the first parameter
	 * @param p1
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final boolean p0, final boolean p1) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Boolean.valueOf(p0), Boolean.valueOf(p1) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object p1, final Object p2, final Object p3) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { p1, p2, p3 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final Object p2, final Object p3) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), p2, p3 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final Object p3) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), p3 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final int p3) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), Integer.valueOf(p3) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object p1, final Object p2, final Object p3, final Object p4) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { p1, p2, p3, p4 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final Object p2, final Object p3, final Object p4) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), p2, p3, p4 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final Object p3, final Object p4) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), p3, p4 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final int p3, final Object p4) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), Integer.valueOf(p3), p4 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final int p3, final int p4) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), Integer.valueOf(p3), Integer.valueOf(p4) });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 * @param p5
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object p1, final Object p2, final Object p3, final Object p4,
			final Object p5) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { p1, p2, p3, p4, p5 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 * @param p5
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final Object p2, final Object p3, final Object p4,
			final Object p5) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), p2, p3, p4, p5 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the first parameter
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 * @param p5
	 *            another parameter
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final int p1, final int p2, final Object p3, final Object p4,
			final Object p5) {
		if (!enabled) {
			return true;
		}
		trace(name, proposition, new Object[] { Integer.valueOf(p1), Integer.valueOf(p2), p3, p4, p5 });
		return true;
	}

	/**
	 * Writes a trace record with the tag of this instance, substituting the parameters into the message.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param parameters
	 *            the other parameters
	 *
	 * @return true
	 */
	public boolean trace(final String proposition, final Object... parameters) {
		// The varargs array is allocated at the call site even when the log is disabled.
		if (!enabled) {
			return true;
		}
		trace(name, proposition, parameters);
		return true;
	}

	/**
	 * Writes a statement to the trace together with the current stack.
	 *
	 * @return true
	 */
	public boolean stack(final String proposition, final Object... parameters) {
		if (!enabled) {
			return true;
		}

		// Unlike trace, this always attaches a stack, whatever the stacks setting. logger is not
		// null here, since enabled implies that tracing was configured.
		logger.add(name, proposition, parameters, new Throwable());
		return true;
	}

	/**
	 * Creates and returns a string representation of the given format string and parameter set. This method is useful
	 * when the log mechanism tracing methods cannot be used because the formatted message is not to be recorded but
	 * nevertheless the representation of the contents specified by place holders is desired.
	 *
	 * @param proposition
	 *            the format string
	 * @param parameters
	 *            the values to be substituted when place holders are encountered
	 *
	 * @return the formatted string
	 */
	public static String format(final String proposition, final Object[] parameters) {
		final StringBuffer b = new StringBuffer();
		append(b, proposition, parameters);
		return b.toString();
	}

	/**
	 * Appends a string representation of the given format string and parameter set to the given buffer. This method is
	 * useful when the log mechanism tracing methods cannot be used because the formatted message is not to be recorded
	 * but nevertheless the representation of the contents specified by place holders is desired.
	 *
	 * @param b
	 *            the buffer to which to append to
	 * @param proposition
	 *            the format string
	 * @param parameters
	 *            the values to be substituted when place holders are encountered
	 *
	 * @return the buffer having had the formatted string appended
	 */
	public static StringBuffer append(final StringBuffer b, final String proposition, final Object[] parameters) {
		final int length = proposition.length();
		final char[] chars = new char[length + 1];
		proposition.getChars(0, length, chars, 0);
		// The trailing 0 is a sentinel. The scan reads chars[i] right after a '{', and when that
		// brace ends the text it finds 0, which Character.digit rejects. An embedded '\0' in the
		// pattern also ends formatting, and the rest of the pattern is dropped.
		chars[length] = 0;
		int i = 0;
		int j;
		int ch = 0;
		Object o;
		int n = -1;
		while (true) {
			j = i;
			// scan up to the end or to a '{' followed by a digit
			while ((ch = chars[i++]) != 0 && (ch != '{' || (n = Character.digit(chars[i], 10)) < 0)) {
			}
			// Here i is one past the '{' and points at the digit, so i - j - 1 copies the literal
			// text without the brace. Only one digit is read: "{12}" substitutes parameter 1, and
			// the skip below discards "2}".
			b.append(chars, j, i - j - 1);
			if (ch == 0) {
				return b;
			}
			// A marker with no matching parameter formats "?" in its place. parameters must not be
			// null once a marker is found; print passes them here only when they are non-empty.
			if (n < parameters.length) {
				o = parameters[n];
			} else {
				o = "?";
			}
			append(b, o);
			// Steps over the digit, then skips up to and including the closing '}'. Example:
			// "a{1}b" with {"x", "y"} gives "ayb", and "a{0" with {"x"} gives "ax?", where the '?'
			// marks the unclosed marker.
			i++;
			do {
				ch = chars[i++];
			} while (ch != 0 && ch != '}');
			if (ch == 0) {
				b.append('?');
				return b;
			}
		}
	}

	/**
	 * Appends a string representation of the given object to the given buffer.
	 *
	 * @param b
	 *            the buffer to which to append to
	 * @param o
	 *            the object
	 *
	 * @return the buffer having had the representation appended
	 */
	public static StringBuffer append(final StringBuffer b, final Object o) {
		// A formatter that throws, including a failing toString, is caught and written as
		// "<exception text>", so one bad parameter does not abort the record.
		final Formatter formatter = getFormatter(o);
		try {
			formatter.append(b, o);
		} catch (final Throwable t) {
			b.append('<').append(t).append('>');
		}
		return b;
	}

	/**
	 * Returns the formatter for the given object.
	 *
	 * @param o
	 *            the object
	 *
	 * @return the formatter
	 */
	public static Formatter getFormatter(final Object o) {
		if (o == null) {
			return DEFAULT_FORMATTER;
		}
		return getFormatter(o.getClass());
	}

	/**
	 * Returns the formatter for the given class.
	 *
	 * @param clazz
	 *            the class
	 *
	 * @return the formatter
	 */
	public static Formatter getFormatter(final Class<?> clazz) {
		// A class resolved through a superclass or interface is cached under its own key. A
		// formatter added later for that supertype therefore does not reach classes already looked
		// up, including classes that fell back to the Object entry. Only interfaces declared
		// directly by the class or one of its superclasses are tried, not the parents of those
		// interfaces. Each class's interfaces are tried before its superclass. An interface passed
		// in tries only its direct superinterfaces and otherwise gets DEFAULT_FORMATTER without
		// caching.
		Formatter formatter = formatters.get(clazz);
		if (formatter == null) {
			Class<?> test = clazz;
			while (true) {
				for (final Class<?> iface : test.getInterfaces()) {
					formatter = formatters.get(iface);
					if (formatter != null) {
						formatters.put(clazz, formatter);
						return formatter;
					}
				}
				test = test.getSuperclass();
				if (test == null) {
					break;
				}
				formatter = formatters.get(test);
				if (formatter != null) {
					formatters.put(clazz, formatter);
					return formatter;
				}
			}
			formatter = DEFAULT_FORMATTER;
		}
		return formatter;
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 */
	public static void error(final String proposition) {
		error(proposition, null);
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter being traced
	 */
	public static void error(final String proposition, final Object p1) {
		error(proposition, new Object[] { p1 });
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter being traced
	 * @param p2
	 *            another parameter
	 */
	public static void error(final String proposition, final Object p1, final Object p2) {
		error(proposition, new Object[] { p1, p2 });
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter being traced
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 */
	public static void error(final String proposition, final Object p1, final Object p2, final Object p3) {
		error(proposition, new Object[] { p1, p2, p3 });
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter being traced
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 */
	public static void error(final String proposition, final Object p1, final Object p2, final Object p3, final Object p4) {
		error(proposition, new Object[] { p1, p2, p3, p4 });
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param p1
	 *            the parameter being traced
	 * @param p2
	 *            another parameter
	 * @param p3
	 *            another parameter
	 * @param p4
	 *            another parameter
	 * @param p5
	 *            another parameter
	 */
	public static void error(final String proposition, final Object p1, final Object p2, final Object p3, final Object p4, final Object p5) {
		error(proposition, new Object[] { p1, p2, p3, p4, p5 });
	}

	/**
	 * Writes an item with the ERROR tag. It is always written to the standard error stream, and also to the trace
	 * output if tracing is enabled.
	 *
	 * @param proposition
	 *            the text to write immediately after the tag
	 * @param parameters
	 *            the parameters being traced
	 */
	public static void error(final String proposition, final Object[] parameters) {
		printerror(proposition, parameters);
	}

	/** the maximum number of stack frames printed. */
	private static int stackCount = 32767;

	/** class name prefix at which stack printing stops; empty string if none. */
	private static String stackFilter = "";

	/**
	 * The set of names accepted in logging calls. Only created when logging is enabled.
	 */
	private static Set<String> names;

	/**
	 * The longest name used in the logging tags.
	 */
	private static int longestNameLength = ERROR_NAME.length();

	/**
	 * Represents an object capable of appending a representation of an object to a buffer.
	 */
	public interface Formatter {
		/**
		 * Appends a representation of an object to the given String buffer.
		 *
		 * @param b
		 *            the buffer
		 * @param o
		 *            the object
		 */
		void append(StringBuffer b, final Object o);
	}

	/** the formatter used when no other one applies. */
	private final static Formatter DEFAULT_FORMATTER = new DefaultFormatter();

	/** the formatters, which can be added to through {@link #addFormatter}. */
	private final static ConcurrentHashMap<Class<?>, Formatter> formatters = initFormatters();

	/** initialize formatters. */
	private static ConcurrentHashMap<Class<?>, Formatter> initFormatters() {
		final ConcurrentHashMap<Class<?>, Formatter> fs = new ConcurrentHashMap<>();
		// DEFAULT_FORMATTER is declared above formatters, so it is already set here. A
		// ConcurrentHashMap rejects null values, so swapping the two declarations would make class
		// initialization fail. The Object entry is also what ends the superclass walk in
		// getFormatter.
		fs.put(Object.class, DEFAULT_FORMATTER);
		fs.put(boolean[].class, new BooleanArrayFormatter());
		fs.put(byte[].class, new ByteArrayFormatter());
		fs.put(char[].class, new CharArrayFormatter());
		fs.put(short[].class, new ShortArrayFormatter());
		fs.put(int[].class, new IntArrayFormatter());
		fs.put(long[].class, new LongArrayFormatter());
		fs.put(float[].class, new FloatArrayFormatter());
		fs.put(double[].class, new DoubleArrayFormatter());
		fs.put(AWTEvent.class, new AWTEventFormatter());
		// Subclasses such as MouseEvent resolve to this entry through the superclass walk.
		// ActionEvent is not an InputEvent, so it needs an entry of its own.
		fs.put(InputEvent.class, new InputEventFormatter());
		fs.put(ActionEvent.class, new ActionEventFormatter());
		return fs;
	}

	/**
	 * Registers a formatter.
	 *
	 * @param c
	 *            the class the formatter is for; can be an interface (such as {@code java.util.Collection} or
	 *            {@code java.util.Map})
	 * @param f
	 *            the formatter
	 */
	public static void addFormatter(final Class<?> c, final Formatter f) {
		formatters.put(c, f != null ? f : DEFAULT_FORMATTER);
	}

	/**
	 * The overall tracing object, defined by reading system properties; null if tracing is not configured.
	 */
	private static final Logger logger = initLogger();

	/** initialize logger. */
	private static Logger initLogger() {
		// This runs as the initializer of logger, after stackCount, stackFilter and
		// longestNameLength have received their declared values, so the values parsed here
		// survive. Declaring logger above those fields would let their initializers overwrite the
		// parsed settings. any, names, teeErrors and stacks have no initializers and are set only
		// here.
		Logger logger = null;
		String traceEnv = System.getProperty("javatools.trace");
		if (traceEnv == null) {
			traceEnv = System.getProperty("audit.trace");
		}
		// "audit.trace" is read only when "javatools.trace" is absent. An empty value of the
		// property used disables tracing.
		if (traceEnv != null && !traceEnv.isEmpty()) {
			final List<String> names = new ArrayList<>();
			int i = 0;
			while (true) {
				final int j = traceEnv.indexOf(',', i);
				if (j >= 0) {
					names.add(traceEnv.substring(i, j));
					i = j + 1;
				} else {
					names.add(traceEnv.substring(i));
					break;
				}
			}
			boolean obtainSynchronous = false;
			boolean obtainAsynchronous = false;
			Log.any = true;
			Log.names = new HashSet<>();
			String output = "error";
			for (String word : names) {
				// Empty elements, as produced by ",,", are skipped.
				if (word.length() == 0) {
					continue;
				}
				switch (word.charAt(0)) {
				case '#':
				case '!':
					// The marker and the blanks around the name are removed, so "# stack" and
					// "!stack" are the same property.
					word = word.substring(1).trim();
					// "file:" or "file;" takes the rest of the trimmed element verbatim as the
					// file name.
					if (word.startsWith("file") && word.length() > 4 && ":;".indexOf(word.charAt(4)) >= 0) {
						output = word.substring(5);
					} else if (word.equals("asynchronous")) {
						obtainAsynchronous = true;
					} else if (word.equals("synchronous")) {
						obtainSynchronous = true;
					} else if (word.startsWith("stack")) {
						final int l = word.length();
						i = "stack".length();
						if (l == i) {
							stacks = true;
						} else {
							if (word.charAt(i) == 's') {
								i++;
							}
							if (l == i) {
								stacks = true;
							} else {
								switch (word.charAt(i)) {
								case ':':
								case ';':
									i++;
									final String flt = word.substring(i);
									if (!flt.isEmpty() && Character.isDigit(flt.charAt(0))) {
										try {
											// Integer.decode honours radix prefixes: "0x20" gives
											// 32, and a leading zero means octal, so "034" gives
											// 28. An invalid count keeps the previous count but
											// still turns stacks on.
											stackCount = Integer.decode(flt).intValue();
										} catch (final NumberFormatException e) {
											System.err.println("____LOG: stack trace count \"" + flt + "\" not valid: " + e);
										}
									} else {
										// "stack:" with nothing after it leaves an empty filter,
										// which print treats as no filter.
										Log.stackFilter = flt;
									}
									stacks = true;
									break;
								// Any other character after "stack" or "stacks", as in "stackx",
								// is ignored and does not enable stacks.
								default:
								}
							}
						}
					} else {
						// Any other property, including "output" and "error", becomes the
						// destination. When several are given, the last one wins.
						output = word;
					}
					break;
				default:
					// track the longest name, capped at the length of NAME_WHITESPACE
					i = Math.min(Log.NAME_WHITESPACE.length(), word.length());
					// The width starts at 5, the length of "ERROR", so the tag column is never
					// narrower than the error tag.
					if (i > longestNameLength) {
						longestNameLength = i;
					}
					// Tags are not trimmed, unlike properties, so "a, b" configures the tag " b"
					// with its leading blank.
					Log.names.add(word);
				}
			}
			// When the output is the standard error stream, errors already reach it through the
			// logger, so no second copy is printed.
			Log.teeErrors = !"error".equalsIgnoreCase(output);
			// synchronous wins when both modes are given. Without either, output is asynchronous
			// and parameters are formatted at the call.
			if (obtainSynchronous) {
				logger = new SynchronousLogger(output);
			} else if (obtainAsynchronous) {
				logger = new AsynchronousLogger(output, true);
			} else {
				logger = new AsynchronousLogger(output, false);
			}
			return logger;
		}
		// names stays null here, and the constructors test any before touching it.
		Log.any = false;
		return logger;
	}

	/**
	 * The description of one trace logging operation.
	 */
	record Trace(String name, int tag, long time, String thread, String message, Object[] parameters, Throwable stack) {
	}

	/** the interface to the actual logger. */
	private interface Logger {
		/** add a trace item. */
		void add(String tagE, String prop, Object[] params, Throwable arg);

		/**
		 * Whether the logger cannot write output.
		 */
		boolean isDisabled();
	}

	/** write an error. */
	private static void printerror(final String proposition, final Object[] parameters) {
		// This also covers an asynchronous logger whose output could not be opened. Until its
		// thread has tried to open it, errors are still queued.
		if (logger == null || logger.isDisabled()) {
			print(System.err, ERROR_NAME, lastTag.getAndIncrement(), System.nanoTime(), Thread.currentThread().getName(),
					proposition, parameters, null);
		} else {
			// The tee copy and the logged copy each draw their own serial number, so one error
			// shows two different serials. The stack, when enabled, goes only with the
			// standard-error copy.
			final Throwable arg = stacks ? new Throwable() : null;
			if (teeErrors) {
				print(System.err, ERROR_NAME, lastTag.getAndIncrement(), System.nanoTime(), Thread.currentThread().getName(),
						proposition, parameters, arg);
			}
			logger.add(ERROR_NAME, proposition, parameters, null);
		}
	}

	/** write a trace item. */
	private static void trace(final String tag, final String proposition, final Object[] parameters) {
		// Reached only from enabled instances, and enabled is true only when initLogger built a
		// logger, so logger is not null here. The Throwable must be created in Log's own methods,
		// because print skips leading frames whose class name is exactly Log's, and a nested class
		// name would not match.
		if (stacks) {
			logger.add(tag, proposition, parameters, new Throwable());
		} else {
			logger.add(tag, proposition, parameters, null);
		}
	}

	/** synchronous logger. */
	private static class SynchronousLogger implements Logger {
		/** whether the logger cannot write output. */
		private final boolean disabled;

		/** the stream to which output is written. */
		private final PrintStream stream;

		/** creates a logger with output to the given destination. */
		public SynchronousLogger(final String fileName) {
			// The stream is opened during Log class initialization and is never closed. The
			// shutdown hook flushes the buffered output. addShutdownHook throws
			// IllegalStateException once shutdown has begun, so in that case the flush is done
			// right away.
			stream = Log.getStream(fileName);
			disabled = stream == null;
			if (stream != null) {
				try {
					Runtime.getRuntime().addShutdownHook(new Thread("LogShutdown") {
						@Override
						public void run() {
							stream.flush();
						}
					});
				} catch (final IllegalStateException e) {
					// JVM shutting down; ensure buffer is flushed
					stream.flush();
				}
			}
		}

		@Override
		public void add(final String tags, final String prop, final Object[] params, final Throwable arg) {
			if (!disabled) {
				print(stream, tags, lastTag.getAndIncrement(), System.nanoTime(), Thread.currentThread().getName(), prop, params,
						arg);
			}
		}

		@Override
		public boolean isDisabled() {
			return disabled;
		}
	}

	/** asynchronous logger. */
	private static class AsynchronousLogger implements Logger, Runnable {
		/** the destination name; null after initialization. */
		private String destination;

		/** whether parameter formatting is deferred until the record is printed. */
		private final boolean deferredParameters;

		/** the queue of trace items to print. */
		private final BlockingQueue<Trace> queue;

		/** the thread that prints queue items. */
		private Thread thread;

		/** requests termination. */
		private volatile boolean stopped;

		/** whether the logger is disabled. */
		private volatile boolean disabled;

		/** creates a logger with output to the given destination. */
		public AsynchronousLogger(final String destination, final boolean deferredParameters) {
			this.destination = destination;
			this.deferredParameters = deferredParameters;
			// Once 512 records are waiting, put blocks the logging thread until the printer takes
			// one.
			queue = new ArrayBlockingQueue<>(512);
		}

		@Override
		public void add(final String tag, final String prop, final Object[] params, final Throwable arg) {
			if (!disabled) {
				// The serial and time are taken on the calling thread, so they follow call order
				// even though printing happens later.
				final int tagUsed = lastTag.getAndIncrement();
				final long now = System.nanoTime();
				// In deferred mode the caller's array itself is queued, and the parameter objects
				// are formatted only when printed.
				Object[] params2 = params;
				if (!deferredParameters && params != null && params.length > 0) {
					// pre-format non-Throwable parameters
					params2 = new Object[params.length];
					for (int i = 0; i < params.length; i++) {
						// Throwables stay as objects so that print can still find a trailing
						// Throwable and write its stack. Every other parameter is frozen to its
						// text now, so later mutation does not show in the record.
						if (params[i] instanceof Throwable) {
							params2[i] = params[i];
						} else {
							params2[i] = append(new StringBuffer(), params[i]);
						}
					}
				}
				final Trace t = new Trace(tag, tagUsed, now, Thread.currentThread().getName(), prop, params2, arg);
				// Locking on queue ensures that only one printer thread is started, lazily on the
				// first record.
				synchronized (queue) {
					if (thread == null) {
						thread = new Thread(this, "Log");
						thread.setPriority(Thread.MIN_PRIORITY);
						thread.start();
					}
				}
				try {
					queue.put(t);
				} catch (final InterruptedException e) {
					// An interrupted put drops the record and restores the interrupt status.
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			// The destination is opened on the printer thread at the first record, so the "tracing
			// enabled" line and the file appear only then. A missing stream disables the logger
			// and drops the queued records.
			final PrintStream stream = Log.getStream(destination);
			destination = null;
			if (stream != null) {
				try {
					Runtime.getRuntime().addShutdownHook(new Thread("LogShutdown") {
						@Override
						public void run() {
							// stopped is set before the interrupt, so the loop sees it when take
							// is interrupted and leaves.
							AsynchronousLogger.this.stopped = true;
							AsynchronousLogger.this.thread.interrupt();
							try {
								// the printer drains the queue and closes the stream before ending
								AsynchronousLogger.this.thread.join();
							} catch (final InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					});
				} catch (final IllegalStateException e) {
					// JVM shutting down
					stopped = true;
				}
				while (!stopped) {
					try {
						final Trace t = queue.take();
						print(stream, t.name, t.tag, t.time, t.thread, t.message, t.parameters, t.stack);
					} catch (final InterruptedException e) {
						// Restores the interrupt flag. The next take then throws again at once,
						// until stopped is set.
						Thread.currentThread().interrupt();
					}
				}
				// Prints the records still queued when stopping.
				for (final Trace t : queue) {
					print(stream, t.name, t.tag, t.time, t.thread, t.message, t.parameters, t.stack);
				}
				stream.close();
			} else {
				disabled = true;
				queue.clear();
			}
		}

		@Override
		public boolean isDisabled() {
			return disabled;
		}
	}

	/**
	 * Returns the print stream for the given name. If the name denotes a standard stream, that stream is returned.
	 * Otherwise, the name is taken to denote a file to which writing is to take place, and a stream to that file is
	 * created and returned.
	 *
	 * @param name
	 *            the name; one of "error", "output", or a filename
	 *
	 * @return the stream, or null if no stream can be obtained
	 */
	private static PrintStream getStream(final String name) {
		PrintStream s;
		if (name.equalsIgnoreCase("error")) {
			s = System.err;
			System.err.println("____LOG: tracing enabled to standard error");
		} else if (name.equalsIgnoreCase("output")) {
			s = System.out;
			System.err.println("____LOG: tracing enabled to standard output");
		} else {
			// relative file names are resolved against the IDE's starting directory, which may be double-quoted
			File file = new File(name);
			// A path starting with a backslash is kept as given, like an absolute one, without the
			// starting-directory prefix.
			if (file.isAbsolute() || file.getPath().startsWith("\\")) { // do not interpret UNC paths
				// absolute path spec
			} else {
				final String dir = System.getProperty("ide.startingcwd");
				if (dir != null && !dir.isEmpty()) {
					// remove quotes if present
					String stripped = dir;
					if (stripped.startsWith("\"") && stripped.endsWith("\"")) {
						stripped = stripped.substring(1, stripped.length() - 1);
					}
					file = new File(new File(stripped), name);
				}
			}
			try {
				// FileOutputStream truncates an existing file. If the file cannot be created, null
				// is returned, which disables the logger.
				s = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
				System.err.println("____LOG: tracing enabled to " + file.getAbsolutePath());
			} catch (final IOException e) {
				s = null;
				System.err.println("____LOG: tracing aborted: file " + file.getAbsolutePath() + " not created:");
				e.printStackTrace(System.err);
			}
		}
		return s;
	}

	/** source of the serial numbers of trace records. */
	private static final AtomicInteger lastTag = new AtomicInteger();

	/** write the serial number right-aligned in four characters. */
	private static void writeTag(final PrintStream w, int tag) {
		// The serial is written in four right-aligned columns: 0 prints "   0" and 42 prints "
		// 42". Above 9999 only the low four digits remain, so 12345 prints "2345". Negative
		// serials, after the int counter overflows, print "   0".
		final char[] digits = new char[] { ' ', ' ', ' ', '0' };
		int n = digits.length;
		while (tag > 0 && n > 0) {
			digits[--n] = (char) ('0' + tag % 10);
			tag = tag / 10;
		}
		w.print(digits);
	}

	/**
	 * Returns the relative time representation of the current time as it would be printed in a trace record, but as a
	 * String.
	 *
	 * @return the time text
	 */
	public static String formatNow() {
		return formatTime(System.nanoTime());
	}

	/**
	 * Returns the relative time representation of the given time as it would be printed in a trace record, but as a
	 * String.
	 *
	 * @param time
	 *            the time to translate
	 *
	 * @return the time represented as an 11-character String
	 */
	public static String formatTime(final long time) {
		return formatTranslatedTime(time - TIME_ZERO_NANO);
	}

	/**
	 * Returns the relative time representation of the given time as it would be printed in a trace record, but as a
	 * String.
	 *
	 * @param time
	 *            the time to translate (which assumes the leading time has been subtracted off)
	 *
	 * @return the time represented as an 11-character String
	 */
	public static String formatTranslatedTime(final long time) {
		return new String(fillTranslatedTime(time));
	}

	/**
	 * Appends to the given buffer the relative time representation of the current time as it would be printed in a
	 * trace record.
	 *
	 * @param b
	 *            the buffer to which to append to
	 *
	 * @return the buffer, having appended the time text
	 */
	public static StringBuffer appendNow(final StringBuffer b) {
		return appendTime(b, System.nanoTime());
	}

	/**
	 * Appends to the given buffer the relative time representation of the given time as it would be printed in a trace
	 * record.
	 *
	 * @param b
	 *            the buffer to which to append to
	 * @param time
	 *            the time to translate
	 *
	 * @return the buffer, having appended the time text
	 */
	public static StringBuffer appendTime(final StringBuffer b, final long time) {
		return appendTranslatedTime(b, time - TIME_ZERO_NANO);
	}

	/**
	 * Appends to the given buffer the relative time representation of the given time as it would be printed in a trace
	 * record.
	 *
	 * @param b
	 *            the buffer to which to append to
	 * @param time
	 *            the time to translate (which assumes the leading time has been subtracted off)
	 *
	 * @return the buffer, having appended the time text
	 */
	public static StringBuffer appendTranslatedTime(final StringBuffer b, final long time) {
		b.append(fillTranslatedTime(time));
		return b;
	}

	/**
	 * format the elapsed nanoseconds as seconds (at most 3 digits), milliseconds and microseconds; higher digits are
	 * dropped.
	 */
	private static char[] fillTranslatedTime(long time) {
		// Layout is seconds in 3 columns, '.', milliseconds, ',', microseconds. Example:
		// 1,234,567,890 ns becomes 1,234,567 us and prints "  1.234,567"; 12 us prints "
		// 0.000,012". The early returns keep the preset zeros. Digits above 999 seconds are
		// dropped, so 1234.5 s prints "234.500,000".
		final char[] digits = new char[] { ' ', ' ', '0', '.', '0', '0', '0', ',', '0', '0', '0' };
		int n = digits.length;
		time = time / 1000; // ns to us
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		// The separator is already in place; this write, like the '.' one below, only moves n past
		// it.
		digits[--n] = ',';
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = '.';
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		time = time / 10;
		if (time <= 0) {
			return digits;
		}
		digits[--n] = (char) ('0' + time % 10);
		return digits;
	}

	/** write a trace record. */
	private static void print(final PrintStream w, final String tag, final int tagUsed, final long nanotime, final String thread,
			final String message, final Object[] parameters, final Throwable stack) {
		// Locking the stream keeps concurrent records, and the tee copy on standard error, from
		// interleaving.
		synchronized (w) {
			w.print("____LOG ");
			w.print(tag);
			final int n = tag.length();
			// Tags shorter than the longest configured tag are padded to it. Longer tags, such as
			// those beyond the cap, push the remaining columns to the right.
			if (n < longestNameLength) {
				// write whitespaces after tag name to account for longest name
				for (int i = n; i < longestNameLength; i++) {
					w.print(' ');
				}
			}
			w.print(' ');
			writeTag(w, tagUsed);
			w.print(": ");
			w.print(fillTranslatedTime(nanotime - TIME_ZERO_NANO)); // chars 0-10
			w.print(" [");
			final int m = thread.length();
			final int LIMIT = 16;
			// Names of up to 16 characters are padded after the bracket. Longer names keep the
			// first 7 and last 8 characters around '*', so "abcdefghijklmnopqrst" becomes
			// "abcdefg*mnopqrst".
			if (m <= LIMIT) {
				w.print(thread);
				w.print("] ");
				for (int i = m; i < LIMIT; i++) {
					w.print(' ');
				}
			} else { // long thread name
				for (int i = 0; i < LIMIT / 2 - 1; i++) {
					w.print(thread.charAt(i));
				}
				w.print('*');
				for (int i = m - LIMIT / 2; i < m; i++) {
					w.print(thread.charAt(i));
				}
				w.print("] ");
			}
			// Without parameters the message is written verbatim, so any "{0}" stays as text.
			if (parameters == null || parameters.length == 0) {
				w.println(message);
			} else {
				w.println(append(new StringBuffer(), message, parameters));
				// Only the last parameter is checked for a Throwable. If a marker refers to it, it
				// also appears in the message.
				final Object o = parameters[parameters.length - 1];
				if (o instanceof Throwable) {
					printStackTrace((Throwable) o, w);
				}
			}
			if (stack != null) {
				final StackTraceElement[] s = stack.getStackTrace();
				int i;
				// Skips the frames of the Log methods that created the Throwable. stackCount
				// counts from the first frame outside Log.
				for (i = 0; i < s.length && Log.class.getName().equals(s[i].getClassName()); i++) {
					// find the stack top outside Log
				}
				final int j = Math.min(s.length, i + stackCount);
				for (; i < j; i++) {
					final String frame = s[i].getClassName();
					// Frames are printed up to the first class that starts with the filter; that
					// frame itself is not printed.
					if (!Log.stackFilter.isEmpty() && frame.startsWith(Log.stackFilter)) {
						break;
					}
					w.print("\tat ");
					w.println(s[i]);
				}
			}
		}
	}

	/** print a stack trace. */
	private static void printStackTrace(final Throwable t, final PrintStream w) {
		synchronized (w) {
			// Only the frames are written here; the Throwable's own text appears only through a
			// marker in the message. Suppressed exceptions are not written.
			final StackTraceElement[] parentStack = t.getStackTrace();
			for (final StackTraceElement trace : parentStack) {
				w.println("\tat " + trace);
			}
			final Throwable ourCause = t.getCause();
			if (ourCause != null) {
				printStackTraceAsCause(ourCause, w, parentStack);
			}
		}
	}

	/** print stack trace as cause. */
	private static void printStackTraceAsCause(final Throwable t, final PrintStream w, final StackTraceElement[] parentStack) {
		final StackTraceElement[] stack = t.getStackTrace();
		// Walks both traces from the bottom to count shared frames. Example: a 10-frame cause
		// whose last 4 frames equal the last 4 of the enclosing trace prints 6 frames and then
		// "... 4 more".
		int m = stack.length - 1, n = parentStack.length - 1;
		while (m >= 0 && n >= 0 && stack[m].equals(parentStack[n])) {
			m--;
			n--;
		}
		final int framesInCommon = stack.length - 1 - m;
		w.println("Caused by: " + t);
		for (int i = 0; i <= m; i++) {
			w.println("\tat " + stack[i]);
		}
		if (framesInCommon != 0) {
			w.println("\t... " + framesInCommon + " more");
		}

		final Throwable ourCause = t.getCause();
		if (ourCause != null) {
			// Each cause is compared against the trace directly enclosing it, not against the top
			// one.
			printStackTraceAsCause(ourCause, w, stack);
		}
	}

	/** default formatter. */
	private static class DefaultFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			if (o == null) {
				b.append("null");
			} else {
				final Class<?> clazz = o.getClass();
				if (clazz.isArray()) {
					final Class<?> component = clazz.getComponentType();
					b.append(component.getName());
					b.append("[]{");
					// With the primitive array types registered in initFormatters, arrays reaching
					// here have object elements. Example: new String[] {"a", "b"} prints
					// "java.lang.String[]{a, b}". Elements go through Log.append, so their own
					// formatters apply.
					final Object[] array = (Object[]) o;
					if (array.length > 0) {
						Log.append(b, array[0]);
						for (int i = 1; i < array.length; i++) {
							b.append(", "); // NOI18N
							Log.append(b, array[i]);
						}
					}
					b.append("}");
				} else {
					b.append(o);
				}
			}
		}
	}

	/** boolean array. */
	private static class BooleanArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final boolean[] booleans = (boolean[]) o;
			if (booleans.length > 0) {
				b.append(booleans[0]);
			}
			for (int i = 1; i < booleans.length; i++) {
				b.append(", "); // NOI18N
				b.append(booleans[i]);
			}
			b.append('}');
		}
	}

	/** byte array. */
	private static class ByteArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final byte[] bytes = (byte[]) o;
			if (bytes.length > 0) {
				b.append(bytes[0]);
			}
			for (int i = 1; i < bytes.length; i++) {
				b.append(", "); // NOI18N
				b.append(bytes[i]);
			}
			b.append('}');
		}
	}

	/** char array. */
	private static class CharArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('"');
			for (final char c : (char[]) o) {
				switch (c) {
				case '"':
					b.append("\\\"");
					break;
				case '\\':
					b.append("\\\\");
					break;
				case '\b':
					b.append("\\b");
					break;
				case '\f':
					b.append("\\f");
					break;
				case '\n':
					b.append("\\n");
					break;
				case '\r':
					b.append("\\r");
					break;
				case '\t':
					b.append("\\t");
					break;
				default:
					// Other control characters below space are written as a backslash, 'u' and
					// four hex digits, zero-padded; char 31 gives "001f" after the 'u'. Characters
					// from space upward are copied as they are.
					if (c < ' ') {
						b.append("\\u");
						final String str = Integer.toHexString(c);
						b.append("0".repeat(Math.max(0, 4 - str.length())));
						b.append(str);
					} else {
						b.append(c);
					}
				}
			}
			b.append('"');
		}
	}

	/** short array. */
	private static class ShortArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final short[] shorts = (short[]) o;
			if (shorts.length > 0) {
				b.append(shorts[0]);
			}
			for (int i = 1; i < shorts.length; i++) {
				b.append(", "); // NOI18N
				b.append(shorts[i]);
			}
			b.append('}');
		}
	}

	/** int array. */
	private static class IntArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final int[] ints = (int[]) o;
			if (ints.length > 0) {
				b.append(ints[0]);
			}
			for (int i = 1; i < ints.length; i++) {
				b.append(", "); // NOI18N
				b.append(ints[i]);
			}
			b.append('}');
		}
	}

	/** long array. */
	private static class LongArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final long[] longs = (long[]) o;
			if (longs.length > 0) {
				b.append(longs[0]);
			}
			for (int i = 1; i < longs.length; i++) {
				b.append(", "); // NOI18N
				b.append(longs[i]);
			}
			b.append('}');
		}
	}

	/** float array. */
	private static class FloatArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final float[] floats = (float[]) o;
			if (floats.length > 0) {
				b.append(floats[0]);
			}
			for (int i = 1; i < floats.length; i++) {
				b.append(", "); // NOI18N
				b.append(floats[i]);
			}
			b.append('}');
		}
	}

	/** double array. */
	private static class DoubleArrayFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final double[] doubles = (double[]) o;
			if (doubles.length > 0) {
				b.append(doubles[0]);
			}
			for (int i = 1; i < doubles.length; i++) {
				b.append(", "); // NOI18N
				b.append(doubles[i]);
			}
			b.append('}');
		}
	}

	/** AWT event. */
	private static class AWTEventFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			final AWTEvent t = (AWTEvent) o;
			b.append(t.paramString());
			b.append('}');
		}
	}

	/** input event. */
	private static class InputEventFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			b.append("[when "); // NOI18N
			final InputEvent t = (InputEvent) o;
			// The event time is shown in milliseconds since Log was loaded.
			b.append(t.getWhen() - TIME_ZERO_MILLI);
			b.append("] "); // NOI18N
			b.append(t.paramString());
			b.append('}');
		}
	}

	/** action event. */
	private static class ActionEventFormatter implements Formatter {
		public void append(final StringBuffer b, final Object o) {
			b.append('{');
			b.append("[when "); // NOI18N
			final ActionEvent t = (ActionEvent) o;
			b.append(t.getWhen() - TIME_ZERO_MILLI);
			b.append("] "); // NOI18N
			b.append(t.paramString());
			b.append('}');
		}
	}

}

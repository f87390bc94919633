/*
 * Writes JSON text to an Appendable from a sequence of calls: start/startArray open a node, name
 * writes a key, value writes a scalar, and end/endArray close the node. A stack of NodeState
 * records the open nodes. The top node's hasPrevious flag decides whether the next item needs a
 * leading comma, and each close checks that the node type matches. name and value share that flag,
 * so a key and its value are separated only by a colon. IOExceptions from the Appendable surface
 * as unchecked exceptions.
 */
package oracle.dbtools.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.namespace.QName;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;

public class JSONFormatter implements Closeable, JSONRenderer {

	public JSONFormatter(final Appendable stream) {
		w = stream;
	}
	
	@Override
	public void close() throws IOException {
		Closeables.close(w);
	}
	
	@Override
	public void end() {
		// pop throws IllegalStateException on an empty stack or an array on top, so nothing is
		// printed then; on success the parent marks the closed object as a written item, so a
		// following sibling gets a comma.
		if (pop(NodeType.OBJECT)) {
			_closeBrace(); hasPrevious(true);
		}
	}
	
	@Override
	public void endArray() {
		if (pop(NodeType.ARRAY)) {
			_closeArray(); hasPrevious(true);
		}
	}
	
	@Override
	public void flush(final boolean endOfStream) {
		// Open nodes are closed innermost first, so a writer stopped after start(), name(),
		// startArray() emits ']' then '}'.
		if (endOfStream) {
			/* Autoclose open nodes */
			while (!state.isEmpty()) {
				NodeType peek = state.peek().type;
				if (NodeType.OBJECT == peek) {
					end();
				} else {
					endArray();
				}
			}
		}
		// Only Flushable targets are flushed; other Appendables are left as they are.
		if (w instanceof Flushable) {
			try {
				((Flushable)w).flush();
			} catch (final IOException ioe) {
				throw JSONIOExceptionImpl.wrap(ioe);
			}
		}
	}

	@Override
	public void name(final QName name) {
		checkForPrevious();
		/* A prefix is joined to the local part with '$' */
		final StringBuilder n = new StringBuilder();
		final String prefix = name.getPrefix();
		final String localPart = name.getLocalPart();
		if (!NullOrEmpty.nullOrEmpty(prefix)) {
			n.append(prefix);
			n.append("$");
		}
		n.append(localPart);
		// For prefix "x" and local part "y" the key is written as "x$y":, with _colon supplying
		// the closing quote.
		_quote(); _escape(n); _colon();
		previousName(n.toString());
	}
	
	@Override
	public void property(final QName name, final CharSequence value) {
		name(name); value(value);
	}
	
	@Override
	public void start() {
		// The new node takes the last key written in the parent as its label; at top level the
		// label is empty.
		String name = "";
		if (!state.isEmpty()) {
			final NodeState state = this.state.peek();
			name = state.previousName;
			// After name() the flag is false, so an object that is a property value gets no comma;
			// after a sibling it is true.
			if (state.hasPrevious) {
				_comma();
			}
		}
		_openBrace();
		push(NodeType.OBJECT, name);
	}
	
	@Override
	public void startArray() {
		String name = "";
		if (!state.isEmpty()) {
			name = state.peek().previousName;
			if (state.peek().hasPrevious) {
				_comma();
			}
		}
		_openArray();
		push(NodeType.ARRAY, name);
	}
	
	@Override
	public void text(final CharSequence text) {
		property(TEXT, text);
	}
	
	@Override
	public String toString() {
		return "(state=" + state + ", w=<<" + w + ">>)";
	}
	
	@Override
	public void value(final Boolean value) {
		if (null == value) {
			_value((Readable)null);	
		} else {
			_value(toReader(value));
		}
	}

	@Override
	public void value(final CharSequence value) {
		value(oracle.dbtools.common.util.Readers.reader(value));
	}
	
	@Override
	public void value(final Number value) {
		if (null == value) {
			_value((Readable)null);
		} else {
			final String text = string(value);
			_value(oracle.dbtools.common.util.Readers.reader(text));
		}
	}

	@Override
	public void value(final Reader value) {
		if (null == value) {
			_value((Readable)null);
		} else {
			// Escaped by JSONEncoder and wrapped in quotes; the builder is sized for the encoded
			// text plus both quote characters.
			final CharSequence encoded = JSONEncoder.encode(value);
			final StringBuilder quoted = 
					new StringBuilder(encoded.length() + QUOTE.length() * 2)
					.append(QUOTE)
					.append(encoded)
					.append(QUOTE);
			_value(oracle.dbtools.common.util.Readers.reader(quoted));
		}
	}

	private void _closeArray() { print("]"); }
	
	private void _closeBrace() { print("}"); }
	
	private void _colon() { print("\":"); }
	
	private void _comma() { print(","); }
	
	// Escapes the value; the surrounding quotes are written by the caller
	private void _escape(final CharSequence value) {
		print(JSONEncoder.encode(oracle.dbtools.common.util.Readers.reader(value)));
	}
	
	private void _null() { print("null"); }
	
	private void _openArray() { print("["); }
	
	private void _openBrace() { print("{"); }
	
	private void _quote() { print(QUOTE); }
	
	/**
	 * checkForPrevious runs first so any comma precedes the value; setting the flag afterwards
	 * gives the next sibling a comma.
	 */
	private void _value(final Readable value) {
		final boolean nullValue = null == value;
		checkForPrevious();
		if (nullValue) {
			_null();
		} else {
			try {
				StreamCopy.drain(value, w);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		hasPrevious(true);
	}
	
	/**
	 * Clearing the flag after the comma stops a value that follows name() from writing a second
	 * comma; at top level nothing is written.
	 */
	private void checkForPrevious() {
		/* Check for previous */
		boolean doComma = false;
		if (!this.state.isEmpty()) {
			final NodeState state = this.state.peek();
			if (state.hasPrevious) {
				doComma = true;
			}
		}
		if (doComma) {
			_comma();
			hasPrevious(false);
		}
	}
	
	private void hasPrevious(final boolean value) {
		if (!state.isEmpty()) {
			state.peek().hasPrevious = value;
		}
	}
	
	/**
	 * The top node is removed before its type is compared, so a mismatch still pops it before
	 * throwing.
	 */
	private boolean pop(final NodeType expected) {
		if (state.isEmpty()) {
			throw new IllegalStateException("Expected: " + expected + " on stack, but stack was empty");
		}
		final NodeState actual = state.pop();
		if (expected == actual.type) {
			return true;
		}
		throw new IllegalStateException("Expected: " + expected + " on stack, but popped: " + actual.type);
	}
	
	private void previousName(final String name) {
		if (!state.isEmpty()) {
			state.peek().previousName = name;
		}
	}
	
	private void print(final CharSequence s) {
		try {
			w.append(s);
		} catch (final IOException ioe) {
			throw JSONIOExceptionImpl.wrap(ioe);
		}
	}
	
	private void push(final NodeType type, final String name) {
		state.push(new NodeState(type, name));
	}
	
	private Reader toReader(final boolean value) {
		return value ? oracle.dbtools.common.util.Readers.reader("true") : oracle.dbtools.common.util.Readers.reader("false");
	}
	
	private static String string(final Number value) {
		boolean quote = false;
		String text = PrimitiveTypes.string(value);
		if (null != value) {
			final double d = value.doubleValue();
			// Double.NaN or an infinity gets its text wrapped in double quotes, since JSON has no
			// bare literal for them; finite numbers stay unquoted.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				quote = true;
			}
		}
		if (quote) {
			text = "\"" + text + "\"";
		}
		return text;
	}
	
	private final Deque<NodeState> state = new ArrayDeque<NodeState>();
	private final Appendable w;
	private static final String QUOTE = "\"";
	private static final QName TEXT = new QName("$t");
	
	/**
	 * Per-node bookkeeping: the type for close checks, the label for toString, and whether an item
	 * has been written yet.
	 */
	private final static class NodeState {
		
		NodeState(final NodeType type, final String name) {
			this.type = type;
			this.name = name;
		}
		
		@Override
		public String toString() {
			final StringBuilder b = new StringBuilder();
			if (!name.isEmpty()) {
				b.append(name);
				b.append(": ");
			}
			b.append((type == NodeType.ARRAY) ? "[...]" : "{...}");
			return b.toString();
		}
		
		boolean hasPrevious = false;
		/* Name of the last property written in this node, used to label nested nodes */
		transient String previousName = "";
		
		private final String name;
		private final NodeType type;
	}
	
	private enum NodeType {
		ARRAY, 
		OBJECT
	}

}

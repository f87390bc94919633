/*
 * Builds immutable statements. query() and call() hand out a mutable BuilderImpl that gathers the
 * text and the declared parameters, and build() freezes them into a StatementImpl. Every parameter
 * map is keyed by key(), the lower-cased name, so lookups, declarations and references in the text
 * match ignoring case. build() merges the parameters found in the text into the declared ones, and
 * modify() turns a statement back into a builder seeded with copies of its state.
 */
package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Makes statements. A parameter the text uses ({@code :name}) and the builder does not declare is
 * a {@code String} read by the statement ({@link ParameterAccess#IN}); parameter names ignore case.
 */
@Provides
public class StatementsProvider implements Statements {
	private final Log log;

	@Inject
	public StatementsProvider(final Log log) {
		this.log = log;
	}

	@Override
	public Statement.Builder query() {
		return new BuilderImpl(Statement.Type.QUERY);
	}

	@Override
	public Statement.Builder call() {
		return new BuilderImpl(Statement.Type.CALL);
	}

	private final class BuilderImpl implements Statement.Builder {
		private final Statement.Type type;
		private StringBuilder text = new StringBuilder();
		private final Map<String, Statement.Parameter> parameters = new LinkedHashMap<>();
		private final List<String> generatedColumns = new ArrayList<>();

		BuilderImpl(final Statement.Type type) {
			this.type = type;
		}

		/**
		 * Seeds a builder by copying a statement. Its parameters include those that build()
		 * inferred from the text, so they stay declared even if content() later replaces the text.
		 */
		BuilderImpl(final StatementImpl existing) {
			this(existing.type);
			text.append(existing.text);
			parameters.putAll(existing.parameters);
			generatedColumns.addAll(existing.generatedColumns);
		}

		@Override
		public Statement build() {
			// Works on a copy, so repeated build() calls leave the builder unchanged. A declared
			// parameter is never replaced, and one the text doesn't use is kept. A name from the
			// text that differs only in case from a declared or earlier name adds nothing, because
			// its lower-cased key is already present.
			final Map<String, Statement.Parameter> all = new LinkedHashMap<>(parameters);
			for (final String name : new StatementTemplate(text.toString()).parameters()) {
				if (!all.containsKey(key(name))) {
					all.put(key(name), StatementParameter.builder().name(name).build());
				}
			}
			final StatementImpl stmt = new StatementImpl(type, text.toString(), all, generatedColumns);
			// Checked first, so the statement and its parameter list are turned into text only
			// when FINEST logging is on.
			if (log.isLoggable(Log.FINEST)) {
				log.finest("statement: " + stmt + " " + all.values());
			}
			return stmt;
		}

		@Override
		public Statement.Builder append(final char c) {
			text.append(c);
			return this;
		}

		@Override
		public Statement.Builder append(final CharSequence csq) {
			text.append(csq);
			return this;
		}

		@Override
		public Statement.Builder append(final CharSequence csq, final int start, final int end) {
			text.append(csq, start, end);
			return this;
		}

		@Override
		public Statement.Builder prepend(final CharSequence prefix) {
			text.insert(0, prefix);
			return this;
		}

		@Override
		public Statement.Builder content(final CharSequence content) {
			// Replaces the text entirely, while the declared parameters stay.
			text = new StringBuilder(content);
			return this;
		}

		@Override
		public Statement.Builder generatedColumns(final Iterable<String> columns) {
			for (final String column : columns) {
				generatedColumns.add(column);
			}
			return this;
		}

		@Override
		public Statement.Builder generatedColumns(final String... columns) {
			return generatedColumns(Arrays.asList(columns));
		}

		@Override
		public Statement.Builder parameters(final Iterable<? extends Statement.Parameter> parameters) {
			for (final Statement.Parameter p : parameters) {
				// A later parameter whose name differs only in case replaces the earlier one but
				// keeps its place in the map's order.
				this.parameters.put(key(p.name()), p);
			}
			return this;
		}

		@Override
		public Statement.Builder parameter(final String name) {
			return parameter(name, String.class);
		}

		@Override
		public Statement.Builder parameter(final String name, final Class<?> type) {
			return parameter(name, type, ParameterAccess.IN);
		}

		@Override
		public Statement.Builder parameter(final String name, final DataType datatype) {
			return parameter(name, datatype, ParameterAccess.IN);
		}

		@Override
		public Statement.Builder parameter(final String name, final Class<?> type, final ParameterAccess access) {
			parameters.put(key(name), StatementParameter.builder().name(name).type(type).access(access).build());
			return this;
		}

		@Override
		public Statement.Builder parameter(final String name, final DataType datatype, final ParameterAccess access) {
			parameters.put(key(name), StatementParameter.builder().name(name).type(datatype).access(access).build());
			return this;
		}

		@Override
		public Statement.Builder parameter(final String name, final Statement.Parameter parameter,
				final ParameterAccess access) {
			// Derives a copy of the given parameter, renamed and with the new access; the given
			// parameter itself is untouched.
			parameters.put(key(name), parameter.modify().name(name).access(access).build());
			return this;
		}

		@Override
		public Statement.Type type() {
			return type;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}

	private final class StatementImpl implements Statement {
		private final Statement.Type type;
		private final String text;
		private final Map<String, Statement.Parameter> parameters;
		private final List<String> generatedColumns;

		StatementImpl(final Statement.Type type, final String text, final Map<String, Statement.Parameter> parameters,
				final List<String> generatedColumns) {
			this.type = type;
			this.text = text;
			// Copies both collections, so changes made to the builder after build() cannot reach
			// the statement.
			this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
			this.generatedColumns = Collections.unmodifiableList(new ArrayList<>(generatedColumns));
		}

		@Override
		public Iterator<String> iterator() {
			// Gives names in map order, declared ones first and then those inferred from the text,
			// each with its stored spelling.
			final List<String> names = new ArrayList<>();
			for (final Statement.Parameter p : parameters.values()) {
				names.add(p.name());
			}
			return names.iterator();
		}

		@Override
		public boolean isEmpty() {
			// Text that holds only whitespace counts as empty.
			return text.trim().isEmpty();
		}

		@Override
		public Iterable<String> generatedColumns() {
			return generatedColumns;
		}

		@Override
		public Iterable<Statement.Parameter> outbound() {
			// Collects the OUT and INOUT parameters into a fresh list, in map order.
			final List<Statement.Parameter> out = new ArrayList<>();
			for (final Statement.Parameter p : parameters.values()) {
				if (p.outbound()) {
					out.add(p);
				}
			}
			return out;
		}

		@Override
		public Statement.Parameter parameter(final String name) {
			return parameters.get(key(name));
		}

		@Override
		public String text() {
			return text;
		}

		@Override
		public Statement.Type type() {
			return type;
		}

		/**
		 * @return true when the statement has one of the parameters named (declared, or used by
		 *         its text)
		 */
		@Override
		public boolean usesParameters(final String... names) {
			for (final String name : names) {
				// Matches ignoring case; returns true at the first name found, and false when no
				// names are passed.
				if (parameters.containsKey(key(name))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Statement.Builder modify() {
			return new BuilderImpl(this);
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static String key(final String name) {
		return name.toLowerCase(Locale.ROOT);
	}
}

/*
 * Wraps a builder from a private StatementsProvider and returns itself from most methods, so that
 * calls can be chained. The exceptions are generatedColumns(Iterable) and parameters(...), which
 * return the delegate's own builder. The static helpers turn a statement into "encoded" text,
 * where each parameter becomes a block comment holding its access mode and escaped name, followed
 * by "?". They also decode those comments back into name and access. StatementBinder depends on
 * this pairing to find placeholder positions.
 */
package oracle.dbtools.common.stmt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.logging.LegacyLoggingAdaptor;
import oracle.dbtools.common.stmt.Statement.Builder;
import oracle.dbtools.common.stmt.Statement.Parameter;
import oracle.dbtools.common.stmt.Statement.Type;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.raptor.datatypes.DataType;

public class StatementBuilder implements Builder {

    private final Builder delegate;

    private StatementBuilder(Builder delegate) {
        // Rejecting null here makes a bad delegate fail at construction instead of at the first
        // delegated call.
        if (delegate == null)
            throw new NullPointerException();
        this.delegate = delegate;
    }

    @Override
    public Builder append(char c) {
        delegate.append(c);
        return this;
    }

    @Override
    public StatementBuilder append(CharSequence text) {
        delegate.append(text);
        return this;
    }

    @Override
    public Builder append(CharSequence csq, int start, int end) {
        delegate.append(csq, start, end);
        return this;
    }

    @Override
    public Statement build() {
        return delegate.build();
    }

    @Override
    public Builder content(CharSequence text) {
        delegate.content(text);
        return this;
    }

    @Override
    public Builder generatedColumns(Iterable<String> columns) {
        // Returns the delegate, not this wrapper, so further chained calls go straight to the
        // delegate.
        return delegate.generatedColumns(columns);
    }

    @Override
    public StatementBuilder generatedColumns(String... columns) {
        delegate.generatedColumns(columns);
        return this;
    }

    @Override
    public StatementBuilder parameter(String name) {
        // A parameter given by name alone defaults to String type with IN access.
        return this.parameter(name, String.class);
    }

    @Override
    public StatementBuilder parameter(String name, Class<?> type) {
        return parameter(name, type, ParameterAccess.IN);
    }

    @Override
    public StatementBuilder parameter(String name, DataType datatype) {
        return parameter(name, datatype, ParameterAccess.IN);
    }

    @Override
    public StatementBuilder parameter(String name, Class<?> type, ParameterAccess access) {
        delegate.parameter(name, type, access);
        return this;
    }

    @Override
    public StatementBuilder parameter(String name, DataType datatype, ParameterAccess access) {
        delegate.parameter(name, datatype, access);
        return this;
    }

    @Override
    public StatementBuilder parameter(String name, Parameter parameter, ParameterAccess access) {
        delegate.parameter(name, parameter, access);
        return this;
    }

    @Override
    public Builder parameters(Iterable<? extends Parameter> parameters) {
        return delegate.parameters(parameters);
    }

    @Override
    public Builder prepend(CharSequence text) {
        delegate.prepend(text);
        return this;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public Type type() {
        return delegate.type();
    }

    public static StatementBuilder call() {
        return new StatementBuilder(PROVIDER.call());
    }

    public static String encode(Statement stmt) {
        // The map keeps parameter order and maps each name to its comment-plus-"?" form, which is
        // then given to StatementTemplate together with the statement text.
        Map<String, String> vars = encodeParams(stmt);

        StatementTemplate t = new StatementTemplate(stmt.text());
        return t.encode(vars);
    }

    public static StatementBuilder query() {
        return new StatementBuilder(PROVIDER.query());
    }

    /**
     * Each listed name becomes a String IN parameter, for example query("select * from t where id
     * = :id", "id").
     */
    public static Statement query(String text, String... params) {
        StatementBuilder b = query().append(text);
        for (String param : params) {
            b.parameter(param);
        }
        return b.build();
    }

    private static Map<String, String> encodeParams(Statement stmt) {
        Map<String, String> vars = new LinkedHashMap<String, String>();
        // Iterating the statement yields its parameter names, and each name is looked up to get
        // its access mode.
        for (String name : stmt) {
            Parameter p = stmt.parameter(name);
            vars.put(name, encodeParameterAsComment(p, name));
        }

        return vars;
    }

    static String encodeParameterAsComment(Parameter parameter, String name) {
        StringBuilder b = new StringBuilder();
        b.append("/*");
        b.append(parameter.access());
        b.append(":");
        b.append(escapeForComment(name));
        b.append("*/?");
        return b.toString();
    }

    /**
     * Only the name and access are restored, not the type, which is why callers look the full
     * parameter up on the statement by name. Text that does not match the pattern returns null,
     * and callers skip it.
     */
    static Parameter decodeNameFromComment(CharSequence text) {
        Matcher m = PARAM_PATTERN.matcher(text);
        if (m.matches()) {
            return StatementParameter.builder()//
                    .name(unescapeForComment(m.group(2)))//
                    .access(ParameterAccess.value(m.group(1)))//
                    .build();
        } else {
            return null;
        }
    }

    static boolean startsWithPlaceholder(CharSequence text) {
        Matcher m = PLACEHOLDER_PATTERN.matcher(text);
        // The pattern is anchored at the start, so "  ?, x" matches but "x ?" does not.
        return m.find();
    }

    static boolean endsWithBindToken(CharSequence text) {
        Matcher m = BIND_TOKEN_PATTERN.matcher(text);
        // Group 1 holds the backslashes before a trailing colon, and an even count means the colon
        // itself is not escaped. So "a\\:" returns true and "a\:" returns false.
        return m.find() && m.group(1).length() % 2 == 0;
    }

    static String escapeForComment(String text) {
        if (text != null) {
            return text.replaceAll("([\\\\*/])", "\\\\$1");
        } else {
            return text;
        }
    }

    static String unescapeForComment(String text) {
        if (text != null) {
            // Removes the backslash in front of each escaped backslash, star or slash, reversing
            // escapeForComment.
            return text.replaceAll("([\\\\])([\\\\*/])", "$2");
        } else {
            return text;
        }
    }

    private static final Statements PROVIDER = new StatementsProvider(//
            new LegacyLoggingAdaptor(Log.get(StatementBuilder.class)));
    private static final Pattern PARAM_PATTERN = Pattern.compile("^/\\*(in|out|inout):([^\0]+?)\\*/$");
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("^\\p{Space}*[?]");
    private static final Pattern BIND_TOKEN_PATTERN = Pattern.compile("([\\\\]*)(:)$");
}

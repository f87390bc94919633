/*
 * Describes a prepared SQL statement: its text, its type, named parameters that can be looked up
 * by name, and the generated columns it returns. Iterating a statement yields its parameter names,
 * and StatementBuilder.encodeParams relies on this by calling parameter(name) for each name.
 * Statement.Builder collects text, parameters and generated columns, and then produces the
 * statement.
 */
package oracle.dbtools.common.stmt;

import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.common.util.MaybeEmpty;
import oracle.dbtools.raptor.datatypes.DataType;

public interface Statement extends Iterable<String>, MaybeEmpty {
    Iterable<String> generatedColumns();

    Iterable<Parameter> outbound();

    Parameter parameter(String name);

    String text();

    Type type();

    /**
     * Takes a varargs list of names; QueryPagination passes the four paging names here to decide
     * whether a statement is paginated.
     */
    boolean usesParameters(String... names);

    enum Type {
        CALL, QUERY
    };

    /**
     * A parameter carries its access mode and logical type, and reports its direction through
     * inbound() and outbound(), which StatementBinder uses to decide what to bind.
     */
    interface Parameter extends DataIdentifier {
        ParameterAccess access();

        Class<?> logicalType();

        boolean outbound();

        boolean inbound();

        Object cast(Object value);

        Builder modify();

        interface Builder extends DataIdentifier.Builder {
            Parameter build();

            Builder name(String name);

            Builder access(ParameterAccess access);

            Builder type(Class<?> type);

            Builder type(Class<?> type, Class<?> elementType);

            Builder type(DataType type);
        }
    }

    /**
     * Extends Appendable, so the statement text can be written with the usual append calls before
     * build() is invoked.
     */
    interface Builder extends CanBuild<Statement>, Appendable {
        Builder append(char c);

        Builder append(CharSequence text);

        Builder append(CharSequence csq, int start, int end);

        Builder generatedColumns(Iterable<String> columns);

        Builder generatedColumns(String... columns);

        Builder parameters(Iterable<? extends Parameter> parameters);

        Builder parameter(String name);

        Builder parameter(String name, Class<?> type);

        Builder parameter(String name, DataType datatype);

        Builder parameter(String name, Class<?> type, ParameterAccess access);

        Builder parameter(String name, DataType datatype, ParameterAccess access);

        Builder parameter(String name, Parameter parameter, ParameterAccess access);

        Builder prepend(CharSequence text);

        Type type();
        
        Builder content(CharSequence text);
               
    }

    Builder modify();
}

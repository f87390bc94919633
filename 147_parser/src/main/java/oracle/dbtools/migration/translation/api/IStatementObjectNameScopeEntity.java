package oracle.dbtools.migration.translation.api;

/**
 * An object a statement names (a table, a view, ...), in the scope the translation resolves names
 * in: its schema, its name, its type, and whether it is one the translation derived.
 */
public interface IStatementObjectNameScopeEntity {
    String getSchemaName();

    String getObjectName();

    String getType();

    boolean isDerived();
}

package oracle.dbtools.raptor.datatypes;

import java.sql.PreparedStatement;

/**
 * What a binding is made for: the kind of statement the values go to and the provider of the
 * connection it runs on.
 */
public class BindContext {
    private final Class<? extends PreparedStatement> statementClass;
    private final DataTypeConnectionProvider<?> connectionProvider;

    BindContext(Class<? extends PreparedStatement> statementClass, DataTypeConnectionProvider<?> connectionProvider) {
        this.statementClass = statementClass;
        this.connectionProvider = connectionProvider;
    }

    public Class<? extends PreparedStatement> getStatementClass() {
        return statementClass;
    }

    public DataTypeConnectionProvider<?> getDataTypeConnectionProvider() {
        return connectionProvider;
    }
}

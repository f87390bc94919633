package oracle.dbtools.raptor.datatypes;

import java.util.ArrayList;
import java.util.List;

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

    private List<String> bindTokens = new ArrayList<String>();

    /** The bind tokens of the block the bindings go to, in the order of its placeholders. */
    public void setBindTokens(List<String> bindTokens) {
        this.bindTokens = new ArrayList<String>(bindTokens);
    }

    public List<String> getBindTokens() {
        return bindTokens;
    }
}

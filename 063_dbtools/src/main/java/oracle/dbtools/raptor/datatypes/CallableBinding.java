package oracle.dbtools.raptor.datatypes;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The binding of one parameter into a callable statement: the part of the PL/SQL block it needs,
 * its bind token, how its value is bound and how its output is read back.
 */
public interface CallableBinding<P extends DataBinding> {
    P getParameter();

    DataType getDataType();

    BindingMode getMode();

    void setByNameBindToken(String bindToken);

    String getByNameBindToken();

    void setByPositionBindToken(String bindToken);

    String getByPositionBindToken();

    BindingStyle getBindingStyle(BindingMode mode);

    String getBindToken(BindingMode mode);

    DataValue getInput() throws SQLException;

    DataValue getOutput() throws SQLException;

    CallableStatement getCallableStatement();

    /** Binds the value (and registers the output) on the statement. */
    void bind(CallableStatement stmt, DataValue value) throws SQLException;

    /** Registers the output only. */
    void bind(CallableStatement stmt) throws SQLException;

    PLSQLBoundBlockBuilder getBuilder();

    PLSQLBoundBlockBuilder getBuilder(PLSQLBoundBlockBuilder builder);

    void reportBinding(StringBuilder buffer, DataValue value);

    void reportBinding(StringBuilder buffer, String nullToken, DataValue value);

    boolean isSupported(BindingMode mode);

    /** The binding as separate IN and OUT halves, for a value that cannot travel both ways at once. */
    CallableBindingSplitMode<P> getSplitModeBinding();
}

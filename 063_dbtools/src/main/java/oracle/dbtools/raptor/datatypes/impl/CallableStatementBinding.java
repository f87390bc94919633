package oracle.dbtools.raptor.datatypes.impl;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.CallableBindingSplitMode;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * The binding of a parameter into a callable statement by its bind token (":NAME"; the
 * parameter's name unless a token is set; RETURN for a function's value, which has none). The value goes to the placeholder of the token in the
 * context's bind tokens when the context has them, else to the statement's parameter of that name;
 * a function's return value is assigned to it.
 */
public class CallableStatementBinding extends CallableBindingImpl<DataParameter> implements BindingStrategy {
    private final BindContext context;
    private String byNameToken;
    private String byPositionToken;
    private CallableStatement statement;

    public CallableStatementBinding(BindContext context, DataParameter parameter) {
        super(parameter);
        this.context = context;
    }

    @Override
    public void setByNameBindToken(String bindToken) {
        byNameToken = bindToken;
    }

    @Override
    public String getByNameBindToken() {
        return byNameToken;
    }

    @Override
    public void setByPositionBindToken(String bindToken) {
        byPositionToken = bindToken;
    }

    @Override
    public String getByPositionBindToken() {
        return byPositionToken;
    }

    @Override
    public BindingStyle getBindingStyle(BindingMode mode) {
        return byPositionToken != null && byNameToken == null ? BindingStyle.POSITION : BindingStyle.NAME;
    }

    @Override
    public String getBindToken(BindingMode mode) {
        String token = byNameToken != null ? byNameToken : byPositionToken != null ? byPositionToken : param.getName();
        token = token == null && this.mode == BindingMode.RETURN ? "RETURN" : token; // a function's value has no name
        return token == null || token.startsWith(":") ? token : ":" + token;
    }

    @Override
    public CallableStatement getCallableStatement() {
        return statement;
    }

    @Override
    protected void setCallableStatement(CallableStatement stmt) {
        statement = stmt;
    }

    /** The placeholder of the token among the context's bind tokens (1 is the first), or 0. */
    private int position() {
        return context == null ? 0 : context.getBindTokens().indexOf(getBindToken(mode)) + 1;
    }

    private String name() {
        return getBindToken(mode).substring(1);
    }

    @Override
    protected void customBindIN(DataValue value) throws SQLException {
        Object v = value == null || value.isNull() ? null : value.getTypedValue(ValueType.DATUM);
        int sqlType = dataType.getSqlDataType(ValueType.DATUM);
        int i = position();
        if (v == null) {
            if (i > 0) {
                statement.setNull(i, sqlType);
            } else {
                statement.setNull(name(), sqlType);
            }
        } else if (i > 0) {
            statement.setObject(i, v);
        } else {
            statement.setObject(name(), v);
        }
    }

    @Override
    protected void customBindOUT() throws SQLException {
        int sqlType = dataType.getSqlDataType(ValueType.DATUM);
        int i = position();
        if (i > 0) {
            statement.registerOutParameter(i, sqlType);
        } else {
            statement.registerOutParameter(name(), sqlType);
        }
    }

    @Override
    protected DataValue customOutput() throws SQLException {
        if (outputValue == null && statement != null && mode.getEffectiveMode() != BindingMode.IN) {
            int i = position();
            outputValue = dataType.getDataValue(i > 0 ? statement.getObject(i) : statement.getObject(name()));
        }
        return outputValue;
    }

    @Override
    protected PLSQLBoundBlockBuilder customBuilder(PLSQLBoundBlockBuilder builder) {
        String token = getBindToken(mode);
        builder.addComponent(mode == BindingMode.RETURN ? PLSQLBlockComponent.ReturnAssignment : PLSQLBlockComponent.CallArguments, token);
        return builder.addComponent(PLSQLBlockComponent.BindTokens, token);
    }

    @Override
    protected void customReportBinding(StringBuilder buffer, String nullToken, DataValue value) {
        reportBinding(buffer, nullToken, getBindToken(mode), dataType, mode,
                      value == null || value.isNull() ? null : String.valueOf(value.getStringValue()));
    }

    /** The value travels both ways on the one placeholder: no split is needed. */
    @Override
    protected CallableBindingSplitMode<DataParameter> customSplitModeBinding() {
        return null;
    }

    @Override
    public void uncacheValues() {
        inputValue = null;
        outputValue = null;
    }
}

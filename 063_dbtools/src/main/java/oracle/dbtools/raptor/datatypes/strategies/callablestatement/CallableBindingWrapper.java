/*
 * Passes every call through to the wrapped binding except getParameter, which returns the
 * parameter given at construction. Block part, bind tokens, statement, input and output values,
 * builder and split mode therefore all come from the wrapped binding, while callers that read the
 * parameter see the substitute. The setters write into the wrapped binding, so a token set here is
 * shared with the binding itself and with any other wrapper around it.
 */
package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.CallableBindingSplitMode;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;

/**
 * A binding that binds as another one does (same block part, token and statement) but for
 * another parameter: the runner's per-row arguments of a dynamic test take the place of the
 * test's own.
 */
public class CallableBindingWrapper implements BindingStrategy {
    private final BindingStrategy binding;
    private final DataParameter parameter;

    public CallableBindingWrapper(BindingStrategy binding, DataParameter parameter) {
        this.binding = binding;
        this.parameter = parameter;
    }

    /**
     * The only member not delegated: it returns the substitute parameter, which need not be the
     * one the wrapped binding was built for.
     */
    public DataParameter getParameter() {
        return parameter;
    }

    public DataType getDataType() {
        return binding.getDataType();
    }

    public BindingMode getMode() {
        return binding.getMode();
    }

    /**
     * Stores the token on the wrapped binding, not on this wrapper, so a later read through the
     * binding itself sees it too.
     */
    public void setByNameBindToken(String bindToken) {
        binding.setByNameBindToken(bindToken);
    }

    public String getByNameBindToken() {
        return binding.getByNameBindToken();
    }

    public void setByPositionBindToken(String bindToken) {
        binding.setByPositionBindToken(bindToken);
    }

    public String getByPositionBindToken() {
        return binding.getByPositionBindToken();
    }

    public BindingStyle getBindingStyle(BindingMode mode) {
        return binding.getBindingStyle(mode);
    }

    public String getBindToken(BindingMode mode) {
        return binding.getBindToken(mode);
    }

    /**
     * The value is read from the wrapped binding, not from the parameter that getParameter
     * returns.
     */
    public DataValue getInput() throws SQLException {
        return binding.getInput();
    }

    public DataValue getOutput() throws SQLException {
        return binding.getOutput();
    }

    public CallableStatement getCallableStatement() {
        return binding.getCallableStatement();
    }

    /**
     * Binding runs against the given statement exactly as the wrapped binding would, with its
     * tokens and style.
     */
    public void bind(CallableStatement stmt, DataValue value) throws SQLException {
        binding.bind(stmt, value);
    }

    public void bind(CallableStatement stmt) throws SQLException {
        binding.bind(stmt);
    }

    public PLSQLBoundBlockBuilder getBuilder() {
        return binding.getBuilder();
    }

    public PLSQLBoundBlockBuilder getBuilder(PLSQLBoundBlockBuilder builder) {
        return binding.getBuilder(builder);
    }

    public void reportBinding(StringBuilder buffer, DataValue value) {
        binding.reportBinding(buffer, value);
    }

    public void reportBinding(StringBuilder buffer, String nullToken, DataValue value) {
        binding.reportBinding(buffer, nullToken, value);
    }

    public boolean isSupported(BindingMode mode) {
        return binding.isSupported(mode);
    }

    public CallableBindingSplitMode<DataParameter> getSplitModeBinding() {
        return binding.getSplitModeBinding();
    }

    /**
     * Clears the wrapped binding's cache, so every user of that binding must read its values
     * again.
     */
    public void uncacheValues() {
        binding.uncacheValues();
    }
}

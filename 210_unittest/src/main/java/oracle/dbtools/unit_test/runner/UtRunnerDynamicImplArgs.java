/*
 * Wraps another argument and lets a map of run-time values replace its input and result values.
 * For each of those two values, the map entry for the selector wins; a null map, a missing key or
 * a null entry falls back to the wrapped argument. Every other getter, getOutput included, is
 * forwarded unchanged, while bind sends the possibly replaced input value to the statement.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.unit_test.testObjects.UtTestImplArgs;

public class UtRunnerDynamicImplArgs implements UtRunnerImplArgs{
    protected final UtRunnerImplArgs arg;
    protected final Map<UtTestImplArgs.ValueSelector, DataValue> dynamicValues;

    public UtRunnerDynamicImplArgs(UtRunnerImplArgs arg, Map<UtTestImplArgs.ValueSelector, DataValue> dynamicValues) {
        super();
        this.arg = arg;
        this.dynamicValues = dynamicValues;
    }
    
    /**
     * Returns null both when no map was given and when the selector has no entry; callers treat
     * both cases as "use the wrapped value".
     */
    private DataValue getValue(UtTestImplArgs.ValueSelector valueSelector) {
        DataValue v = null; 
        if (dynamicValues!=null) {
            v = dynamicValues.get(valueSelector);
        }
        return v;
    }
    
    @Override
    public String getArgId() {
        return arg.getArgId();
    }

    @Override
    public DataValue getInputDataValue() {
        DataValue v  = getValue(UtTestImplArgs.ValueSelector.input);
        if (v==null) {
            return arg.getInputDataValue();
        }
        return v;
    }

    @Override
    public DataValue getResultDataValue() {
        DataValue v  = getValue(UtTestImplArgs.ValueSelector.result);
        if (v==null) {
            return arg.getResultDataValue();
        }
        return v;
    }

    @Override
    public boolean getTestOutVal() {
         return arg.getTestOutVal();
    }

    @Override
    public BindingMode getMode() {
        return arg.getMode();
    }

    @Override
    public String getName() {
        return arg.getName();
    }

    @Override
    public DataType getDataType() {
        return arg.getDataType();
    }

    @Override
    public DataValue getOutput(BindingStrategy bindingStrategy) throws SQLException {
        return arg.getOutput(bindingStrategy);
    }

    /**
     * Uses getInputDataValue rather than the wrapped bind, so a dynamic input value is what
     * reaches the statement, and the wrapped argument's own bind is never called.
     */
    @Override
    public void bind(CallableStatement stmt,BindingStrategy bindingStrategy) throws SQLException {
            bindingStrategy.bind(stmt, getInputDataValue());
    }
}

/*
 * Describes one argument of a test implementation for the runner: its id, input and result values,
 * whether its out value is tested, and how it is bound to and read back from a callable statement.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataValue;

public interface UtRunnerImplArgs extends DataParameter{
    String getArgId();

    DataValue getInputDataValue();

    DataValue getResultDataValue();

    boolean getTestOutVal();

    DataValue getOutput(BindingStrategy bindingStrategy) throws SQLException;

    void bind(CallableStatement stmt,BindingStrategy bindingStrategy) throws SQLException;
}

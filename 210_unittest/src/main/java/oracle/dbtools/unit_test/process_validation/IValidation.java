package oracle.dbtools.unit_test.process_validation;

import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.unit_test.codehook.ICodeHook;

/**
 * A code hook that checks the outcome of a test run: it fails by throwing. The map holds the
 * run's argument values by name, for substitution into its code.
 */
public interface IValidation extends ICodeHook {
    void runValidation(DataTypeConnectionProvider connectionProvider, Map<String, Object> substitutionVariableMap) throws Exception;
}

package oracle.dbtools.raptor.runner;

import java.util.HashMap;
import java.util.Map;

/**
 * The PL/SQL runner's checks of the anonymous block it builds to run a unit, by database type.
 */
public final class PlSqlRunnerPanel {
    /** Checks a block built to run a PL/SQL unit: null when it may run, else the message saying why not. */
    public interface WrapperValidator {
        String validate(String block);
    }

    private static final Map<String, WrapperValidator> s_validators = new HashMap<String, WrapperValidator>();

    private PlSqlRunnerPanel() {
    }

    public static synchronized void registerValidator(String dbType, WrapperValidator validator) {
        s_validators.put(dbType, validator);
    }
}

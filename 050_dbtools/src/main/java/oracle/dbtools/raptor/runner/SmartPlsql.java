package oracle.dbtools.raptor.runner;

import oracle.ide.runner.SmartDataProvider;

/**
 * The debugger's smart data for PL/SQL, handed to the debugger.
 */
public class SmartPlsql implements SmartDataProvider {
}

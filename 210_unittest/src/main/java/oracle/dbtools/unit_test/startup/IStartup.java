package oracle.dbtools.unit_test.startup;

import java.sql.Connection;

import oracle.dbtools.unit_test.codehook.ICodeHook;

/**
 * A code hook run before a test or suite, on the connection the test runs on.
 */
public interface IStartup extends ICodeHook {
    void performWork(Connection conn) throws Exception;
}

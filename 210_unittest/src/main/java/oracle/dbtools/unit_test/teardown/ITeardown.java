package oracle.dbtools.unit_test.teardown;

import java.sql.Connection;

import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.startup.IStartup;

/**
 * A code hook run after a test or suite, on the connection the test ran on; it is handed the
 * startup that ran before, whose work it may undo.
 */
public interface ITeardown extends ICodeHook {
    void performWork(Connection conn, IStartup startup) throws Exception;
}

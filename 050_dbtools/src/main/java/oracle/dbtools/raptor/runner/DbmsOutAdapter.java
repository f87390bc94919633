package oracle.dbtools.raptor.runner;

import java.sql.Connection;

/**
 * Where a PL/SQL run's DBMS output goes: the IDE's DBMS output window sets one in place of this
 * default, which drops the output.
 */
public class DbmsOutAdapter {
    /** Shows the output a run on the connection produced. */
    public void log(String output, Connection conn) {
    }

    /** Turns DBMS output on for the named connection. */
    public void enableDbmsOutput(String name) {
    }
}

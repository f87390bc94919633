package oracle.dbtools.raptor.runner;

/**
 * Starts runs of PL/SQL units; their DBMS output goes to the shared adapter.
 */
public class DBStarterFactory {
    /** The adapter every run's DBMS output is handed to. */
    public static DbmsOutAdapter dbmsOutInstance = new DbmsOutAdapter();
}

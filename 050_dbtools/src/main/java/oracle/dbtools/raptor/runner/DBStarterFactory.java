package oracle.dbtools.raptor.runner;

/**
 * Starts runs of PL/SQL units (the runner's factory for runnable source nodes); their DBMS output
 * goes to the shared adapter.
 */
public class DBStarterFactory implements oracle.ide.runner.StarterFactory {
    /** The adapter every run's DBMS output is handed to. */
    public static DbmsOutAdapter dbmsOutInstance = new DbmsOutAdapter();
}

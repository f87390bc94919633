package oracle.dbtools.extension.rcv.workflows;

/**
 * Represents a unit of work (e.g. a REST call) to be executed for a workflow.
 */
public interface UnitOfWork {

    /**
     * Run the given unit of work.
     * @return The result of the given unit of work
     */
    public Result run();
}

/*
 * A unit of work that a workflow runs. The defaults make a step applicable, with a no-op rollback
 * and no name.
 */
package oracle.dbtools.extension.rcv.workflows;

public interface Step {
    public default boolean isApplicable() {
        return true;
    }

    public default void rollback() {
    }

    public Result run();

    public default String getName() {
        return null;
    }
}

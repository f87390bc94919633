/*
 * Base for operation builders; it only fixes the runnable type parameters so that the operation
 * type is both the built type and the operation type.
 */
package oracle.dbtools.raptor.metrics.engine;

public abstract class AbstractOperation<O extends OperationType, S extends SourceType, J extends JobType, L extends Library>
        extends AbstractRunnable<O, S, J, O, L> {

}

/*
 * Builders held by a source implement this to produce their type object for an owning source type.
 */
package oracle.dbtools.raptor.metrics.engine;

public interface SourceContentObject<T extends AbstractTypeObject, S extends SourceType, J extends JobType, O extends OperationType, L extends Library> {
  void setContainingSource(AbstractSource<S, J, O, L> s);
  T createTypeObject(ClassLoader libraryLoader, S sourceType);
}

/*
 * Base for builders that fill in a type object of type T; subclasses chain their initialization
 * through super.
 */
package oracle.dbtools.raptor.metrics.engine;

public abstract class AbstractTypeBuilder<T extends AbstractTypeObject> {

    protected abstract void initializeTypeObject(ClassLoader loader, T dxObject);

}

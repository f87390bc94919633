/*
 * Base for engine type objects, identified by a type id URI derived from a parent path. The id is
 * set through setPath, which asks the subclass to build it, or copied from a parent type object;
 * getPath derives the path back from that id.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.logging.Logger;

public abstract class AbstractTypeObject extends AbstractEngineObject {

    private URI typeId;

    protected AbstractTypeObject() {
    }

    /**
     * Shares the parent's type id rather than deriving a new one.
     */
    protected AbstractTypeObject(AbstractTypeObject parent) {
        typeId = parent.typeId;
    }

    @Override
    public String getPath() {
        return DXIds.getPath(typeId);
    }

    public URI getTypeId() {
        return typeId;
    }

    /**
     * Subclasses define how the id is formed from the parent's path.
     */
    abstract URI createTypeId(String parentPath);

    void setPath(String parentPath) {
        // Replaces any earlier id; builders call this during initialization.
        typeId = createTypeId(parentPath);
    }

    abstract AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> container);

    public abstract <T> InstanceProperty<T> getInstanceProperty(URI instanceId, Class<T> type, String name);

    abstract AbstractInstanceObject findInstance(ObjectManager context, Handle handle);
    
    public abstract String getCategoryName();

    protected abstract Logger getLogger();

}

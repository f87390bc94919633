/*
 * Base for engine instance objects that are identified by a URI fixed at construction; their path
 * is computed from that URI.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.logging.Logger;

public abstract class AbstractInstanceObject extends AbstractEngineObject {

    private final URI id;

    protected AbstractInstanceObject(URI id) {
        this.id = id;
    }

    @Override
    public String getPath() {
        // The path is recomputed from the id on each call rather than stored.
        return DXIds.getPath(id);
    }

    public URI getId() {
        return id;
    }

    abstract AbstractInstanceObject getEnclosingInstance(Class<? extends AbstractInstanceObject> container);
    
    protected abstract Logger getLogger();

}

/*
 * Wraps an identifier URI and derives its parts lazily through DXIds, caching each part on first
 * access. isType tells type ids from instance ids. The type id, connection name and enclosing
 * source id are not derived for type ids and stay null. Subclasses supply the enclosing source
 * path and the normalized parameters that are used to build the canonical source type id and the
 * enclosing source id.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Map;

/**
 * Abstract base class for object handles.
 *
 * <p>An object handle is the internal representation
 * of an identifier, as such it also provides methods to access
 * information it contains.</p>
 */
abstract class Handle {
    private final URI id;
    /**
     * Boxed so that null means not yet computed.
     */
    private Boolean isType;
    private URI typeId;
    private String connectionTypeName;
    private String connectionName;
    private String path;
    private URI canonicalSourceTypeId;
    /**
     * A separate flag marks that the computation has run, rather than relying on a null check of
     * enclosingSourceId.
     */
    private boolean loadedEnclosingSourceId;
    private URI enclosingSourceId;

    Handle(final URI id) {
        this.id = id;
    }

    URI getId() {
        return id;
    }

    boolean isType() {
        if (isType == null) {
            this.isType = DXIds.isTypeId(id);
        }
        return isType;
    }

    URI getTypeId() {
        // Derivation is skipped for type ids, so this returns null for them.
        if (typeId == null && !isType()) {
            this.typeId = DXIds.getTypeId(id);
        }
        return typeId;
    }

    String getConnectionTypeName() {
        if (connectionTypeName == null) {
            this.connectionTypeName = DXIds.getConnectionTypeName(id);
        }
        return connectionTypeName;
    }

    String getConnectionName() {
        if (connectionName == null && !isType()) {
            this.connectionName = DXIds.getConnectionName(id);
        }
        return connectionName;
    }

    String getPath() {
        if (path == null) {
            this.path = DXIds.getPath(id);
        }
        return path;
    }

    URI getCanonicalSourceTypeId() {
        if (canonicalSourceTypeId == null) {
            canonicalSourceTypeId = DXIds.newTypeId(getConnectionTypeName(), getEnclosingSourcePath());
        }
        return canonicalSourceTypeId;
    }

    URI getEnclosingSourceId() {
        if (!loadedEnclosingSourceId && !isType()) {
            // Built from the connection type and name, the subclass's enclosing path and its
            // normalized connection parameters, with null as the final argument.
            this.enclosingSourceId = DXIds.newId(getConnectionTypeName(), getConnectionName(),
                    getEnclosingSourcePath(), getNormalizedConnectionParameters(), null);
            loadedEnclosingSourceId = true;
        }
        return enclosingSourceId;
    }

    // -----------------------------------------------------------------------
    // subclass functionality
    // -----------------------------------------------------------------------
    abstract String getEnclosingSourcePath();

    abstract Map<String, String> getNormalizedConnectionParameters();

    abstract Map<String, String> getNormalizedQueryParameters();
}

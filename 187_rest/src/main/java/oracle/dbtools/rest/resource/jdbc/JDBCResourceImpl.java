/*
 * Holds the settings that JDBC resource implementations share: whether the resource is editable,
 * whether it carries metadata, the key and ignored field sets, an item filter, whether links are
 * included, and an optional configured parent location. Subclasses read these through protected
 * accessors. fieldMetadata combines the key and ignore settings with a result set, and
 * parent(request) works out the URI of the enclosing resource, either from the configured value or
 * from the request path.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.servlet.UriRequest;

abstract class JDBCResourceImpl {
    private final boolean editable;
    private final boolean hasMetadata;
    private final Set<String> ignoreFields;
    private final boolean includeKeyFields;
    private final boolean includeLinks;
    private final ItemFilter itemFilter;
    private final Set<String> keyFields;
    private final String parent;

    JDBCResourceImpl(boolean editable, boolean hasMetadata, boolean includeKeyFields,
            Set<String> keyFields, Set<String> ignoreFields, ItemFilter itemFilter,
            boolean includeLinks, String parent) {
        super();
        this.editable = editable;
        this.hasMetadata = hasMetadata;
        this.includeKeyFields = includeKeyFields;
        this.ignoreFields = ignoreFields;
        this.keyFields = keyFields;
        this.itemFilter = itemFilter;
        this.includeLinks = includeLinks;
        this.parent = parent;
    }

    /**
     * Only the first five settings are printed; itemFilter, includeLinks and parent are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("JDBCResourceImpl [editable=");
        builder.append(editable);
        builder.append(", hasMetadata=");
        builder.append(hasMetadata);
        builder.append(", ignoreFields=");
        builder.append(ignoreFields);
        builder.append(", includeKeyFields=");
        builder.append(includeKeyFields);
        builder.append(", keyFields=");
        builder.append(keyFields);
        builder.append("]");
        return builder.toString();
    }

    protected boolean editable() {
        return editable;
    }

    /**
     * A new FieldMetadata is built on each call, bound to the given result set and the stored key
     * and ignore settings.
     */
    protected FieldMetadata fieldMetadata(ResultSet rs) throws SQLException {
        return new FieldMetadata(keyFields, ignoreFields, includeKeyFields, rs);
    }

    protected boolean hasMetadata() {
        return hasMetadata;
    }

    protected Set<String> ignoreFields() {
        return ignoreFields;
    }

    protected boolean includeKeyFields() {
        return includeKeyFields;
    }

    protected ItemFilter itemFilter() {
        return itemFilter;
    }

    protected boolean includeLinks() {
        return includeLinks;
    }

    protected Set<String> keyFields() {
        return keyFields;
    }

    /**
     * Returns null when no parent is configured and the path info is exactly "/", so the root has
     * no parent.
     */
    protected String parent(HttpServletRequest request) {
        UriRequest uri = UriRequest.uriRequest(request);
        if (parent == null) {
            String path = uri.getPathInfo();
            if ("/".equals(path)) {
                return null;
            } else {
                // A path ending in "/" is a collection, so its base URI is resolved against ".."
                // to go up one level. An item path such as "/emp/7" uses the base URI unchanged.
                boolean collection = uri.getPathInfo().endsWith("/");
                URI base = uri.getBaseURI();
                if (collection) {
                    base = URIs.resolve(base, "..");
                }
                return base.toASCIIString();
            }
        } else {
            // A configured parent is turned into a location through the request's resolveLocation
            // rather than returned as written.
            return uri.resolveLocation(parent);
        }
    }
}

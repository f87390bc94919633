/*
 * Holds the HTTP policies shared by dispatch metadata (accepted content types, allowed origins,
 * CORS, documentation, frame options, page size, pagination, required privilege and transport) as
 * final fields set once by the constructor. Several getters derive their answer from more than one
 * field: cors() forces ALLOW when origins are listed, transport() forces SECURE when a privilege
 * is required, and pagination() turns NONE into ITEM_OFFSET when a positive page size is set.
 * merge overlays a child's set fields onto a parent's raw fields. COMMON_DEFAULTS is the fully
 * populated starting point and INHERIT_DEFAULTS the fully unset one.
 */
package oracle.dbtools.http.dispatch;

import java.util.Collections;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 *         HTTP meta-data common to all meta-data types.
 */
public class CommonMetaData {
    /**
     * Sentinel page size meaning "not paged"; the constructor stores it as null, so an unset and a
     * -1 page size look the same to the getters, equals and merge.
     */
    private static final Integer NOT_PAGED = new Integer(-1);

    /**
     * Package-private, so instances come from merge, the two defaults or code in this package such
     * as CommonState.common(); no argument is checked and any of them may be null.
     */
    CommonMetaData(Iterable<String> accepts, Iterable<String> allowedOrigins, CrossOriginSharingPolicy cors,
            DocumentationPolicy documentation, FramePolicy frameOptions, Integer pageSize, PaginationStrategy pagination,
            String requiresPrivilege, TransportPolicy transport) {
        super();
        this.accepts = accepts;
        this.allowedOrigins = allowedOrigins;
        this.cors = cors;
        this.documentation = documentation;
        this.frameOptions = frameOptions;
        // equals is used rather than == because the argument is a boxed Integer; for example
        // COMMON_DEFAULTS passes -1 and pageSize() then returns null, while 25 is kept as 25.
        this.pageSize = NOT_PAGED.equals(pageSize) ? null: pageSize;
        this.pagination = pagination;
        this.requiresPrivilege = requiresPrivilege;
        this.transport = transport;
    }

    public Iterable<String> accepts() {
        return this.accepts;
    }

    public Iterable<String> allowedOrigins() {
        return this.allowedOrigins;
    }

    /**
     * A non-empty origin list overrides whatever policy is stored, including null.
     */
    public CrossOriginSharingPolicy cors() {
        if (!NullOrEmpty.nullOrEmpty(this.allowedOrigins)) {
            // if origins are specified, then enable resource sharing automatically.
            return CrossOriginSharingPolicy.ALLOW;
        }
        // Reached when origins are null or empty, so the stored value comes back as is, which may
        // be null or INHERIT.
        return this.cors;
    }

    public DocumentationPolicy documentation() {
        return this.documentation;
    }

    /**
     * Compares raw fields, not the derived getters, so two instances whose cors() or transport()
     * agree can still be unequal; accepts uses the Iterable's own equals, and the policy fields
     * are compared by identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final CommonMetaData other = (CommonMetaData) obj;

        if (this.accepts == null) {
            if (other.accepts != null) {
                return false;
            }
        } else if (!this.accepts.equals(other.accepts)) {
            return false;
        }

        if (this.cors != other.cors) {
            return false;
        }

        if (this.documentation != other.documentation) {
            return false;
        }

        if (this.frameOptions != other.frameOptions) {
            return false;
        }

        if (this.pageSize == null) {
            if (other.pageSize != null) {
                return false;
            }
        } else if (!this.pageSize.equals(other.pageSize)) {
            return false;
        }

        if (this.pagination != other.pagination) {
            return false;
        }

        if (this.requiresPrivilege == null) {
            if (other.requiresPrivilege != null) {
                return false;
            }
        } else if (!this.requiresPrivilege.equals(other.requiresPrivilege)) {
            return false;
        }

        if (this.transport != other.transport) {
            return false;
        }

        return true;
    }

    public FramePolicy frameOptions() {
        return this.frameOptions;
    }

    /**
     * Standard 31-based combination over the same fields equals compares, so equal instances hash
     * alike; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((this.accepts == null) ? 0: this.accepts.hashCode());
        result = (prime * result) + ((this.cors == null) ? 0: this.cors.hashCode());
        result = (prime * result) + ((this.documentation == null) ? 0: this.documentation.hashCode());
        result = (prime * result) + ((this.frameOptions == null) ? 0: this.frameOptions.hashCode());
        result = (prime * result) + ((this.pageSize == null) ? 0: this.pageSize.hashCode());
        result = (prime * result) + ((this.pagination == null) ? 0: this.pagination.hashCode());
        result = (prime * result) + ((this.requiresPrivilege == null) ? 0: this.requiresPrivilege.hashCode());
        result = (prime * result) + ((this.transport == null) ? 0: this.transport.hashCode());
        return result;
    }

    /**
     * Public means no privilege is needed, that is requiresPrivilege is null or empty; transport()
     * depends on this.
     */
    public boolean isPublic() {
        return NullOrEmpty.nullOrEmpty(requiresPrivilege());
    }

    public Integer pageSize() {
        return this.pageSize;
    }

    /**
     * Uses the derived strategy, so a positive page size alone can make this true.
     */
    public boolean paginated() {
        return PaginationStrategy.paginated(pagination());
    }

    /**
     * Null becomes NONE, and NONE with a positive page size becomes ITEM_OFFSET; e.g. pagination
     * null with pageSize 25 gives ITEM_OFFSET, pageSize 0 or null leaves NONE, and any other
     * explicit strategy is returned unchanged.
     */
    public PaginationStrategy pagination() {
        PaginationStrategy pagination = this.pagination;
        if (pagination == null) {
            pagination = PaginationStrategy.NONE;
        }
        if (pagination == PaginationStrategy.NONE && this.pageSize != null && this.pageSize > 0) {
            // default policy when page size is specified
            pagination = PaginationStrategy.ITEM_OFFSET;
        }

        return pagination;
    }

    /**
     * Empty String means that any user can access (any user with ORDS Schema
     * access)
     *
     * @return Owner / user name, or generic role name. Empty String, if public.
     */
    public String requiresPrivilege() {
        return this.requiresPrivilege;
    }

    /**
     * Prints the raw fields, so the output can differ from what cors(), pagination() and
     * transport() report.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CommonMetaData [accepts=");
        builder.append(this.accepts);
        builder.append(", allowedOrigins=");
        builder.append(this.allowedOrigins);
        builder.append(", cors=");
        builder.append(this.cors);
        builder.append(", documentation=");
        builder.append(this.documentation);
        builder.append(", frameOptions=");
        builder.append(this.frameOptions);
        builder.append(", pageSize=");
        builder.append(this.pageSize);
        builder.append(", pagination=");
        builder.append(this.pagination);
        builder.append(", requiresPrivilege=");
        builder.append(this.requiresPrivilege);
        builder.append(", transport=");
        builder.append(this.transport);
        builder.append("]");
        return builder.toString();
    }

    public TransportPolicy transport() {
        if (!isPublic()) {
            // any request to a protected resource will be redirected to secure
            // access. It would be bad practice to permit secure resources to
            // be accessed unencrypted.
            return TransportPolicy.SECURE;
        }

        // Public resources get the stored policy, which may be null.
        return this.transport;
    }

    /**
     * Produces a new instance with merged meta-data. Effectively it overlays
     * values from this instance onto values from the given instance
     * (parameters).
     *
     * @param parent
     * @return merged meta-data
     */
    CommonMetaData merge(CommonMetaData parent) {
        // this is the child; the parent only fills the gaps this instance leaves unset.
        return _merge(this, parent);
    }

    /**
     * A field comes from the child unless unset there: null for policies, page size and
     * pagination, null or empty for accepts, origins and privilege, and cors also falls back when
     * it is INHERIT. Raw fields are read, not getters, so derived values are not baked in. E.g.
     * INHERIT_DEFAULTS merged onto a parent copies the parent's fields, and a child with an empty
     * privilege under a parent requiring one inherits it, so it does not become public.
     */
    private CommonMetaData _merge(CommonMetaData child, CommonMetaData parent) {
        final Iterable<String> accepts = NullOrEmpty.nullOrEmpty(child.accepts) ? parent.accepts: child.accepts;
        final Iterable<String> allowedOrigins = NullOrEmpty.nullOrEmpty(child.allowedOrigins) ? parent.allowedOrigins
                : child.allowedOrigins;
        final CrossOriginSharingPolicy cors = ((child.cors == null) || (CrossOriginSharingPolicy.INHERIT == child.cors)) ? parent.cors: child.cors;
        final DocumentationPolicy documentation = (child.documentation == null) ? parent.documentation: child.documentation;
        final FramePolicy frameOptions = (child.frameOptions == null) ? parent.frameOptions: child.frameOptions;
        // A child page size of -1 was already stored as null, so it cannot override a parent's
        // page size with "not paged".
        final Integer pageSize = (child.pageSize == null) ? parent.pageSize: child.pageSize;
        final PaginationStrategy pagination = (child.pagination == null) ? parent.pagination: child.pagination;
        final String requiresPrivilege = NullOrEmpty.nullOrEmpty(child.requiresPrivilege) ? parent.requiresPrivilege
                : child.requiresPrivilege;
        final TransportPolicy transport = (child.transport == null) ? parent.transport: child.transport;
        // The result passes through the constructor again, so the -1 normalization applies to it
        // as well.
        return new CommonMetaData(accepts, allowedOrigins, cors, documentation, frameOptions, pageSize, pagination,
                requiresPrivilege, transport);
    }

    /**
     * All fields are final and are written only by the constructor.
     */
    private final Iterable<String> accepts;
    private final Iterable<String> allowedOrigins;
    private final CrossOriginSharingPolicy cors;
    private final DocumentationPolicy documentation;
    private final FramePolicy frameOptions;
    private final Integer pageSize;
    private final PaginationStrategy pagination;
    private final String requiresPrivilege;
    private final TransportPolicy transport;

    /**
     * Fully populated baseline: empty lists, cors ALLOW, page size -1 stored as null, NONE
     * pagination and an empty privilege, so isPublic() is true and transport() returns ANY.
     */
    public static final CommonMetaData COMMON_DEFAULTS = new CommonMetaData(Collections.emptyList(), Collections.emptyList(), CrossOriginSharingPolicy.ALLOW,
            DocumentationPolicy.AUTHORIZED, FramePolicy.SAME_ORIGIN, -1, PaginationStrategy.NONE, "",
            TransportPolicy.ANY); // The ANY transport is really NONE given
                                  // public resource.

    public static final CommonMetaData INHERIT_DEFAULTS = new CommonMetaData(
            null, // accepts
            null, // allowedOrigins
            null, // cors
            null, // documentation
            null, // frameOptions
            null, // pageSize
            null, // pagination
            null, // requiresPrivilege
            null); // transport.
}

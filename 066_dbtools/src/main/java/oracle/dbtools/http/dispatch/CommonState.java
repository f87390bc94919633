/*
 * Mutable working copy of common metadata used by builders: its fields are filled from a
 * CommonMetaData, changed in place by builder setters, and turned back into a new CommonMetaData
 * by common().
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

class CommonState {

    protected ImmutableList.Builder<String> accepts = Immutables.lists().builder();
    protected ImmutableList.Builder<String> allowedOrigins = Immutables.lists().builder();
    protected CrossOriginSharingPolicy cors;
    protected DocumentationPolicy documentation;
    protected FramePolicy frameOptions;
    protected Integer pageSize;
    protected PaginationStrategy pagination;
    protected String requiresPrivilege;
    protected TransportPolicy transport;

    /**
     * Reads the getters, not raw fields, so derived values are captured: metadata that requires a
     * privilege gives transport SECURE here, and metadata with origins gives cors ALLOW. The list
     * builders start empty.
     */
    protected CommonState(CommonMetaData common) {
        super();

        cors = common.cors();
        documentation = common.documentation();
        frameOptions = common.frameOptions();
        pageSize = common.pageSize();
        requiresPrivilege = common.requiresPrivilege();
        transport = common.transport();
    }

    protected CommonMetaData common() {
        // Each call builds the list builders' current contents into a new instance, and a -1 page
        // size is stored as null by the constructor.
        return new CommonMetaData(accepts.build(), allowedOrigins.build(), cors, documentation, frameOptions, pageSize,
                pagination, requiresPrivilege, transport);
    }

}

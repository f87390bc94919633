/*
 * Fluent setters for the common metadata fields, shared by builders whose state extends
 * CommonState. Each setter writes into state() and calls modified(), except the list setters when
 * given nothing. Each returns this typed as HasCommonBuilder, so subclass-specific setters, such
 * as those of DispatchMetaData.Builder, must come before these in a chain.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.common.builder.BuilderBase;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

abstract class HasCommonBuilder<T extends HasCommonMetaData, S extends CommonState> extends BuilderBase<T, S> {

    protected HasCommonBuilder(T existing) {
        super(existing);
    }

    /**
     * Appends rather than replaces, so accepts("a") followed by accepts("b") keeps both; null or
     * empty varargs change nothing and do not call modified().
     */
    public HasCommonBuilder<T, S> accepts(String... contentTypes) {
        if (!NullOrEmpty.nullOrEmpty(contentTypes)) {
            state().accepts.add(Iterables.iterable(contentTypes));
            modified();
        }

        return this;
    }

    public HasCommonBuilder<T, S> allowedOrigins(String... origins) {
        if (!NullOrEmpty.nullOrEmpty(origins)) {
            state().allowedOrigins.add(Iterables.iterable(origins));
            modified();
        }

        return this;
    }

    /**
     * Copies the derived getter values, so protected metadata yields SECURE transport here;
     * pagination and both lists are left as they were.
     */
    public HasCommonBuilder<T, S> common(CommonMetaData common) {
        state().cors = common.cors();
        state().documentation = common.documentation();
        state().frameOptions = common.frameOptions();
        state().pageSize = common.pageSize();
        state().requiresPrivilege = common.requiresPrivilege();
        state().transport = common.transport();
        modified();

        return this;
    }

    public HasCommonBuilder<T, S> cors(CrossOriginSharingPolicy cors) {
        state().cors = cors;
        modified();

        return this;
    }

    public HasCommonBuilder<T, S> documentation(DocumentationPolicy documentation) {
        state().documentation = documentation;
        modified();

        return this;
    }

    public HasCommonBuilder<T, S> frameOptions(FramePolicy frameOptions) {
        state().frameOptions = frameOptions;
        modified();

        return this;
    }

    /**
     * The int is boxed; -1 is stored as null once the state is built into a CommonMetaData,
     * meaning not paged.
     */
    public HasCommonBuilder<T, S> pageSize(int pageSize) {
        state().pageSize = pageSize;
        modified();

        return this;
    }

    public HasCommonBuilder<T, S> pagination(PaginationStrategy pagination) {
        state().pagination = pagination;
        modified();

        return this;
    }

    /**
     * Null or empty makes the built metadata public, and its transport() then returns the stored
     * policy instead of SECURE.
     */
    public HasCommonBuilder<T, S> requiresPrivilege(String requiresPrivilege) {
        state().requiresPrivilege = requiresPrivilege;
        modified();

        return this;
    }

    public HasCommonBuilder<T, S> transport(TransportPolicy transport) {
        state().transport = transport;
        modified();

        return this;
    }
}

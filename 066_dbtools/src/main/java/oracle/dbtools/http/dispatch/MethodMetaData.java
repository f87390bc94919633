package oracle.dbtools.http.dispatch;

import java.util.Objects;

import oracle.dbtools.common.builder.Version;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * The metadata of one HTTP method of a path template: the method's name, the handle that serves
 * it, and metadata of its own that overlays the template's.
 */
public class MethodMetaData implements HasCommonMetaData {
    private MethodMetaData(String name, Object handle, CommonMetaData common) {
        this.name = name;
        this.handle = handle;
        this.common = common;
    }

    /**
     * @return the method's name, e.g. GET
     */
    public String name() {
        return name;
    }

    /**
     * @return what serves the method (e.g. the servlet's Java method), or null
     */
    public Object handle() {
        return handle;
    }

    @Override
    public CommonMetaData common() {
        return common;
    }

    /**
     * @return true if the request method is this method (case-insensitively)
     */
    public boolean matches(String method) {
        return name.equalsIgnoreCase(method);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodMetaData)) {
            return false;
        }
        MethodMetaData other = (MethodMetaData) obj;
        return name.equals(other.name) && Objects.equals(handle, other.handle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, handle);
    }

    @Override
    public String toString() {
        return "MethodMetaData [name=" + name + ", handle=" + handle + "]";
    }

    /**
     * @return a builder of the metadata of the method, inheriting everything else
     */
    public static Builder builder(String method) {
        return builder(new MethodMetaData(method, null, CommonMetaData.INHERIT_DEFAULTS));
    }

    public static Builder builder(MethodMetaData existing) {
        return new Builder(existing);
    }

    public static class Builder extends HasCommonBuilder<MethodMetaData, MethodState> {
        Builder(MethodMetaData existing) {
            super(existing);
        }

        public Builder handle(Object handle) {
            state().handle = handle;
            modified();
            return this;
        }

        @Override
        public Builder pageSize(int pageSize) {
            super.pageSize(pageSize);
            return this;
        }

        @Override
        public Builder pagination(PaginationStrategy pagination) {
            super.pagination(pagination);
            return this;
        }

        @Override
        protected MethodState existingState(MethodMetaData instance) {
            return new MethodState(instance.common(), instance.name(), instance.handle());
        }

        @Override
        protected MethodMetaData newInstance(MethodState state, Version version) {
            return new MethodMetaData(state.name, state.handle, state.common());
        }

        @Override
        protected MethodState newState(MethodState existing) {
            MethodState copy = new MethodState(existing.common(), existing.name, existing.handle);
            copy.pagination = existing.pagination;
            return copy;
        }
    }

    private static class MethodState extends CommonState {
        MethodState(CommonMetaData common, String name, Object handle) {
            super(common);
            this.name = name;
            this.handle = handle;
        }

        final String name;
        Object handle;
    }

    private final String name;
    private final Object handle;
    private final CommonMetaData common;
}

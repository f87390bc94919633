/*
 * Pairs a ServiceRow with a RoutePattern and an editable flag, and exposes them as a
 * JDBCChosenResource. Most accessors read straight from the row. Equality, hashing and the string
 * form use only the method, the module id and the pattern.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

class JDBCChosenResourceImpl
    implements JDBCChosenResource
{
    JDBCChosenResourceImpl(ServiceRow service, RoutePattern pattern, boolean editable)
    {
        this.service = service;
        this.pattern = pattern;
        this.editable = editable;
    }

    public boolean editable()
    {
        return this.editable;
    }

    /**
     * The resource id is the row's handler id, not its module or template id.
     */
    public Number id()
    {
        return this.service.handlerId;
    }

    public String method()
    {
        return this.service.method;
    }

    public Number moduleId()
    {
        return this.service.moduleId;
    }

    public Number templateId()
    {
        return this.service.templateId;
    }

    public PaginationMetadata pagination()
    {
        return this.service.pagination;
    }

    public RoutePattern pattern()
    {
        return this.pattern;
    }

    public String sourceType()
    {
        return this.service.sourceType;
    }

    public String sourceHead()
    {
        return this.service.sourceHead;
    }

    /**
     * Hashes the same three values that equals compares, counting null as 0, which keeps the hash
     * consistent with equals.
     */
    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        result = 31 * result + (method() == null ? 0 : method().hashCode());
        result = 31 * result + (moduleId() == null ? 0 : moduleId().hashCode());
        result = 31 * result + (pattern() == null ? 0 : pattern().hashCode());
        return result;
    }

    /**
     * Equal to any JDBCChosenResource, not only this class, whose method, module id and pattern
     * match, with nulls matching nulls. Editable, the template id and the source fields are not
     * compared.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof JDBCChosenResource)) {
            return false;
        }

        JDBCChosenResource other = (JDBCChosenResource)obj;
        if (method() == null) {
            if (other.method() != null)
                return false;
        }
        else if (!method().equals(other.method())) {
            return false;
        }

        if (moduleId() == null) {
            if (other.moduleId() != null)
                return false;
        }
        else if (!moduleId().equals(other.moduleId())) {
            return false;
        }

        if (pattern() == null) {
            if (other.pattern() != null)
                return false;
        }
        else if (!this.pattern.equals(other.pattern())) {
            return false;
        }

        return true;
    }
    /**
     * Produces the method, a space, then the pattern's text. A null part prints as "null", as
     * StringBuilder.append does.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(method());
        builder.append(" ");
        builder.append(pattern());
        return builder.toString();
    }

    private final boolean editable;

    private final RoutePattern pattern;

    private final ServiceRow service;
}

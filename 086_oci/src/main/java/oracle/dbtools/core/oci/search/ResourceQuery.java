package oracle.dbtools.core.oci.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A structured query of the resource search service: the resource type and the constraints its
 * resources must meet ({@code query databasetoolsconnection resources where displayName = 'x'}).
 */
public final class ResourceQuery {
    /** The resource type of the database tools connections. */
    public static final String DATABASE_TOOLS_CONNECTION = "databasetoolsconnection";

    /** One condition of a query; {@link #and} joins two. */
    public static final class ResourceQueryConstraint {
        private final List<String> conditions;

        private ResourceQueryConstraint(List<String> conditions) {
            this.conditions = conditions;
        }

        public ResourceQueryConstraint and(ResourceQueryConstraint other) {
            List<String> all = new ArrayList<>(conditions);
            all.addAll(other.conditions);
            return new ResourceQueryConstraint(all);
        }

        String text() {
            return String.join(" && ", conditions);
        }
    }

    private final String resourceType;
    private final ResourceQueryConstraint constraint;

    private ResourceQuery(String resourceType, ResourceQueryConstraint constraint) {
        this.resourceType = resourceType;
        this.constraint = constraint;
    }

    /** No condition. */
    public static ResourceQueryConstraint unconstrained() {
        return new ResourceQueryConstraint(List.of());
    }

    /** The field equals the value (quotes in the value are escaped). */
    public static ResourceQueryConstraint matchConstraint(String field, String value) {
        String quoted = "'" + (value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'")) + "'";
        return new ResourceQueryConstraint(List.of(field + " = " + quoted));
    }

    /** The database tools connections that meet the constraint. */
    public static ResourceQuery databaseToolsQuery(ResourceQueryConstraint constraint) {
        return new ResourceQuery(DATABASE_TOOLS_CONNECTION, constraint == null ? unconstrained() : constraint);
    }

    /** The query's text in the search service's language. */
    public String getQueryText() {
        String where = constraint.text();
        return "query " + resourceType + " resources" + (where.isEmpty() ? "" : " where " + where);
    }

    @Override
    public String toString() {
        return getQueryText();
    }
}

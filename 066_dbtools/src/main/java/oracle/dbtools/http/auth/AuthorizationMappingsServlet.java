/*
 * Serves a JSON listing of which route patterns each authorization constraint protects. The
 * constructor builds the mappings once, merging every HasAuthorizationMappings service into the
 * builder from AuthorizationConstraints. Each GET writes an object whose items array holds one
 * entry per constraint. The nested AuthorizationMapping bean supplies each entry's name, roles and
 * pattern strings.
 */
package oracle.dbtools.http.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.ServiceLocator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

@Provides
public class AuthorizationMappingsServlet extends HttpServlet {

    private static final long serialVersionUID = -5474187245706989767L;

    @Inject
    AuthorizationMappingsServlet(final JSONStreams json, final JSONObjects jsonObjects, final AuthorizationConstraints auth, final ServiceLocator services) {
        this.json = json;
        this.jsonObjects = jsonObjects;
        AuthorizationMappings.Builder mappings = auth.mappingsBuilder();

        // Mappers are gathered with no dependency constraints; because the result is built once
        // here, mappers registered after construction never appear.
        Iterable<HasAuthorizationMappings> allMappings = services.acquireAll(HasAuthorizationMappings.class, DependencyConstraints.NO_CONSTRAINTS, true);
        for (HasAuthorizationMappings hasMappings : allMappings){
            mappings.add(hasMappings.mappings());
        }
        this.mappings = mappings.build();
    }

    @Override
    protected void
    doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

        // The content type is set before getWriter, since the servlet API fixes the writer's
        // character encoding when the writer is obtained.
        response.setContentType(ContentTypes.JSON.mediaType());

        JSONWriter json = null;
        try {
            json = this.json.jsonWriter(response.getWriter());
            json.startObject();
            json.propertyName("items");
            json.startArray();
            MultiMap<AuthorizationConstraint, RoutePattern> constraints = mappings.constraints();
            for (AuthorizationConstraint constraint : constraints.keySet()) {
                // All patterns of one constraint share one item, so a constraint guarding three
                // routes yields one entry with three patterns.
                jsonObjects.write(json, item(UriRequest.uriRequest(request), constraint, constraints.values(constraint)));
            }
            json.endArray();
            json.endObject();
        } finally {
            // Runs in finally so the writer is closed even when writing fails part way.
            Closeables.close(json);
        }
    }

    private AuthorizationMapping item(final UriRequest uri, AuthorizationConstraint constraint, Iterable<RoutePattern> patterns) {
        // Every mapped constraint must be a PrivilegeConstraint; any other kind fails this cast
        // with ClassCastException and aborts the response.
        return new AuthorizationMapping((PrivilegeConstraint) constraint, patterns);
    }

    private static class AuthorizationMapping implements ImmutableBean {

        AuthorizationMapping(final PrivilegeConstraint privilege, final Iterable<RoutePattern> patterns) {

            this.privilege = privilege;
            this.patterns = patterns;
        }

        public String
        name() {
            return privilege.name();
        }
        
        public Iterable<String>
        roles() {
        	return privilege.roles();
        }

        public Iterable<String>
        patterns() {

            // Patterns are turned into their toString text, so the JSON holds plain strings rather
            // than pattern objects.
            return Iterables.transform(patterns, new Transform<RoutePattern, String>() {
                @Override
                public String
                apply(final RoutePattern x) {
                    return x.toString();
                }
            });
        }

        private final PrivilegeConstraint privilege;

        private final Iterable<RoutePattern> patterns;
    }

    private final AuthorizationMappings mappings;

    private final JSONStreams json;
    
    private final JSONObjects jsonObjects;
}

/*
 * Loads privilege definitions from the JSON files listed by `StaticManifests` and serves them in
 * three ways. It returns privileges by name, maps module names to the privilege that protects them
 * (used by `StaticModules.read`), and matches request URL patterns to authorization constraints.
 * Each file supplies a name, roles, an optional title and description, and optional lists of
 * modules and patterns. All three tables are built once in the constructor and are only read
 * afterwards.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.EndUserAuthorizationConstraintImpl;
import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides({
    HasPrivileges.class, 
    HasAuthorizationMappings.class, 
    StaticPrivileges.class
})
@ApplicationScoped
public class StaticPrivileges implements HasPrivileges, HasAuthorizationMappings {
    private final AuthorizationMappings mappings;
    // Maps a module name to a privilege name; if a module appears in more than one file, the file
    // read last wins.
    private final Map<String, String> privilegeForModule;
    // Keyed and sorted by privilege name; a later file with the same name replaces the earlier
    // entry.
    private final Map<String, Privilege> privileges;

    @Inject
    StaticPrivileges(
        final Log log, 
        final StaticManifests manifests,
        final ClassLoaderResources classLoaderResources,        
        final Annotations annotations,
        final JSONObjects json,
        final AuthorizationConstraints auth) {
        
        final AuthorizationMappings.Builder mappings = auth.mappingsBuilder();

        final Map<String, Privilege> privileges = new TreeMap<>();
        final Map<String, String> privilegeForModule = new HashMap<>();
        for (String privilegePath : manifests.privileges()) {
            final Resource privilegeResource = 
                    classLoaderResources.get(privilegePath);
            // A path that cannot be resolved is logged and skipped, and loading continues with the
            // remaining files.
            if (privilegeResource == null) {
                log.warning("failed to locate module: " + privilegePath);
                continue;
            }
            
            InputStream in = null;
            try {
                in = privilegeResource.inputStream();

                final JSONObject root = (JSONObject) json.read(in);
                final String name = (String) root.get("name");
                final String label = (String) root.get("title");
                final String description = (String) root.get("description");

                final JSONArray rolesArray = (JSONArray) root.get("roles");
                final List<String> roles = new ArrayList<>();
                for (Object role : rolesArray.values()) {
                    roles.add(role.toString());
                }

                final PrivilegeConstraint constraint;
                // When the title or the description is missing or empty, a plain constraint is
                // created. Only when both are present does the constraint carry end-user text,
                // which is wrapped as not translatable.
                if (NullOrEmpty.nullOrEmpty(label) || NullOrEmpty.nullOrEmpty(description)) {
                    constraint = new PrivilegeConstraintImpl(name, roles, new AuthenticationChallenge[0]);
                } else {
                    constraint = new EndUserAuthorizationConstraintImpl(name, roles,
                            Translatables.notTranslatable(label), Translatables.notTranslatable(description),
                            new AuthenticationChallenge[0]);
                }

                // Builds a `Privilege` annotation instance from the same name and roles as the
                // constraint, for callers that look privileges up by name.
                final Privilege privilege =
                        annotations
                        .create(Privilege.class)
                        .property("name", name)
                        .property("roles", roles.toArray(new String[roles.size()]))
                        .build();

                privileges.put(name, privilege);

                final JSONArray modulesArray = (JSONArray) root.get("modules");
                // The `modules` key is optional; without it the privilege protects no module by
                // name.
                if (modulesArray != null) {
                    for (Object module : modulesArray.values()) {
                        privilegeForModule.put(module.toString(), name);
                    }
                }

                final JSONArray patternsArray = (JSONArray) root.get("patterns");
                // The `patterns` key is optional. Each pattern is registered against the same
                // constraint object, so one privilege can guard several URL patterns.
                if (patternsArray != null) {
                    for (Object pattern : patternsArray.values()) {
                        mappings.add(pattern.toString(), (AuthorizationConstraint) constraint);
                    }
                }
            } catch (IOException e) {
                // A read failure skips only this file; privileges already loaded are kept.
                log.severe(e);
            } finally {
                // Runs whether or not parsing succeeded, so each file's stream is closed.
                Closeables.close(in);
            }
        }

        this.privileges = privileges;
        this.privilegeForModule = privilegeForModule;
        this.mappings = mappings.build();
    }

    @Override
    public AuthorizationConstraint authorizationConstraint(final HttpServletRequest request) {
        // Returns null when no registered pattern matches the request; otherwise returns the
        // constraint of the matching pattern.
        final MatchedTarget<AuthorizationConstraint> matched = mappings.authorizationConstraint(request);
        if (matched == null) {
            return null;
        } else {
            return matched.target();
        }
    }

    public AuthorizationMappings mappings() {
        return mappings;
    }

    public Privilege privilege(final String name) {
        return privileges.get(name);
    }

    String modulePrivilege(final String moduleName) {
        // Returns null for a module that no privilege file lists.
        return privilegeForModule.get(moduleName);
    }
}

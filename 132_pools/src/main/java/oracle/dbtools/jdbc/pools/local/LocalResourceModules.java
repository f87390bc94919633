/*
 * Holds the shared dependencies for building a local pool's privileges and resource modules, and
 * hands out per-folder filters that attach them. The constructor bundles the injected services
 * once into JSON privilege-set and XML resource-module dependency objects. filter(poolFolder)
 * returns an inner filter. When that filter is applied to a pool, it creates LocalPoolPrivileges
 * and LocalPoolModules for the folder and returns the pool rebuilt with both.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import javax.inject.Inject;

import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.jdbc.pools.JDBCPool;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModules;
import oracle.dbtools.rest.resource.privileges.json.JSONPrivilegeSet;

@Provides
public class LocalResourceModules
{
    @Inject
    public LocalResourceModules(
            Log log,
            JSONObjects json,
            AuthorizationConstraints auth,
            XMLResourceModules modules,
            PathTemplates uriTemplates,
            ResourceModulePatterns routes,
            JDBCDispatchHooks hooks,
            ResourceGenerators resourceGenerators)
    {
        this.log = log;
        // Built once and shared by every filter this instance returns.
        privilegeDeps =
                new JSONPrivilegeSet.Dependencies(json, auth);
        moduleDeps = new XMLResourceModuleSet.Dependencies(
                modules,
                uriTemplates,
                routes,
                hooks,
                null,
                resourceGenerators);
    }

    /**
     * The filter is an inner class, so it reaches this instance's log and dependency objects.
     */
    public JDBCPoolFilter filter(Path poolFolder) {
        return new LocalPoolFilter(poolFolder);
    }

    private final Log log;
    private final XMLResourceModuleSet.Dependencies moduleDeps;
    private final JSONPrivilegeSet.Dependencies privilegeDeps;

    private class LocalPoolFilter
            implements
                JDBCPoolFilter
    {
        LocalPoolFilter(Path poolFolder)
        {
            this.poolFolder = poolFolder;
        }

        @Override
        public JDBCPool apply(JDBCPool existing)
        {
            // New privileges and modules are created on every apply. Privileges come first because
            // the modules take them as an argument.
            LocalPoolPrivileges privileges = new LocalPoolPrivileges(
                    log,
                    privilegeDeps,
                    poolFolder);
            LocalPoolModules modules = new LocalPoolModules(
                    log,
                    moduleDeps,
                    privileges,
                    poolFolder);
            // The pool's builder result is returned, not the existing pool.
            JDBCPool modified = existing.modify()
                    .privileges(privileges)
                    .modules(modules)
                    .build();
            return modified;
        }

        private final Path poolFolder;
    }
}

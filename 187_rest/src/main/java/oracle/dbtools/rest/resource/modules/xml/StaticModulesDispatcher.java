/*
 * Servlet that serves the class-path resource modules loaded by `StaticModules`. Dispatch is split
 * into two steps: `canDispatch` asks a `ModulesChooser` to score the request against every module,
 * and `service` hands the chosen request to a `ModulesDispatcherDelegate`, which has the resource
 * generators. The inner `ModulesMetadata` adapts `StaticModules` to the loader interface the
 * chooser expects.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.modules.ModulesChooser;
import oracle.dbtools.rest.resource.modules.ModulesDispatcherDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleLoader;

@Provides(DispatchableServlet.class)
@Priority(Integer.MAX_VALUE - 1)
public class StaticModulesDispatcher extends DispatchableServletBase {
    private final ModulesChooser chooser;
    private final ModulesDispatcherDelegate delegate;
    private static final long serialVersionUID = 1498140755873809726L;

    @Inject
    StaticModulesDispatcher(final DispatchableServletDependencies deps, final StaticModules modules, final ResourceGenerators generators) {
        super(deps);
        // The chooser and the delegate are built once in the constructor and shared by all
        // requests.
        final ModulesMetadata metadata = new ModulesMetadata(modules);
        chooser = new ModulesChooser(deps.log(), deps.timers(), metadata);
        delegate = new ModulesDispatcherDelegate(deps, generators);
    }

    @Override
    public DispatchScore canDispatch(final ServletRequest request) {
        return chooser.canDispatch(request);
    }

    @Override
    protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        delegate.service(req, resp);
    }

    /**
     * Offers the same full module list as candidates for every request, leaving all matching to
     * the chooser.
     */
    private static class ModulesMetadata implements ResourceModuleLoader {
        private final StaticModules modules;

        ModulesMetadata(final StaticModules modules) {
            this.modules = modules;
        }

        @Override
        public Iterable<? extends Dispatchable<ServletRequest>> candidates(final ServletRequest request) {
            return modules.metadata();
        }
    }
}

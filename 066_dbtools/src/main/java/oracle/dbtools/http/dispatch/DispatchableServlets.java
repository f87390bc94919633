/*
 * Collects servlet classes at construction. Classes provided as Servlet, HttpServlet or
 * HttpServletBase each get DispatchMetaData from the MetaDataFactory, and their routes are added
 * to one shared route set so that patterns equivalent to ones already claimed are detected.
 * Classes whose routes fit are kept in annotatedServlets, keyed by their metadata. A class seen
 * under several provider types is considered only the first time, and classes provided as
 * DispatchableServlet are listed separately without any route check.
 */
package oracle.dbtools.http.dispatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;

import oracle.dbtools.common.di.Dependencies;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.DuplicateRoutePatternException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * Provider for {@link DispatchableServlet dispatchable servlets} &#8212; those
 * that implement the {@link DispatchableServlet dispatchable servlet
 * marker interface}, or are annotated with {@link PathTemplate} or with
 * {@link PathTemplates}.
 */
@Provides
public class DispatchableServlets {

    @Inject
    DispatchableServlets(Log log, MetaDataFactory metadata, Dependencies dependencies, HttpRequests requests,
            RoutePatterns routes) {
        final RoutePatternSet.Builder<PathTemplateMetaData> declaredRoutes = routes.patternSet(PathTemplateMetaData.class);

        final ImmutableMap.Builder<DispatchMetaData, Class<?>> servlets = Immutables.maps().builder();
        // Loop order matters: Servlet first, then HttpServlet, then HttpServletBase. A class
        // registered in an earlier loop is skipped later, and on an equivalent pattern the class
        // processed first keeps it. Metadata is still computed and logged for skipped classes.
        for (final Class<?> provider : dependencies.providers(Servlet.class)) {
            DispatchMetaData servletMetadata = metadata.forType(provider);
            if (addRoutes(log, declaredRoutes, provider, servletMetadata)) {
                servlets.add(servletMetadata, provider);
            }

            if (log.isLoggable(Log.FINEST)) {
                log.finest(servletMetadata.toString());
            }
        }

        final Iterable<Class<?>> providers = dependencies.providers(HttpServlet.class);
        for (final Class<?> provider : providers) {
            DispatchMetaData servletMetadata = metadata.forType(provider);
            if (addRoutes(log, declaredRoutes, provider, servletMetadata)) {
                servlets.add(servletMetadata, provider);
            }

            if (log.isLoggable(Log.FINEST)) {
                log.finest(servletMetadata.toString());
            }
        }

        for (final Class<?> provider : dependencies.providers(HttpServletBase.class)) {
            DispatchMetaData servletMetadata = metadata.forType(provider);
            if (addRoutes(log, declaredRoutes, provider, servletMetadata)) {
                servlets.add(servletMetadata, provider);
            }

            if (log.isLoggable(Log.FINEST)) {
                log.finest(servletMetadata.toString());
            }
        }

        // These classes do not pass through addRoutes, so their patterns are neither checked for
        // clashes nor entered in annotatedServlets.
        final List<Class<? extends DispatchableServlet>> dispatchableServlets = new ArrayList<>();
        final Iterable<Class<?>> dispatchableServletProviders = dependencies.providers(DispatchableServlet.class);
        for (final Class<?> provider : dispatchableServletProviders) {
            final Class<? extends DispatchableServlet> dispatchable = (Class<? extends DispatchableServlet>) provider;
            dispatchableServlets.add(dispatchable);

            if (log.isLoggable(Log.FINEST)) {
                log.finest(provider.toString());
            }
        }

        this.dispatchableServlets = dispatchableServlets;
        this.annotatedServlets = servlets.build();
    }

    /**
     * Returns true only when the class is new and its whole route set was added. The class goes
     * into registered before the route check, so one rejected for a duplicate pattern is also
     * skipped in later loops; e.g. a class provided as both Servlet and HttpServlet is handled in
     * the first loop, and the second call returns false at once.
     */
    private boolean addRoutes(Log log, RoutePatternSet.Builder<PathTemplateMetaData> declaredRoutes, Class<?> provider, DispatchMetaData servletMetadata) {
        // a class provided under more than one servlet type is registered once
        if (!registered.add(provider)) {
            return false;
        }
        try {
            declaredRoutes.add(servletMetadata.routes());
            return true;
        } catch (DuplicateRoutePatternException e) {
            // Logs the clashing pattern and the template that already owns it; the servlet is then
            // left out of annotatedServlets.
            final RoutePattern duplicate = e.duplicate();
            final PathTemplateMetaData existing = (PathTemplateMetaData) e.target();

            log.severe("***\n*** Ignoring servlet: " + provider + " because it defines a @PathTemplate pattern: "
                    + duplicate + " which is equivalent to a pattern already defined by: " + existing + " ***\n***");

            log.severe(e.toString());
        }

        return false;
    }

    public Iterable<Class<? extends DispatchableServlet>> dispatchableServlets() {
        return this.dispatchableServlets;
    }

    public ImmutableMap<DispatchMetaData, Class<?>> annotatedServlets() {
        return this.annotatedServlets;
    }

    private final ImmutableMap<DispatchMetaData, Class<?>> annotatedServlets;
    /**
     * Field initializers run before the constructor body, so this set exists when the constructor
     * calls addRoutes.
     */
    private final Set<Class<?>> registered = new HashSet<>();
    private final Iterable<Class<? extends DispatchableServlet>> dispatchableServlets;
}

/*
 * Builds the dispatch table for resource modules that ship on the class path, once per
 * application. The constructor reads each module path listed by `StaticManifests` and parses the
 * XML with `XMLResourceModules`. `read` turns each module into `DispatchMetaData`, attaching the
 * privilege `StaticPrivileges` maps to the module name, an optional pre-dispatch hook, and one
 * path template per resource template. Each result is wrapped in a `MetadataAdapter`, whose
 * matches become `StaticResourceHandlerScore` objects carrying that handler's
 * `ResourceGeneratorMetadata` for later execution.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Lists;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.dispatch.MethodMetaData;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceHandlerScore;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

@Provides
@ApplicationScoped
public class StaticModules {
    /**
     * Immutable after construction, in manifest order, with one adapter for each module that was
     * found and parsed.
     */
    private final List<Dispatchable<ServletRequest>> metadata;
    private final ResourceModulePatterns routes;

    @Inject
    StaticModules(Log log, StaticManifests manifests,
        ClassLoaderResources classLoaderResources,
        Statements stmts,
        Lists lists,
        XMLResourceModules modules,
        PathTemplates uriTemplates,
        ResourceModulePatterns routes,
        StaticPrivileges privileges,
        JDBCDispatchHooks hooks
    ) {
        this.routes = routes;
        // Modules are collected in a builder and frozen into the field only after every path has
        // been tried.
        final ImmutableList.Builder<Dispatchable<ServletRequest>> metadata = lists.builder();
        for (String modulePath : manifests.modules()) {
            final Resource moduleResource = classLoaderResources.get(modulePath);
            // A path the class loader cannot resolve is logged and skipped, so one missing module
            // does not stop the others from loading.
            if (moduleResource == null) {
                log.warning("failed to locate module: " + modulePath);
                continue;
            }
            InputStream in = null;
            try {
                in = moduleResource.inputStream();
                final XMLResourceModule module = modules.read(in);
                final DispatchMetaData moduleMetadata = read(stmts, uriTemplates, hooks, privileges, module);
                log.fine("discovered resource module: " + moduleMetadata + " from: "+ modulePath);
                metadata.add(new MetadataAdapter(moduleMetadata));
            } catch (final IOException e) {
                log.severe(e);
            } finally {
                // Runs on success and failure alike, so each module's stream is closed before the
                // next one is opened.
                Closeables.close(in);
            }
        }
        this.metadata = metadata.build();
    }

    Iterable<Dispatchable<ServletRequest>> metadata() {
        return metadata;
    }

    private boolean isRead(final String method) {
        return HttpMethod.isRead(method);
    }

    private DispatchMetaData read(
        final Statements stmts,
        final PathTemplates uriTemplates,
        final JDBCDispatchHooks hooks,
        final StaticPrivileges privileges,
        final XMLResourceModule module
    ) {
        // A module without a prefix gets the empty string, so `servicePattern` always receives a
        // non-null prefix.
        String uriPrefix = "";
        if (module.uriPrefix() != null) {
            uriPrefix = module.uriPrefix();
        }

        final DispatchMetaData.Builder metadata = DispatchMetaData.builder();

        // The lookup is keyed by module name, so the privilege file must list the module under the
        // same name used in its XML.
        final String privilege = privileges.modulePrivilege(module.name());
        if (privilege != null) {
            metadata.requiresPrivilege(privilege);
        }

        final String preHook = module.preHook();
        if (preHook != null) {
            // The hook is looked up by the name the module declares, and is added only when the
            // module declares one.
            final DispatchHook hook = hooks.dispatchHook(preHook);
            metadata.hook(hook);
        }

        metadata.pageSize(module.pageSize());
        metadata.allowedOrigins(module.originsAllowed().toArray(new String[0])); // its origins-allowed, as the dispatch hook checks them
        for (XMLResourceTemplate template : module.templates()) {
            final RoutePattern pattern = 
                    routes.servicePattern(uriPrefix,template.pattern());
            
            final PathTemplateMetaData.Builder pathTemplate = PathTemplateMetaData.builder(pattern);

            // Whether any handler of this template changes data is found before the handlers are
            // built, because the flag is shared by all of them. For example, a template with GET
            // and POST handlers marks both as editable, including the GET handler.
            boolean editable = false;
            for (XMLResourceHandler handler : template.handlers()) {
                // A handler without a method counts as GET and so never makes the template
                // editable.
                if (handler.method() != null && !isRead(handler.method())) {
                    editable = true;
                    break;
                }
            }

            for (XMLResourceHandler handler : template.handlers()) {
                // Handlers that omit the method are registered under GET.
                String httpMethod = HttpMethod.GET.method();
                if (handler.method() != null) {
                    httpMethod = handler.method();
                }
                final MethodMetaData.Builder method = MethodMetaData.builder(httpMethod);
                final ResourceGeneratorMetadata.Builder handlerBuilder = ResourceGeneratorMetadataImpl.builder();
                handlerBuilder.content(handler.content());
                handlerBuilder.sourceType(handler.type());
                for (ResourceParameter parameter : handler.parameters()) {
                    handlerBuilder.add(ResourceGeneratorParameterImpl.builder()
                            .name(parameter.name())
                            .aliasing(parameter.aliasing())
                            .kind(parameter.kind())
                            .access(parameter.access())
                            .type(ResourceGeneratorParameter.Kind.xmlType(ResourceGeneratorParameter.Kind.xmlTypeName(parameter.type(), parameter.typeSystem())))
                            .build()
                    );
                }
                handlerBuilder.pattern(pattern);
                handlerBuilder.etag(template.etag());
                handlerBuilder.editable(editable);
                // A handler page size of -1 falls back to the module's page size, and a resulting
                // size that is not positive turns pagination off.
                handlerBuilder.pagination(new XMLPaginationMetadata(module, handler));
                // The handle stored here is the object that
                // `StaticResourceHandlerScore.resourceGeneratorMetadata` later casts back.
                method.handle(handlerBuilder.build());
                pathTemplate.add(method.build());
            }

            metadata.pathTemplate(pathTemplate.build());
        }

        return metadata.build();
    }

    /**
     * Lets a module's `DispatchMetaData` take part in request dispatch as a `Dispatchable`.
     */
    private static class MetadataAdapter implements Dispatchable<ServletRequest> {
        private final DispatchMetaData metadata;

        MetadataAdapter(final DispatchMetaData metadata) {
            this.metadata = metadata;
        }

        @Override
        public DispatchScore canDispatch(final ServletRequest request) {
            final DispatchScore score = metadata.canDispatch(request);
            // Only a matching `MetaDataScore` is wrapped; a non-match or any other kind of score
            // is returned unchanged for the dispatcher to rank.
            if (score.isMatch() && score instanceof MetaDataScore) {
                return new StaticResourceHandlerScore(metadata, (MetaDataScore) score);
            }

            return score;
        }
    }

    /**
     * Resource handler score for a matched static module; most calls are forwarded to the wrapped
     * `MetaDataScore`.
     */
    private static class StaticResourceHandlerScore implements ResourceHandlerScore {
        private final DispatchMetaData metadata;
        private final MetaDataScore score;

        private StaticResourceHandlerScore(final DispatchMetaData metadata, final MetaDataScore score) {
            this.metadata = metadata;
            this.score = score;
        }

        public Iterable<String> allowedOrigins() {
            return score.allowedOrigins();
        }

        @Override
        public CommonMetaData common() {
            return score.common();
        }

        @Override
        public int compareTo(final DispatchScore o) {
            // Ranking against other candidates uses the wrapped score, so wrapping does not change
            // which module wins.
            return score.compareTo(o);
        }

        @Override
        public ResourceHandlerScore handler(final HttpServletRequest request) throws MethodNotAllowedException {
            // Matches again against the full HTTP request, so the HTTP method is taken into
            // account when choosing the handler.
            final DispatchScore score = metadata.canDispatch(request);
            // A path that matches without a handler for the request's method produces an error
            // listing the methods that are allowed.
            if (score instanceof AllowedMethodsScore) {
                throw new MethodNotAllowedException(((AllowedMethodsScore)score).allowedMethods());
            }

            // Any score that is not `AllowedMethodsScore` is treated as a `MetaDataScore` match.
            final MetaDataScore match = (MetaDataScore) score;
            return new StaticResourceHandlerScore(metadata, match);
        }

        @Override
        public boolean isMatch() {
            // we are only created for a match
            return true;
        }

        @Override
        public ResourceGeneratorMetadata resourceGeneratorMetadata() {
            // The handle is the `ResourceGeneratorMetadata` that `read` built for the matched
            // method.
            return (ResourceGeneratorMetadata) score.handle();
        }

        @Override
        public RoutePattern pattern() {
            return score.pattern();
        }

        public CrossOriginSharingPolicy policy() {
            return score.policy();
        }
    }
}

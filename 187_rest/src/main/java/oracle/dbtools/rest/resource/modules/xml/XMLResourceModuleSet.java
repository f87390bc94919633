/*
 * Turns XML resource module documents into an immutable set of dispatch entries and serves
 * requests that match them through a servlet. Builder reads each module stream as soon as it is
 * added and converts it into a DispatchMetaData that carries a privilege, a pre-hook, a page size
 * and allowed origins, plus one path template per resource template and one method entry per
 * handler. Each result is wrapped in a MetadataAdapter. The dispatcher servlet asks a
 * ModulesChooser over these entries whether it can dispatch, and passes servicing to
 * ModulesDispatcherDelegate. A matching score is wrapped so callers can reach the chosen handler's
 * generator metadata.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.immutables.Lists;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.HasAllowedMethods;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.dispatch.MethodMetaData;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ModulesChooser;
import oracle.dbtools.rest.resource.modules.ModulesDispatcherDelegate;
import oracle.dbtools.rest.resource.modules.ResourceHandlerScore;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

public class XMLResourceModuleSet {

    /**
     * Holds one MetadataAdapter per module added to the Builder. The constructor is
     * package-private, so code outside this package gets instances through Builder.build.
     */
    private final Iterable<Dispatchable<ServletRequest>> metadata;

    XMLResourceModuleSet(Iterable<Dispatchable<ServletRequest>> metadata){
        this.metadata = metadata;
    }

    /**
     * Each call creates a new servlet, and every servlet created this way shares the same metadata
     * entries.
     */
    public DispatchableServlet dispatcher(DispatchableServletDependencies deps,  ResourceGenerators generators){
        return new Dispatcher(deps,generators,metadata);
    }

    @Override
    public String toString(){
        // Joins each entry's text, which MetadataAdapter takes from its DispatchMetaData.
        return Iterables.join(metadata, ", ");
    }

    public static class Builder {

        private final Dependencies deps;
        private final ImmutableList.Builder<Dispatchable<ServletRequest>> metadata;
        /**
         * Starts as the privileges from Dependencies. Because add converts a module at once, a
         * later call to modulePrivileges affects only modules added after it.
         */
        private ModulePrivileges modulePrivileges;

        public Builder(Dependencies deps) {
            this.deps = deps;
            this.modulePrivileges = deps.modulePrivileges;
            this.metadata = deps.lists.builder();
        }

        /**
         * The stream is parsed and converted here rather than in build. A null stream fails at
         * once with NullPointerException.
         */
        public Builder add(InputStream in) throws IOException{
            Objects.requireNonNull(in);
            XMLResourceModule module = deps.modules.read(in);
            DispatchMetaData moduleMetadata = read(module);
            metadata.add(new MetadataAdapter(moduleMetadata));
            return this;
        }

        public XMLResourceModuleSet build(){
            return new XMLResourceModuleSet(metadata.build());
        }

        /**
         * Passing null turns off privilege lookup for modules added from then on.
         */
        public Builder modulePrivileges(ModulePrivileges modulePrivileges){
            this.modulePrivileges = modulePrivileges;
            return this;
        }

        private DispatchMetaData read(XMLResourceModule module){
            // A null module prefix is treated as the empty string before it is combined with each
            // template pattern.
            String uriPrefix = "";
            if (module.uriPrefix() != null) {
                uriPrefix = module.uriPrefix();
            }
            DispatchMetaData.Builder metadata = DispatchMetaData.builder();
            // A privilege is required only when a lookup is configured and it returns a non-null
            // privilege for the module name.
            if (modulePrivileges != null) {
                String privilege = modulePrivileges.modulePrivilege(module.name());
                if (privilege != null){
                    metadata.requiresPrivilege(privilege);
                }
            }
            String preHook = module.preHook();
            // A named pre-hook is resolved only when the hooks dependency is present; otherwise
            // the name is ignored.
            if ( preHook != null && deps.hooks != null){
                DispatchHook hook = deps.hooks.dispatchHook(preHook);
                metadata.hook(hook);
            }
            metadata.pageSize(module.pageSize());
            metadata.allowedOrigins(module.originsAllowed().toArray(new String[0])); // its origins-allowed, as the dispatch hook checks them
            for (XMLResourceTemplate template : module.templates()) {
                RoutePattern pattern = deps.routes.servicePattern(uriPrefix, template.pattern());
                final PathTemplateMetaData.Builder pathTemplate = PathTemplateMetaData.builder(pattern);
                // Editable is set once per template, so every handler of that template shares the
                // same value. For example, a template with GET and POST handlers makes its GET
                // handler editable too. A template whose handlers are all read methods or have no
                // method stays non-editable.
                boolean editable = false;
                for (XMLResourceHandler handler : template.handlers()) {
                    if(handler.method() != null && !HttpMethod.isRead(handler.method())){
                        editable = true;
                        break;
                    }
                }
                for (XMLResourceHandler handler : template.handlers()) {
                    // a handler without a method is treated as GET
                    String httpMethod = HttpMethod.GET.method();
                    if(handler.method()!= null){
                        httpMethod = handler.method();
                    }
                    final MethodMetaData.Builder method = MethodMetaData.builder(httpMethod);
                    final ResourceGeneratorMetadata.Builder handlerBuilder = ResourceGeneratorMetadataImpl.builder();
                    handlerBuilder.content(handler.content());
                    handlerBuilder.sourceType(handler.type());
                    // Each parameter is copied with its name, aliasing, kind and access. Its type
                    // is resolved in two steps: the declared type and type system give an XML type
                    // name, which then gives the type.
                    for (ResourceParameter parameter : handler.parameters()) {
                        handlerBuilder.add(ResourceGeneratorParameterImpl.builder().name(parameter.name()).aliasing(parameter.aliasing()).
                                kind(parameter.kind()).access(parameter.access()).type(ResourceGeneratorParameter.Kind.xmlType(ResourceGeneratorParameter.Kind.xmlTypeName(
                                        parameter.type(),parameter.typeSystem()))).build());
                    }
                    
                    // The generator receives the same route pattern that the path template matches
                    // on, including the module prefix.
                    handlerBuilder.pattern(pattern);
                    handlerBuilder.etag(template.etag());
                    handlerBuilder.editable(editable);
                    // Pagination is built per handler from the module, the handler and the
                    // resource generators.
                    handlerBuilder.pagination(new XMLPaginationMetadata(module, handler, deps.resourceGenerators));
                    method.handle(handlerBuilder.build());
                    // Every handler adds its own method entry to the template, and the handler's
                    // generator metadata is attached as the method's handle.
                    pathTemplate.add(method.build());
                }
                metadata.pathTemplate(pathTemplate.build());
            }
            return metadata.build();
        }
    }

    public static class Dependencies {

        final JDBCDispatchHooks hooks;
        /**
         * Supplies the immutable list builder that Builder uses to collect entries.
         */
        final Lists lists = Immutables.lists();
        final ModulePrivileges modulePrivileges;
        final XMLResourceModules modules;
        final PathTemplates pathTemplates;
        final ResourceModulePatterns routes;
        final ResourceGenerators resourceGenerators;

        public Dependencies(XMLResourceModules modules, PathTemplates pathTemplates, ResourceModulePatterns routes, JDBCDispatchHooks hooks, ModulePrivileges modulePrivileges, ResourceGenerators resourceGenerators) {
            this.modules = modules;
            this.pathTemplates = pathTemplates;
            this.routes = routes;
            this.modulePrivileges = modulePrivileges;
            this.hooks = hooks;
            this.resourceGenerators = resourceGenerators;
        }
    }

    /**
     * Declared as an inner class, so each instance belongs to the set that created it. It routes
     * through a chooser built over the entries given to its constructor.
     */
    private final class Dispatcher extends DispatchableServletBase {

        private final ModulesChooser chooser;
        private final ModulesDispatcherDelegate delegate;

        private static final long serialVersionUID = 2375666622941514128L;

        private Dispatcher(DispatchableServletDependencies deps, ResourceGenerators generators, Iterable<Dispatchable<ServletRequest>> metadata){
            super(deps);
            // The chooser gets the servlet's log and timers so that choosing among modules can be
            // logged and timed.
            chooser = new ModulesChooser(deps.log(), deps.timers(), metadata);
            delegate = new ModulesDispatcherDelegate(deps, generators);
        }

        @Override
        public DispatchScore canDispatch(ServletRequest request) {
            return chooser.canDispatch(request);
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            delegate.service(req, resp);
        }
    }

    private static class MetadataAdapter implements Dispatchable<ServletRequest> {

        private final DispatchMetaData metadata;

        MetadataAdapter(DispatchMetaData metadata) {
            this.metadata = metadata;
        }

        @Override
        public DispatchScore canDispatch(ServletRequest request) {
            // Matching is done by the module's DispatchMetaData.
            DispatchScore score = metadata.canDispatch(request);
            // Only a matching MetaDataScore is wrapped. A score that does not match, or is of
            // another type, is returned unchanged.
            if (score.isMatch() && score instanceof MetaDataScore){
                return new XMLResourceHandlerScore(metadata, (MetaDataScore) score);
            }
            return score;
        }

        @Override
        public String toString(){
            return metadata.toString();
        }

    }

    private static class XMLResourceHandlerScore implements ResourceHandlerScore {

        private final DispatchMetaData metadata;
        private final MetaDataScore score;

        private XMLResourceHandlerScore(DispatchMetaData metadata, MetaDataScore score) {
            this.metadata = metadata;
            this.score = score;
        }

        @Override
        public Iterable<String> allowedOrigins() {
            return score.allowedOrigins();
        }

        @Override
        public CommonMetaData common() {
            return score.common();
        }

        @Override
        public int compareTo(DispatchScore o) {
            // Ordering against other scores is the wrapped score's, so wrapping does not change
            // how candidates rank.
            return score.compareTo(o);
        }

        @Override
        public ResourceHandlerScore handler(HttpServletRequest request) throws MethodNotAllowedException {
            // Evaluates the same module metadata again against the concrete HTTP request. If the
            // resulting score reports allowed methods, it becomes a MethodNotAllowedException that
            // lists them. Any other score is cast to MetaDataScore.
            final DispatchScore score = metadata.canDispatch(request);
            if (score instanceof HasAllowedMethods){
                throw new MethodNotAllowedException(((HasAllowedMethods)score).allowedMethods());
            }
            MetaDataScore match = (MetaDataScore)score;
            return new XMLResourceHandlerScore(metadata, match);
        }

        @Override
        public boolean isMatch() {
            // Returns true without checking. canDispatch creates instances only after isMatch
            // succeeds, and handler creates them from the re-evaluated score.
            return true;
        }

        @Override
        public RoutePattern pattern() {
            return score.pattern();
        }

        @Override
        public CrossOriginSharingPolicy policy() {
            return score.policy();
        }

        @Override
        public ResourceGeneratorMetadata resourceGeneratorMetadata() {
            // The handle is the ResourceGeneratorMetadata that Builder.read attached to the
            // matched method, so the cast relies on that construction.
            return (ResourceGeneratorMetadata)score.handle();
        }
    }

}

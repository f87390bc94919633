/*
 * Describes one dispatch target (its resource type, hook, opaque handle, common metadata and path
 * templates) and decides whether it can serve a request. The constructor indexes each path
 * template's pattern into a route set; canDispatch asks that set to choose a template for the
 * request, then looks on it for a method matching the HTTP verb. Instances are changed only
 * through Builder, which copies the current values into a DispatchState, lets setters modify that
 * state and builds a fresh instance from it.
 */
package oracle.dbtools.http.dispatch;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.routes.RoutePatternsProvider;

public class DispatchMetaData implements Dispatchable<ServletRequest>, HasCommonMetaData {

    /**
     * existingState and newState copy the path templates into a new list, so appending through
     * pathTemplate never touches the array held by the instance being modified.
     */
    public static class Builder extends HasCommonBuilder<DispatchMetaData, DispatchState> {

        protected Builder(DispatchMetaData existing) {
            super(existing);
        }

        /**
         * Appends; templates keep insertion order, which is the order they are added to the route
         * set when the instance is built.
         */
        public Builder pathTemplate(PathTemplateMetaData pathTemplate) {
            state().pathTemplates.add(pathTemplate);
            modified();

            return this;
        }

        public Builder handle(Object handle) {
            state().handle = handle;
            modified();

            return this;
        }

        public Builder hook(DispatchHook hook) {
            state().hook = hook;
            modified();

            return this;
        }

        public Builder type(DispatchableResourceType type) {
            state().type = type;
            modified();

            return this;
        }

        @Override
        protected DispatchState existingState(DispatchMetaData instance) {
            return new DispatchState(instance.type(), instance.hook(), instance.handle(), instance.common(),
                    instance.pathTemplates());
        }

        /**
         * The route set is rebuilt from the templates by the constructor each time an instance is
         * created.
         */
        @Override
        protected DispatchMetaData newInstance(DispatchState state, Version version) {
            return new DispatchMetaData(state.type, state.hook, state.handle, state.common(),
                    state.pathTemplates.toArray(new PathTemplateMetaData[state.pathTemplates.size()]));
        }

        @Override
        protected DispatchState newState(DispatchState existing) {
            return new DispatchState(existing.type, existing.hook, existing.handle, existing.common(),
                    existing.pathTemplates.toArray(new PathTemplateMetaData[existing.pathTemplates.size()]));
        }
    }

    /**
     * The type field's default is overwritten by the constructor argument, which may be null.
     */
    private static class DispatchState extends CommonState {
        DispatchState(DispatchableResourceType type, DispatchHook hook, Object handle, CommonMetaData security,
                PathTemplateMetaData... pathTemplates) {
            super(security);

            this.type = type;
            this.hook = hook;
            this.handle = handle;
            Iterables.add(this.pathTemplates, Iterables.iterable(pathTemplates));
        }

        public Object handle;
        final List<PathTemplateMetaData> pathTemplates = new ArrayList<>();
        DispatchHook hook;
        DispatchableResourceType type = DispatchableResourceType.BUILT_IN_RESOURCE;
    }

    /**
     * Maps each template's pattern to the template itself, so a route choice hands back the
     * template with its methods.
     */
    private DispatchMetaData(DispatchableResourceType type, DispatchHook hook, Object handle, CommonMetaData security,
            PathTemplateMetaData... pathTemplates) {
        super();

        this.type = type;
        this.hook = hook;
        this.handle = handle;
        this.common = security;
        this.pathTemplates = pathTemplates;

        final RoutePatternSet.Builder<PathTemplateMetaData> routes = ROUTE_PATTERNS.patternSet(PathTemplateMetaData.class);
        for (final PathTemplateMetaData pathTemplate : pathTemplates) {
            routes.add(pathTemplate.pattern(), pathTemplate);
        }
        this.routes = routes.build();
    }

    /**
     * Non-HTTP requests get CANNOT_DISPATCH; the HTTP overload never returns null, so the null
     * check only covers the non-HTTP case.
     */
    @Override
    public DispatchScore canDispatch(ServletRequest request) {
        DispatchScore score = null;
        final boolean isHttpRequest = request instanceof HttpServletRequest;
        if (isHttpRequest) {
            final HttpServletRequest httpRequest = (HttpServletRequest) request;
            score = canDispatch(httpRequest);
        }

        if (score == null) {
            score = DispatchScore.CANNOT_DISPATCH;
        }

        return score;
    }

    @Override
    public CommonMetaData common() {
        return this.common;
    }

    /**
     * Starts a builder seeded with this instance's values; this instance itself is not changed.
     */
    public Builder modify() {
        return builder(this);
    }

    public PathTemplateMetaData[] pathTemplates() {
        return this.pathTemplates;
    }

    public RoutePatternSet<PathTemplateMetaData> routes() {
        return this.routes;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("\ncommon: ");
        builder.append(this.common);
        builder.append("\npathTemplates:\n");
        for (final PathTemplateMetaData pathTemplate : this.pathTemplates) {
            builder.append(pathTemplate);
        }
        builder.append("\n");
        return builder.toString();
    }

    public DispatchableResourceType type() {
        return this.type;
    }

    public Object handle() {
        return this.handle;
    }

    public DispatchHook hook() {
        return this.hook;
    }
    
    /**
     * Three outcomes: no route gives CANNOT_DISPATCH; a route with a method whose matches accepts
     * the verb gives a MetaDataScore for the first such method in template order; a route with no
     * matching method gives an AllowedMethodsScore carrying the template. E.g. a template with GET
     * and POST and a PUT request yields AllowedMethodsScore. Both scores use 0.
     */
    protected DispatchScore canDispatch(HttpServletRequest request) {
        final String method = request.getMethod();

        DispatchScore score = null;
        final MatchedTarget<PathTemplateMetaData> target = this.routes.choose(request);
        if (target != null) {
            final PathTemplateMetaData pathTemplate = target.target();
            for (final MethodMetaData mthd : pathTemplate.methods()) {
                if (mthd.matches(method)) {
                    final MetaDataScore candidate = new MetaDataScore(0, this, pathTemplate, mthd);
                    score = candidate;
                    break;
                }
            }

            if (score == null) {
                // found a route, however only a subset of HTTP methods are
                // supported.
                score = new AllowedMethodsScore(0, this, pathTemplate);
            }

            return score;
        }

        score = DispatchScore.CANNOT_DISPATCH;

        return score;
    }

    private final Object handle;
    private final CommonMetaData common;
    private final PathTemplateMetaData[] pathTemplates;
    private final RoutePatternSet<PathTemplateMetaData> routes;
    private final DispatchHook hook;
    private final DispatchableResourceType type;

    /**
     * Blank starting point: BUILT_IN_RESOURCE, no hook or handle, COMMON_DEFAULTS and no
     * templates, so the route set is empty and canDispatch returns CANNOT_DISPATCH until templates
     * are added.
     */
    public static Builder builder() {
        return builder(new DispatchMetaData(DispatchableResourceType.BUILT_IN_RESOURCE, null, null, CommonMetaData.COMMON_DEFAULTS));
    }

    public static Builder builder(DispatchMetaData existing) {
        return new Builder(existing);
    }

    /**
     * One RoutePatterns provider, shared by all instances, creates the route sets.
     */
    private static final RoutePatterns ROUTE_PATTERNS = new RoutePatternsProvider();

}

/*
 * Wraps a MetaDataScore found during dispatch and adds the resource generator metadata and the
 * JDBC dispatch metadata that produced it. Routing details such as pattern, common metadata,
 * origins and policy come straight from the wrapped score. Ordering compares by type first and
 * only then by the wrapped score. handler() runs dispatch on the metadata again for the request,
 * and the cache key is the module id of the chosen resource held as the wrapped score's handle.
 */
package oracle.dbtools.rest.resource.jdbc;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchScoreBase;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.rest.resource.cache.CacheableScore;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.modules.ResourceHandlerScore;

class JDBCResourceHandlerScore extends DispatchScoreBase implements ResourceHandlerScore, CacheableScore {
    private final ResourceGeneratorMetadata resourceGeneratorMetadata;
    private final JDBCDispatchMetaData metadata;
    private final MetaDataScore score;

    JDBCResourceHandlerScore(ResourceGeneratorMetadata resourceGeneratorMetadata,
            JDBCDispatchMetaData metadata, MetaDataScore score) {
        // The base type comes from the wrapped score, so the base comparison in compareTo orders
        // this object the same way as the score it wraps.
        super(score.type());
        this.resourceGeneratorMetadata = resourceGeneratorMetadata;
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
    public int compareTo(DispatchScore o) {
        // Ties on the base comparison fall through to the wrapped score's own ordering.
        int diff = super.compareTo(o);
        if (diff == 0) {
            diff = score.compareTo(o);
        }
        return diff;
    }

    @Override
    public ResourceHandlerScore handler(HttpServletRequest request) throws MethodNotAllowedException {
        // canDispatch is run again for this exact request. An AllowedMethodsScore means the path
        // matched but the HTTP method did not, and that becomes a MethodNotAllowedException
        // carrying the allowed methods. Any other non-matching score type fails the cast with a
        // ClassCastException.
        DispatchScore match = metadata.canDispatch(request);
        if (match instanceof AllowedMethodsScore) {
            throw new MethodNotAllowedException(((AllowedMethodsScore) match).allowedMethods());
        } else {
            return (JDBCResourceHandlerScore) match;
        }
    }

    @Override
    public boolean isMatch() {
        // Reports a match whatever the request.
        return true;
    }

    @Override
    public Object key() {
        // The handle must be a JDBCChosenResource, or the cast throws. All handlers that share a
        // module id share one cache key.
        JDBCChosenResource chosen = (JDBCChosenResource) score.handle();
        return chosen.moduleId();
    }

    @Override
    public RoutePattern pattern() {
        return score.pattern();
    }

    public CrossOriginSharingPolicy policy() {
        return score.policy();
    }

    @Override
    public ResourceGeneratorMetadata resourceGeneratorMetadata() {
        return resourceGeneratorMetadata;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("JDBCResourceHandlerScore [score=");
        builder.append(score);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public Dispatchable<ServletRequest> value() {
        // Returns the dispatch metadata, not the wrapped score.
        return metadata;
    }
}

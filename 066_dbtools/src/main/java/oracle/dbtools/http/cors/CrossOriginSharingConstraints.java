package oracle.dbtools.http.cors;

import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * Whether, and for which origins, a resource may be used across origins.
 */
public interface CrossOriginSharingConstraints {
    /**
     * @return the origins allowed to use the resource; empty for any origin the policy allows
     */
    Iterable<String> allowedOrigins();

    CrossOriginSharingPolicy policy();
}

package oracle.dbtools.http.auth.external;

import java.util.Arrays;

import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * The origins trusted to use an external session: cross-origin requests are refused unless their
 * origin is one of them.
 */
class ExternalSessionCrossOriginSharingConstraints implements CrossOriginSharingConstraints {
	ExternalSessionCrossOriginSharingConstraints(final String[] origins) {
		this.origins = Arrays.asList(origins);
	}

	@Override
	public Iterable<String> allowedOrigins() {
		return origins;
	}

	@Override
	public CrossOriginSharingPolicy policy() {
		return origins.isEmpty() ? CrossOriginSharingPolicy.DENY : CrossOriginSharingPolicy.ALLOW;
	}

	private final java.util.List<String> origins;
}

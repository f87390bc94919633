package oracle.dbtools.rt.cors;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeadersBuilder;
import oracle.dbtools.rt.web.RequestEntity;

@Service
public class CrossOriginResourceSharing {

	/**
	 * Process the response. If isPublicResource is true add the
	 * Access-Control-Allow-Origin header with the value "*", otherwise add it with
	 * the request's origin if the request has an Origin header.
	 */
	public Entity process(RequestEntity request, Entity response, boolean isPublicResource) {
		EntityHeadersBuilder builder = Entities.headers();
		if (isPublicResource) {
			builder.header("Access-Control-Allow-Origin", "*");
		} else {
			String origin = hasOrigin(request);
			if (origin != null) {
				builder.header("Access-Control-Allow-Origin", origin);
			}
		}

		response = Entities.merge(response, builder.build());

		return response;
	}

	/**
	 * Safely return an origin.
	 * 
	 * @return The value of request header, origin, or null.
	 */
	private String hasOrigin(RequestEntity request) {

		EntityHeader origin = request.headers().header("Origin");
		if (origin != null) {
			return origin.value();
		} else {
			return null;
		}
	}
}

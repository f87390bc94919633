package oracle.dbtools.rest.resource.modules;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.dispatch.HasRoutePattern;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * The score of a request that matched a resource module's template: the handler chosen for it
 * and the metadata its resource generator works from.
 */
public interface ResourceHandlerScore
		extends DispatchScore, HasCommonMetaData, HasRoutePattern, CrossOriginSharingConstraints {
	/**
	 * @return the score of the template's handler for the request's method
	 * @throws MethodNotAllowedException when the template has no handler for that method
	 */
	ResourceHandlerScore handler(HttpServletRequest request) throws MethodNotAllowedException;

	ResourceGeneratorMetadata resourceGeneratorMetadata();
}

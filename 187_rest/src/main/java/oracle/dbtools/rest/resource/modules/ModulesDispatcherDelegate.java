/*
 * Serves a request that has already been matched to a resource handler, whose score is read from a
 * request attribute, by running the resource generator named by the handler's metadata. Before
 * that, it handles entity tags according to the metadata's etag value. A null value means no tag
 * handling. An empty value means a check through EntityTags that renders the resource via a GET
 * dispatcher. Any other value is turned into a digest ETag by running the etag/digest generator on
 * a copy of the request; that tag is checked against preconditions and set on read responses. The
 * whole call is timed as dispatch.
 */
package oracle.dbtools.rest.resource.modules;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoints;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

public class ModulesDispatcherDelegate {

	private final EntityTags etags;
	private final ResourceGenerators generators;
	private final HttpRequests requests;
	private final HttpResponses responses;
	private final ExecutionTimer timer;


	public ModulesDispatcherDelegate(final DispatchableServletDependencies deps,
	                                 final ResourceGenerators generators) {
		this.requests = deps.requests();
		this.generators = generators;
		etags = deps.entityTags();
		responses = deps.responses();
		timer = deps.timers().timer(TimingPoints.DISPATCH);
	}

	public void service(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		final ExecutionTiming timing = timer.start();
		// The score must already be stored on the request by the dispatch step; if the attribute
		// is absent, handler is null and the next line throws NullPointerException.
		final ResourceHandlerScore handler = score(request);
		final ResourceGeneratorMetadata metadata = handler.resourceGeneratorMetadata();
		try {
			final String etag = metadata.etag();
			if (etag == null) {
				service(metadata, request, response);
			} else if (etag.isEmpty()) {
				final GetDispatcher getDispatcher = new GetDispatcher(handler);
				if (etags.etag(request, response, getDispatcher)) {
					service(metadata, request, response);
				}
			} else {
				final CharSequence currentEntityTag = currentETag(metadata, request);
				// Preconditions are checked against the freshly computed tag before the resource
				// is generated.
				if (etags.hasPrecondition(request)) {
					etags.validatePrecondition(request, currentEntityTag);
				}
				// The ETag header is set only for read methods, and only when the digest generator
				// produced a tag.
				if (currentEntityTag != null && HttpMethod.isRead(request.getMethod())) {
					response.setHeader(HttpHeader.ETAG.text(), currentEntityTag.toString());
				}
				service(metadata, request, response);
			}
		} finally {
			timing.stop();
		}
	}

	private ResourceHandlerScore score(final HttpServletRequest request) {
		final ResourceHandlerScore score =
			(ResourceHandlerScore)request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
		return score;
	}

	private CharSequence currentETag(final ResourceGeneratorMetadata metadata, final HttpServletRequest request)
			throws ServletException, IOException {

		// Copies the metadata with the etag string as content and etag/digest as source type, so
		// the generator registered for that type computes the tag.
		final ResourceGeneratorMetadata etagMetadata = metadata.modify()
		                                                       .content(metadata.etag())
		                                                       .sourceType("etag/digest")
		                                                       .build();
		final HttpServletRequest nonCORSRequest = nonCORSRequest(request);
		// The digest generator writes to a synthetic response, and the tag is read back from its
		// ETag header instead of being sent to the client.
		final SyntheticHttpResponse response = responses.response(nonCORSRequest);
		generators.generate("etag/digest", etagMetadata, nonCORSRequest, response);
		return response.getHeaders().header(HttpHeader.ETAG).value();
	}


	private HttpServletRequest nonCORSRequest(final HttpServletRequest request) {
		// Copy of the request without the CORS headers, used when computing
		// the ETag value from an etag string.
		final HttpServletRequest modified = requests.modify(request)
			.removeHeaders("Origin",
			               "Access-Control-Request-Method",
			               "Access-Control-Request-Headers")
			.build();
		return modified;
	}


	/**
	 * The metadata's source type picks which generator produces the response.
	 */
	private void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
	                     final HttpServletResponse response)
			throws ServletException, IOException {
		final String generatorType = metadata.sourceType();
		generators.generate(generatorType, metadata, request, response);
	}

	/**
	 * Adapter that gives EntityTags a GET method which renders the resource.
	 */
	private class GetDispatcher implements HasGetMethod {
		private final ResourceHandlerScore score;

		public GetDispatcher(final ResourceHandlerScore score) {
			this.score = score;
		}

		public void doGet(final HttpServletRequest request, final HttpServletResponse response)
				throws ServletException, IOException {
			// Re-resolves the handler for the request passed in and stores that score under the
			// same attribute name that score() reads.
			final ResourceHandlerScore score = this.score.handler(request);
			final HttpServletRequest withScore = requests.modify(request)
			                                             .addAttribute("oracle.dbtools.http.servlet.dispatch.score", score)
			                                             .build();
			service(score.resourceGeneratorMetadata(), withScore, response);
		}
	}

}

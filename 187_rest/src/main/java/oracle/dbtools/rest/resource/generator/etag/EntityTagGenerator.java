/*
 * Computes an ETag for a resource by running the injected "json/collection" generator into a
 * synthetic response, building an entity tag from that captured body, and setting it as the ETag
 * header on the real response. Only the header is set on the real response here; the rendered body
 * itself is not written to it.
 */
package oracle.dbtools.rest.resource.generator.etag;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.servlet.EntityTag;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

@Provides
@Named("etag/digest")
public class EntityTagGenerator implements ResourceGenerator {

	/**
	 * The delegate that renders the body; the tag is built from its output.
	 */
	private final ResourceGenerator json;
	private final HttpResponses responses;
	private final EntityTags entityTags;

	@Inject
	EntityTagGenerator(EntityTags entityTags, @Named("json/collection") ResourceGenerator json,
			HttpResponses responses) {
		this.entityTags = entityTags;
		this.json = json;
		this.responses = responses;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A synthetic response made from the request captures the body instead of sending it to
		// the client.
		SyntheticHttpResponse resp = responses.response(request);
		json.service(metadata, request, resp);
		// The tag comes only from the captured body bytes, so two identical renderings give the
		// same tag.
		EntityTag tag = entityTags.builder().append(resp.getBody()).build();
		response.setHeader(HttpHeader.ETAG.text(), tag.toString());
	}

}

package oracle.dbtools.rest.requests;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.query.filtering.ClauseBuilder;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Makes the parsers of a request's parameters: those of its route and query, its headers, its body
 * (form fields, JSON properties, or the body itself), its JSON filter and its page.
 */
@Provides
public class RequestParameters {
	@Inject
	RequestParameters(final JSONStreams json, final ClauseBuilder filters, final JDBCPagination pagination) {
		this.deps = new RequestParametersParserImpl.Dependencies(json, filters, pagination);
	}

	public RequestParametersParser.Builder requestParser() {
		return new RequestParametersParserImpl.Builder(deps);
	}

	private final RequestParametersParserImpl.Dependencies deps;
}

/*
 * Immutable holder for the services the JDBC resource classes share: identifiers, JSON output,
 * logging, result-set column reading, pagination and hyperlink building.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.Hyperlinks;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

public class Dependencies {

	public final ResourceIdentifiers ids;
	public final JSONStreams json;
	public final Log log;
	public final ResultSets resultSets;
	public final Pagination pagination;
	public final Hyperlinks links;

	/**
	 * The constructor is package-private, so only this package assembles the holder; each argument
	 * is stored as given in a public final field.
	 */
	Dependencies(Log log, JSONStreams json, ResourceIdentifiers ids, ResultSets resultSets, Pagination pagination, Hyperlinks links) {
		this.log = log;
		this.json = json;
		this.ids = ids;
		this.resultSets = resultSets;
		this.pagination = pagination;
		this.links = links;
	}

}

package oracle.dbtools.rest.script;

import java.sql.Connection;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the REST-enabled SQL service works with: the settings, the log, the request's connection
 * (of the pool the request is mapped to) and JSON reading and writing.
 */
@Provides
public class SQLDependencies {
	@Inject
	SQLDependencies(final Configuration conf, final Log log, final Connection connection, final JSONStreams json,
			final JSONObjects jsonObjects) {
		this.conf = conf;
		this.log = log;
		this.connection = connection;
		this.json = json;
		this.jsonObjects = jsonObjects;
	}

	/**
	 * @return the most rows of a query's result given in a response, unless the request asks for
	 *         fewer ({@code misc.pagination.maxRows}, 500 by default)
	 */
	public long maximumRows() {
		return Long.parseLong(conf.get(MAX_ROWS, "500").trim());
	}

	public final Configuration conf;
	public final Connection connection;
	public final JSONStreams json;
	public final JSONObjects jsonObjects;
	public final Log log;

	private static final String MAX_ROWS = "misc.pagination.maxRows";
}

package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.SQLRequest;

/**
 * Gives a script's results as one JSON object: {@code env} (the server's time zone) and
 * {@code items}, one per statement: {@code statementId}, {@code statementType},
 * {@code statementPos} (its lines), {@code statementText}; for a query its {@code resultSet}
 * ({@code metadata} of its columns, the rows as {@code items} keyed by the columns' JSON names,
 * {@code hasMore}, {@code limit}, {@code offset}, {@code count}); {@code response} (messages) and
 * {@code result} (the count of rows changed, or the counts of a batch); for a failed statement
 * {@code errorCode}, {@code errorLine}, {@code errorColumn}, {@code errorDetails}, last.
 */
public class JSONSQLWriter implements SQLResponseWriter {
	public JSONSQLWriter(final HttpServletRequest request, final HttpServletResponse response, final SQLDependencies deps,
			final ResponseFormat format) throws IOException {
		this.deps = deps;
		this.json = deps.json.jsonWriter(response.getWriter());
	}

	@Override
	public void start() throws IOException {
		json.startObject();
		json.propertyName("env");
		json.startObject();
		json.property("defaultTimeZone", TimeZone.getDefault().getID());
		json.endObject();
		json.propertyName("items");
		json.startArray();
	}

	@Override
	public void statement(final int id, final String type, final SQLRequest request) {
		json.startObject();
		json.propertyName("statementId");
		json.value(id);
		json.property("statementType", type);
		json.propertyName("statementPos");
		json.startObject();
		json.propertyName("startLine");
		json.value(request.getStartLine());
		json.propertyName("endLine");
		json.value(request.getEndLine());
		json.endObject();
		json.property("statementText", request.toString());
		responded = false;
	}

	@Override
	public void resultSet(final ResultSet rs, final long offset, final long limit) throws SQLException, IOException {
		final ResultSetMetaData metadata = rs.getMetaData();
		final int columns = metadata.getColumnCount();
		final String[] names = new String[columns];
		json.propertyName("resultSet");
		json.startObject();
		json.propertyName("metadata");
		json.startArray();
		for (int column = 1; column <= columns; column++) {
			names[column - 1] = metadata.getColumnLabel(column).toLowerCase(Locale.ROOT);
			json.startObject();
			json.property("columnName", metadata.getColumnLabel(column));
			json.property("jsonColumnName", names[column - 1]);
			json.property("columnTypeName", metadata.getColumnTypeName(column));
			json.propertyName("precision");
			json.value(metadata.getPrecision(column));
			json.propertyName("scale");
			json.value(metadata.getScale(column));
			json.propertyName("isNullable");
			json.value(metadata.isNullable(column));
			json.endObject();
		}
		json.endArray();
		json.propertyName("items");
		json.startArray();
		long skipped = 0;
		long count = 0;
		boolean more = false;
		while (rs.next()) {
			if (skipped < offset) {
				skipped++;
			} else if (count == limit) {
				more = true;
				break;
			} else {
				json.startObject();
				for (int column = 1; column <= columns; column++) {
					json.propertyName(names[column - 1]);
					value(rs.getObject(column));
				}
				json.endObject();
				count++;
			}
		}
		json.endArray();
		json.propertyName("hasMore");
		json.value(more);
		json.propertyName("limit");
		json.value(limit);
		json.propertyName("offset");
		json.value(offset);
		json.propertyName("count");
		json.value(count);
		json.endObject();
	}

	@Override
	public void result(final int count) {
		response();
		json.propertyName("result");
		json.value(count);
	}

	@Override
	public void result(final int[] counts) {
		response();
		json.propertyName("result");
		json.startArray();
		for (final int count : counts) {
			json.value(count);
		}
		json.endArray();
	}

	@Override
	public void error(final SQLException e, final SQLRequest request) {
		response();
		json.propertyName("result");
		json.value(0);
		json.propertyName("errorCode");
		json.value(e.getErrorCode());
		json.propertyName("errorLine");
		json.value(1);
		json.propertyName("errorColumn");
		json.value(1);
		json.property("errorDetails", e.getMessage());
		deps.log.fine("restsql statement failed: " + request + ": " + e);
	}

	@Override
	public void endStatement() {
		json.endObject();
	}

	@Override
	public void end() throws IOException {
		json.endArray();
		json.endObject();
		json.flush();
	}

	private void response() {
		if (!responded) {
			json.propertyName("response");
			json.startArray();
			json.endArray();
			responded = true;
		}
	}

	private void value(final Object value) throws SQLException, IOException {
		if (value == null) {
			json.nullValue();
		} else if (value instanceof BigDecimal) {
			json.value((BigDecimal) value);
		} else if (value instanceof Number) {
			json.value((Number) value);
		} else if (value instanceof Boolean) {
			json.value((Boolean) value);
		} else if (value instanceof java.util.Date) {
			json.value(Timestamps.toString((java.util.Date) value));
		} else if (value instanceof Clob) {
			json.value(((Clob) value).getCharacterStream());
		} else {
			json.value(value.toString());
		}
	}

	private final SQLDependencies deps;
	private final JSONWriter json;
	private boolean responded;
}

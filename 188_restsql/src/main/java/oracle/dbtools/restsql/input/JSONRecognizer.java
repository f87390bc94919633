package oracle.dbtools.restsql.input;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;

/**
 * Reads a script given as JSON ({@code application/json}): {@code statementText} holds the script
 * (its statements run in order) or a list of statements (run as one batch); {@code offset} and
 * {@code limit} choose the rows of each query's result to give; {@code binds} the values of a
 * statement's parameters (a list of rows of them runs it once a row); {@code "emulate":"jdbc"} asks for
 * the response a JDBC driver over the service reads.
 */
public class JSONRecognizer implements InputRecognizer {
	/**
	 * @param export whether the script's results are exported (by the export service's formatter)
	 *        rather than given as JSON
	 */
	public JSONRecognizer(final Reader body, final SQLDependencies deps, final HttpServletRequest request, final boolean export) {
		this.body = body;
		this.deps = deps;
		this.request = request;
		this.export = export;
	}

	@Override
	public Script getScript() throws IOException {
		final StringWriter text = new StringWriter();
		body.transferTo(text);
		final Object json;
		try {
			json = deps.jsonObjects.read(text.toString());
		} catch (final IllegalStateException notJSON) {
			throw new IOException(notJSON.getMessage(), notJSON);
		}
		if (!(json instanceof JSONObject)) {
			throw new IOException("Not a JSON object: " + request.getRequestURI());
		}
		final JSONObject script = (JSONObject) json;
		final Object statements = script.get("statementText");
		final List<SQLRequest> requests;
		if (statements instanceof String) {
			requests = ScriptSplitter.split((String) statements);
		} else if (statements instanceof JSONArray) {
			final List<String> batch = new ArrayList<>();
			for (final Object statement : ((JSONArray) statements).values()) {
				batch.add(String.valueOf(statement));
			}
			requests = Collections.singletonList(new SQLRequest(batch, 1, batch.size()));
		} else {
			throw new IOException("statementText is neither text nor a list of statements");
		}
		if (script.get("binds") instanceof JSONArray && requests.size() == 1) {
			final List<Map<Object, Object>> rows = new ArrayList<>();
			for (final Object row : ((JSONArray) script.get("binds")).values()) {
				if (row instanceof JSONArray) {
					rows.add(binds((JSONArray) row));
				}
			}
			requests.get(0).setBinds(rows.isEmpty() ? Collections.singletonList(binds((JSONArray) script.get("binds"))) : rows, !rows.isEmpty());
		}
		final ResponseFormat format = "jdbc".equalsIgnoreCase(String.valueOf(script.get("emulate"))) ? ResponseFormat.JDBC
				: ResponseFormat.JSON;
		return new Script(Collections.singletonList(new SQLProcess(requests)), number(script.get("offset"), 0),
				number(script.get("limit"), -1), format);
	}

	/** A row of values: each bind's value by its index (from 1) or name. */
	private static Map<Object, Object> binds(final JSONArray row) throws IOException {
		final Map<Object, Object> values = new LinkedHashMap<>();
		for (final Object bind : row.values()) {
			if (!(bind instanceof JSONObject)) {
				throw new IOException("Not a bind: " + bind);
			}
			final JSONObject value = (JSONObject) bind;
			Object bound = value.get("value");
			if (bound instanceof String && ("DATE".equals(value.get("data_type")) || "TIMESTAMP".equals(value.get("data_type")))) {
				try { // the REST JDBC driver's form of a date or timestamp (2024-01-31T10:00:00), which the database reads not as text
					bound = Timestamp.valueOf(LocalDateTime.parse((String) bound));
				} catch (final DateTimeParseException other) {
					// another form is handed on as text
				}
			}
			values.put(value.get("index") != null ? (Object) (int) number(value.get("index"), 0) : String.valueOf(value.get("name")),
					bound);
		}
		return values;
	}

	private static long number(final Object value, final long otherwise) throws IOException {
		if (value == null) {
			return otherwise;
		}
		if (!(value instanceof BigDecimal) || ((BigDecimal) value).signum() < 0) {
			throw new IOException("Not a count: " + value);
		}
		return ((BigDecimal) value).longValueExact();
	}

	/**
	 * @return whether the script's results are exported
	 */
	public boolean isExport() {
		return export;
	}

	private final Reader body;
	private final SQLDependencies deps;
	private final boolean export;
	private final HttpServletRequest request;
}

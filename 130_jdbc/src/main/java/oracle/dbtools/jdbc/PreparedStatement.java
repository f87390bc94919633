/*
 * Collects parameter values for one fixed statement and sends them, with its text, in a single
 * JSON request. Each setter goes through bind, which stores the value under its index or name in
 * data, at the slot of the current batch row, and records its service type name in types.
 * executeInternal starts the request with generatePost, ends it with processSets (no rows added)
 * or processBatchSets (rows added), and posts it under the connection's lock. The execute methods
 * then read the JSON answer as a result set, an update count or per-row counts. addBatch and
 * clearParameters move or trim the per-parameter value lists, and executeBatch always clears them
 * afterwards.
 */
package oracle.dbtools.jdbc;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.TreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.http.SessionException;
import oracle.dbtools.jdbc.util.DateTimestampsUtil;
import oracle.dbtools.jdbc.util.ExceptionUtil;
import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * A statement of a fixed text whose parameters ({@code ?}, or names) take values: the values go
 * with the text to the connection's {@code _/sql} endpoint as {@code "binds"}, each
 * {@code {"index"|"name":..,"data_type":..,"value":..}} (a batch as a list of such rows). A query
 * answers a result set, any other statement its count.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement {
	/**
	 * The parameters' values by index (1 the first) or name: one value for each row added to the
	 * batch, then the row being set.
	 */
	protected Map<Object, LinkedList<Object>> data = new HashMap<Object, LinkedList<Object>>();
	/**
	 * The parameters' type names as the service reads them (NUMBER, VARCHAR2, DATE, ...).
	 */
	protected Map<Object, String> types = new HashMap<Object, String>();
	/**
	 * The rows added to the batch.
	 */
	protected int batchIndex = 0;

	/**
	 * The text is kept in the inherited sql field and sent unchanged on every execution; no
	 * parameter exists until a setter runs.
	 */
	public PreparedStatement(Connection conn, String sql) {
		super(conn);
		this.sql = sql;
	}

	/**
	 * Returns the live map, not a copy, so a change made through it changes the data_type sent for
	 * each parameter.
	 */
	public Map<Object, String> getTypes() {
		return types;
	}

	/**
	 * Returns the live map, so a caller editing a list changes the values the next request sends.
	 */
	public Map<Object, LinkedList<Object>> getData() {
		return data;
	}

	/**
	 * The request's start, left open for the parameters ({@link #processSets} or
	 * {@link #processBatchSets} end it).
	 */
	@Override
	protected AbstractMap.SimpleEntry<JsonGenerator, Writer> generatePost(String sql, int offset) throws SQLException {
		// The generator writes into this writer. The text is complete only once processSets or
		// processBatchSets has ended the object and the generator has been closed, which flushes
		// it.
		Writer writer = new StringWriter();
		try {
			JsonGenerator g = new JsonFactory().createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("statementText", sql);
			g.writeStringField("emulate", "jdbc");
			g.writeNumberField("offset", offset);
			// Rows per request are the fetch size when it is positive, else 25: fetchSize 0 gives
			// limit 25, and fetchSize 100 gives 100.
			g.writeNumberField("limit", fetchSize > 0 ? fetchSize : 25);
			return new AbstractMap.SimpleEntry<JsonGenerator, Writer>(g, writer);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Ends the request with the values of the row being set.
	 */
	public JsonGenerator processSets(JsonGenerator g) throws IOException {
		// With no parameter ever bound, the binds field is left out. Once any parameter exists,
		// binds is written even if clearParameters emptied every list, giving an empty array.
		if (!data.isEmpty()) {
			g.writeArrayFieldStart("binds");
			// Only the slot at batchIndex is written; executeInternal calls this only when
			// batchIndex is 0, so that slot is the first one.
			writeRow(g, batchIndex);
			g.writeEndArray();
		}
		g.writeEndObject();
		return g;
	}

	/**
	 * Ends the request with the values of each row of the batch.
	 */
	public JsonGenerator processBatchSets(JsonGenerator g) throws IOException {
		// Rows 0 to batchIndex-1 are the ones addBatch closed, so batchIndex 2 writes two inner
		// arrays. The slot at batchIndex holds the values carried over to the next row and is not
		// sent.
		g.writeArrayFieldStart("binds");
		for (int row = 0; row < batchIndex; row++) {
			g.writeStartArray();
			writeRow(g, row);
			g.writeEndArray();
		}
		g.writeEndArray();
		g.writeEndObject();
		return g;
	}

	/**
	 * Sorts a fresh copy of data for each row written, so the bind order does not follow HashMap
	 * order: keys 2, 1 and "b" go out as 1, 2, "b".
	 */
	private void writeRow(JsonGenerator g, int row) throws IOException {
		// indexes in order, then names in order
		Map<Object, LinkedList<Object>> sorted = new TreeMap<Object, LinkedList<Object>>(
				(a, b) -> a instanceof Integer == b instanceof Integer ? ((Comparable) a).compareTo(b) : a instanceof Integer ? -1 : 1);
		sorted.putAll(data);
		for (Map.Entry<Object, LinkedList<Object>> parameter : sorted.entrySet()) {
			// A row is left without this parameter when clearParameters removed its value and
			// addBatch then closed the row, since addBatch gives such a list no slot.
			if (parameter.getValue().size() <= row) {
				continue;
			}
			g.writeStartObject();
			if (parameter.getKey() instanceof Integer) {
				g.writeNumberField("index", (Integer) parameter.getKey());
			} else {
				g.writeStringField("name", parameter.getKey().toString());
			}
			// The type is the last one bound for the parameter and applies to every row: setInt
			// then setString on index 1 sends VARCHAR2 for all rows.
			g.writeStringField("data_type", types.get(parameter.getKey()));
			g.writeFieldName("value");
			writeValue(g, parameter.getValue().get(row));
			g.writeEndObject();
		}
	}

	private static void writeValue(JsonGenerator g, Object value) throws IOException {
		// The JVM's default zone id is looked up on each call and handed to the date and time
		// conversions below; calendar shifts were already applied by inDefaultZone.
		String zone = ZoneId.systemDefault().getId();
		if (value == null) {
			g.writeNull();
		} else if (value instanceof BigDecimal) {
			// BigDecimal keeps all its digits. Float and Double go as double, so 0.1f is sent
			// widened as 0.10000000149011612. Other Number values go as long.
			g.writeNumber((BigDecimal) value);
		} else if (value instanceof Double || value instanceof Float) {
			g.writeNumber(((Number) value).doubleValue());
		} else if (value instanceof Number) {
			g.writeNumber(((Number) value).longValue());
		} else if (value instanceof Boolean) {
			g.writeBoolean((Boolean) value);
		} else if (value instanceof Timestamp) {
			// Timestamps, dates and times go as the text DateTimestampsUtil builds from the value
			// and the zone id.
			g.writeString(new DateTimestampsUtil().setTimeStamp((Timestamp) value, zone, null));
		} else if (value instanceof Date) {
			g.writeString(new DateTimestampsUtil().setDate((Date) value, zone, null));
		} else if (value instanceof Time) {
			g.writeString(new DateTimestampsUtil().setTime((Time) value, zone, null));
		} else {
			// Anything else goes as its toString, such as setString's values and the text setClob
			// read.
			g.writeString(value.toString());
		}
	}

	/**
	 * Sets the value of a parameter in the row being set.
	 */
	protected void bind(Object parameter, String type, Object value) throws SQLException {
		// Checks that the statement is open first. An index below 1 is refused with error 17003
		// before anything is stored.
		ensureOpen();
		if (parameter instanceof Integer && (Integer) parameter < 1) {
			ExceptionUtil.throwSQLException(17003);
		}
		// The list's slot at batchIndex is the row being set; the slots before it belong to rows
		// already added to the batch.
		LinkedList<Object> values = data.computeIfAbsent(parameter, p -> new LinkedList<Object>());
		// A parameter first set after rows were added gets null in those rows: at batchIndex 2
		// with no list yet, it becomes [null, null, value].
		while (values.size() < batchIndex) {
			values.add(null);
		}
		// The slot already exists when addBatch carried the previous value over or when the
		// parameter is set twice, and it is overwritten: [5, 5] at batchIndex 1 and setInt(1, 7)
		// gives [5, 7].
		if (values.size() > batchIndex) {
			values.set(batchIndex, value);
		} else {
			values.add(value);
		}
		// There is one type per parameter for all rows, and the latest call replaces it.
		types.put(parameter, type);
	}

	/**
	 * Sends the statement and its parameters.
	 */
	@Override
	protected CloseableHttpResponse executeInternal(String sql) throws SQLException {
		// Executions that synchronize on this connection are serialised; the lock covers building
		// and posting the request, but not reading the answer, which happens after this returns.
		synchronized (conn) {
			URI root = URI.create(getConn().getUri() + "_/sql");
			try {
				// Offset 0 asks for the first page of rows on every execution, with the limit
				// taken from generatePost.
				AbstractMap.SimpleEntry<JsonGenerator, Writer> post = generatePost(sql, 0);
				(batchIndex == 0 ? processSets(post.getKey()) : processBatchSets(post.getKey())).close();
				// The static Connection.basic_auth flag picks basic or OCI authentication for the
				// post.
				return Connection.basic_auth ? getBasicAuthResponse(post.getValue(), root) : getOCIAuthResponse(post.getValue(), root);
			} catch (SessionException e) {
				// A SessionException is first passed to refused and then reported as error 17002,
				// like the other transport failures.
				refused(e);
				ExceptionUtil.throwSQLException(17002, e);
				return null;
			} catch (IOException | GeneralSecurityException e) {
				ExceptionUtil.throwSQLException(17002, e);
				return null;
			}
		}
	}

	@Override
	public java.sql.ResultSet executeQuery() throws SQLException {
		// The result set is counted before it is built; the ResultSet reads the response, and an
		// update count of -1 marks that this execution gave rows.
		rsCount++;
		ResultSet rs = new ResultSet(executeInternal(sql), this, getConn(), sql);
		setCurrentResultSet(rs);
		updateCount = -1;
		return rs;
	}

	@Override
	public int executeUpdate() throws SQLException {
		// The response is closed whether this returns or throws; an IOException from parsing or
		// closing becomes error 17002.
		try (CloseableHttpResponse response = executeInternal(sql)) {
			TreeNode node = createJsonNode(response);
			handleErrors(node);
			// The count is kept in updateCount as well as returned.
			updateCount = getResult(node);
			return updateCount;
		} catch (IOException e) {
			ExceptionUtil.throwSQLException(17002, e);
			return 0;
		}
	}

	/**
	 * A query's answer becomes the current result set (true); any other statement's the update
	 * count (false).
	 */
	@Override
	public boolean execute() throws SQLException {
		CloseableHttpResponse response = executeInternal(sql);
		TreeNode node;
		try {
			// read once here and again by the result set
			response.setEntity(new ByteArrayEntity(EntityUtils.toByteArray(response.getEntity()), ContentType.APPLICATION_JSON));
			node = createJsonNode(response);
		} catch (IOException e) {
			// On a read failure the response is closed here because no ResultSet takes it over,
			// and a failing close is only logged at FINE.
			try {
				response.close();
			} catch (IOException closing) {
				LOGGER.fine(closing.getMessage());
			}
			ExceptionUtil.throwSQLException(17002, e);
			return false;
		}
		TreeNode items = node.get("items");
		// A query is recognised by a resultSet in the first item. An answer with no items takes
		// the update path, where handleErrors sees it.
		if (items != null && items.size() > 0 && items.get(0).get("resultSet") != null) {
			rsCount++;
			// The response is left open because the ResultSet now owns it and reads the buffered
			// body.
			setCurrentResultSet(new ResultSet(response, this, getConn(), sql));
			updateCount = -1;
			return true;
		}
		// handleErrors may throw; the finally block still closes the response.
		try {
			handleErrors(node);
			updateCount = getResult(node);
		} finally {
			try {
				response.close();
			} catch (IOException e) {
				LOGGER.fine(e.getMessage());
			}
		}
		return false;
	}

	@Override
	public void addBatch() throws SQLException {
		ensureOpen();
		// Each parameter with a value in the current row gets a copy of it as the start of the
		// next row, so values carry over unless set again: setInt(1, 5) then addBatch() gives [5,
		// 5] and batchIndex 1.
		for (LinkedList<Object> values : data.values()) {
			if (values.size() > batchIndex) {
				values.add(values.get(batchIndex));
			}
		}
		// A parameter with no value in the current row gets no slot here, so the row just closed
		// will omit it when written.
		batchIndex++;
	}

	@Override
	public void clearBatch() throws SQLException {
		// Drops the added rows and also every parameter value and type, including those of the row
		// being set, so they must be bound again.
		super.clearBatch();
		batchIndex = 0;
		data.clear();
		types.clear();
	}

	/**
	 * Sends the rows of the batch; the counts are those of each row.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		// When no row has been added, nothing is sent and the current row's values stay bound.
		if (batchIndex == 0) {
			return new int[0];
		}
		try (CloseableHttpResponse response = executeInternal(sql)) {
			TreeNode node = createJsonNode(response);
			handleErrors(node);
			// There is one count per row from the answer. updateCount holds how many counts there
			// are, not their sum, so three rows give 3.
			int[] counts = createIntArray(node);
			updateCount = counts.length;
			return counts;
		} catch (IOException e) {
			ExceptionUtil.throwSQLException(17002, e);
			return null;
		} finally {
			// Runs on success and failure alike, so after any executeBatch the statement has no
			// batch rows, values or types.
			clearBatch();
		}
	}

	@Override
	public void clearParameters() throws SQLException {
		ensureOpen();
		for (LinkedList<Object> values : data.values()) {
			// Removes the current row's value and any carried-over copy, keeping the slots of rows
			// already added; types are left as they are.
			while (values.size() > batchIndex) {
				values.removeLast();
			}
		}
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType is not used, so a null here always goes with type VARCHAR2.
		bind(parameterIndex, "VARCHAR2", null);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// A given type name is sent as data_type as it is, and null falls back to VARCHAR2;
		// sqlType is not used.
		bind(parameterIndex, typeName == null ? "VARCHAR2" : typeName, null);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		bind(parameterIndex, "BOOLEAN", x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		// Byte, short, int and long values all go as NUMBER and are written as long numbers.
		bind(parameterIndex, "NUMBER", x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		bind(parameterIndex, "NUMBER", x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		bind(parameterIndex, "NUMBER", x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		bind(parameterIndex, "NUMBER", x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		// The type is BINARY_FLOAT, but writeValue writes the value widened to double.
		bind(parameterIndex, "BINARY_FLOAT", x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		bind(parameterIndex, "BINARY_DOUBLE", x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		bind(parameterIndex, "NUMBER", x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		bind(parameterIndex, "VARCHAR2", x);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		bind(parameterIndex, "NVARCHAR2", value);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		bind(parameterIndex, "DATE", x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		// Bound with type TIMESTAMP, while writeValue still passes the Time value to
		// DateTimestampsUtil.setTime.
		bind(parameterIndex, "TIMESTAMP", x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		bind(parameterIndex, "TIMESTAMP", x);
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// A calendar shifts the value through inDefaultZone; a null value or a null calendar binds
		// the value unchanged.
		setDate(parameterIndex, x == null || cal == null ? x : new Date(inDefaultZone(x.getTime(), cal)));
	}

	/**
	 * Reads the instant as wall-clock time in the calendar's zone, then takes that same wall-clock
	 * time in the JVM default zone. For example, 12:00 UTC with a calendar in UTC+2 gives 14:00,
	 * and in a UTC JVM that is 14:00 UTC, two hours later.
	 */
	protected static long inDefaultZone(long millis, Calendar cal) {
		return Timestamp.valueOf(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), cal.getTimeZone().toZoneId())).getTime();
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex, x == null || cal == null ? x : new Time(inDefaultZone(x.getTime(), cal)));
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(parameterIndex, inDefaultZone(x, cal));
	}

	protected static Timestamp inDefaultZone(Timestamp x, Calendar cal) {
		if (x == null || cal == null) {
			return x;
		}
		// Going through milliseconds keeps only the millisecond part of the fraction, so the nanos
		// are put back; 0.123456789 s would otherwise become 0.123.
		Timestamp shifted = new Timestamp(inDefaultZone(x.getTime(), cal));
		shifted.setNanos(x.getNanos());
		return shifted;
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		// The whole text is read from position 1 into a String and sent with type CLOB.
		bind(parameterIndex, "CLOB", x == null ? null : x.getSubString(1, (int) x.length()));
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		// A length of -1 means the text is not cut.
		bind(parameterIndex, "CLOB", text(reader, -1));
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		bind(parameterIndex, "CLOB", text(reader, length));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		// Text from a Reader is bound as VARCHAR2 here, not as CLOB as setClob binds it.
		bind(parameterIndex, "VARCHAR2", text(reader, length));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		bind(parameterIndex, "VARCHAR2", text(reader, length));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		bind(parameterIndex, "VARCHAR2", text(reader, -1));
	}

	/**
	 * Reads the reader to its end whatever the length, then keeps the first length characters, and
	 * a negative length keeps them all: "abcdef" with length 3 gives "abc". The reader is not
	 * closed, and a read failure is error 17002.
	 */
	private static String text(Reader reader, long length) throws SQLException {
		if (reader == null) {
			return null;
		}
		StringWriter text = new StringWriter();
		try {
			reader.transferTo(text);
		} catch (IOException e) {
			ExceptionUtil.throwSQLException(17002, e);
		}
		return length < 0 || length >= text.getBuffer().length() ? text.toString() : text.toString().substring(0, (int) length);
	}

	/**
	 * A value of a Java type taken as the SQL type it maps to (a text for any other type).
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Order matters here. Float, Double and BigInteger are tested before the Number catch-all,
		// which would turn them into long. The three java.sql time types are tested before
		// java.util.Date, which they all extend.
		if (x == null) {
			setNull(parameterIndex, java.sql.Types.VARCHAR);
		} else if (x instanceof BigDecimal) {
			setBigDecimal(parameterIndex, (BigDecimal) x);
		} else if (x instanceof Float) {
			setFloat(parameterIndex, (Float) x);
		} else if (x instanceof Double) {
			setDouble(parameterIndex, (Double) x);
		} else if (x instanceof BigInteger) {
			// BigInteger goes as an exact NUMBER through BigDecimal, where longValue would keep
			// only the low 64 bits.
			setBigDecimal(parameterIndex, new BigDecimal((BigInteger) x));
		} else if (x instanceof Number) {
			// The remaining Number types, such as Integer, Short, Byte and Long, go as long values
			// with type NUMBER.
			setLong(parameterIndex, ((Number) x).longValue());
		} else if (x instanceof Boolean) {
			setBoolean(parameterIndex, (Boolean) x);
		} else if (x instanceof Timestamp) {
			setTimestamp(parameterIndex, (Timestamp) x);
		} else if (x instanceof Date) {
			setDate(parameterIndex, (Date) x);
		} else if (x instanceof Time) {
			setTime(parameterIndex, (Time) x);
		} else if (x instanceof java.util.Date) {
			// A plain java.util.Date keeps its milliseconds and is sent as a TIMESTAMP.
			setTimestamp(parameterIndex, new Timestamp(((java.util.Date) x).getTime()));
		} else if (x instanceof Clob) {
			setClob(parameterIndex, (Clob) x);
		} else {
			// Strings and any other object go as their toString with type VARCHAR2.
			setString(parameterIndex, x.toString());
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// The target type is not used; the Java type of x alone picks the binding.
		setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// Neither the target type nor the scale or length is used.
		setObject(parameterIndex, x);
	}

	/**
	 * The message names the method with its parameter list and the runtime class, so a subclass's
	 * name appears in it.
	 */
	private RestJdbcUnsupportedException unsupported(String method) {
		return new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", method, getClass().getSimpleName()));
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Binary values have no binding here; byte arrays and every InputStream setter throw.
		throw unsupported("setBytes(int parameterIndex, byte[] x)");
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw unsupported("setAsciiStream(int parameterIndex, InputStream x, int length)");
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw unsupported("setAsciiStream(int parameterIndex, InputStream x, long length)");
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw unsupported("setAsciiStream(int parameterIndex, InputStream x)");
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw unsupported("setUnicodeStream(int parameterIndex, InputStream x, int length)");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw unsupported("setBinaryStream(int parameterIndex, InputStream x, int length)");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw unsupported("setBinaryStream(int parameterIndex, InputStream x, long length)");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw unsupported("setBinaryStream(int parameterIndex, InputStream x)");
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw unsupported("setRef(int parameterIndex, Ref x)");
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		// Blobs are refused whether they are given as a Blob or as a stream.
		throw unsupported("setBlob(int parameterIndex, Blob x)");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw unsupported("setBlob(int parameterIndex, InputStream inputStream, long length)");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw unsupported("setBlob(int parameterIndex, InputStream inputStream)");
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw unsupported("setArray(int parameterIndex, Array x)");
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw unsupported("setURL(int parameterIndex, URL x)");
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw unsupported("setRowId(int parameterIndex, RowId x)");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		// National-character Readers are refused, although setNString binds NVARCHAR2 and
		// setCharacterStream reads a Reader.
		throw unsupported("setNCharacterStream(int parameterIndex, Reader value, long length)");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw unsupported("setNCharacterStream(int parameterIndex, Reader value)");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		// NClob values are refused, while setClob accepts a Clob.
		throw unsupported("setNClob(int parameterIndex, NClob value)");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw unsupported("setNClob(int parameterIndex, Reader reader, long length)");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw unsupported("setNClob(int parameterIndex, Reader reader)");
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw unsupported("setSQLXML(int parameterIndex, SQLXML xmlObject)");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata is not available here; both metadata getters throw.
		throw unsupported("getMetaData()");
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw unsupported("getParameterMetaData()");
	}
}

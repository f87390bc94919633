/*
 * Writes plain Java values as JSON, choosing the JSON form from each value's DataType category.
 * Text, numbers and booleans are written directly, timestamps as strings and readers as streamed
 * content. Nested result sets become arrays of items. The same categories, except readers and
 * result sets, also yield string forms used as hyperlink values.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.DataType;

public class JSONDefaultWriter extends JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

	public JSONDefaultWriter(final Context context){
		super(context);
	}

	@Override
	public boolean isSupportedValue(final Object value) {
		return DataType.datatype(value) != DataType.UNSUPPORTED;
	}

	@Override
	public void writeValue(final Object value) throws SQLException {

		DataType type = DataType.datatype(value);
		JSONWriter json = getContext().getJSONWriter();
		switch (type) {
		case TEXT:
			json.value((CharSequence)value);
			break;
		case NUMBER:
			json.value((Number)value);
			break;
		case BOOLEAN:
			json.value((Boolean)value);
			break;
		case TIMESTAMP:
			json.value(Timestamps.toString((Timestamp)value));
			break;
		case READER:
			// The reader is closed in every case, including when writing it throws.
			final Reader r = (Reader)value;
			try {
				json.value(r);
			} finally {
				Closeables.close(r);
			}
			break;
		case RESULT_SET:
			write((ResultSet) value);
			break;
		// Any other category, UNSUPPORTED included, is written as JSON null.
		default:
			json.nullValue();
			break;
		}
	}

	/**
	 * Reads the result set forward to its end and writes each row's column map as an item without
	 * links, so an empty result set yields [].
	 */
	private void write(final ResultSet rs) throws SQLException {
		JSONWriter json = getContext().getJSONWriter();
		json.startArray();
		while(rs.next()) {
			final Map<String, Object> row = getContext().getDependencies().resultSets.columns(rs);
			writeItem(row);
		}
		json.endArray();
	}

	/**
	 * Readers and result sets can't serve as hyperlink values, so only scalar categories return
	 * true.
	 */
	@Override
	public boolean isSupportedHyperlinkValue( final Object value ) {
		final DataType type = DataType.datatype(value);
		switch (type) {
		case TEXT:
		case NUMBER:
		case BOOLEAN:
		case TIMESTAMP:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String getHyperlinkValue( final Object value ) {
		return getStringValue(value);
	}

	private String getStringValue(final Object value) {
		final DataType type = DataType.datatype(value);
		String text = null;
		switch (type) {
		case TEXT:
		case NUMBER:
		case BOOLEAN:
			text = value.toString();
			break;
		case TIMESTAMP:
			text = Timestamps.toString((Timestamp)value);
			break;
		default:
			text = null;
			break;
		}
		return text;
	}
}

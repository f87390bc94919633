/*
 * Writes DataValue objects as JSON by handing them to a marshal handler bound to the context's
 * JSON writer. It accepts only DataValues that report themselves as supported, and it never offers
 * hyperlink values.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.json.marshal.JSONDataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.util.StringValue;

public class JSONDataValueWriter extends JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

	private final JSONDataValueMarshalHandler dvMarshal;

	public JSONDataValueWriter(final Context context) {
		super(context);
		dvMarshal = new JSONDataValueMarshalHandler(context.getJSONWriter());
	}

	@Override
	public boolean isSupportedValue(final Object value) {
		return value instanceof DataValue && ((DataValue) value).isSupported();
	}

	/**
	 * Callers must check isSupportedValue first, because any value that is not a DataValue fails
	 * this cast with ClassCastException.
	 */
	@Override
	public void writeValue(final Object value) throws SQLException {
		writeValue((DataValue) value);
	}

	private void writeValue(final DataValue value) throws SQLException {
		dvMarshal.marshal(value);
	}

	/**
	 * Returning false makes a plugin chain that looks up hyperlink values pass over this writer.
	 */
	@Override
	public boolean isSupportedHyperlinkValue(Object value) {
		return false;
	}

	@Override
	public String getHyperlinkValue(Object value) {
		return null;
	}

	private String getStringValue(final Object value) {
		if (!(value instanceof DataValue) || !((DataValue) value).isSupported())
			return null;
		StringValue sv = ((DataValue) value).getStringValue();
		return sv.isNull() ? null : sv.toString();
	}

}

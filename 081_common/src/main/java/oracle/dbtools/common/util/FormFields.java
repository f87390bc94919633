package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields of an HTML form a request carries (its {@code application/x-www-form-urlencoded} body
 * or query), each with its first value, in the order the request gives them.
 */
public class FormFields implements Iterable<String> {
	public FormFields(final HttpServletRequest request) {
		for (final Map.Entry<String, String[]> field : request.getParameterMap().entrySet()) {
			final String[] values = field.getValue();
			fields.put(field.getKey(), values == null || values.length == 0 ? null : values[0]);
		}
	}

	/**
	 * @return the value of the field (a {@code String}), or null when the form has none
	 */
	public Object get(final String name) {
		return fields.get(name);
	}

	/**
	 * @return the value of the field
	 * @throws MissingFormFieldException when the form has no value for it
	 */
	public String getRequiredField(final String name) throws MissingFormFieldException {
		final String value = fields.get(name);
		if (value == null || value.isEmpty()) {
			throw new MissingFormFieldException(name);
		}
		return value;
	}

	@Override
	public Iterator<String> iterator() {
		return fields.keySet().iterator();
	}

	private final Map<String, String> fields = new LinkedHashMap<>();
}

package oracle.dbtools.http.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A header made from a name and its values; see {@link Entities#header(CharSequence, CharSequence...)}.
 */
class EntityHeaderImpl extends EntityHeaderBase {
	EntityHeaderImpl(CharSequence name, CharSequence... values) {
		super(name);
		final List<String> list = new ArrayList<>(values.length);
		for (CharSequence value : values) {
			list.add(value.toString());
		}
		this.values = Collections.unmodifiableList(list);
	}

	@Override
	public Iterable<String> values() {
		return values;
	}

	private final List<String> values;
}

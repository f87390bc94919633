package oracle.dbtools.rt.entity;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.Iterables;

public class EntityHeadersBuilder {
	@Override
	public String toString() {
		return headers.toString();
	}

	/**
	 * Create an entity builder.
	 */
	EntityHeadersBuilder() {
		super();
	}

	/**
	 * @return Build and return the headers.
	 */
	public EntityHeaders build() {
		return new EntityHeadersImpl(headers.toArray(new EntityHeader[headers.size()]));
	}

	/**
	 * Add a header.
	 * 
	 * @param name
	 *            The name of the header. Cannot be null.
	 * @param values
	 *            The values. Cannot be null.
	 */
	public EntityHeadersBuilder header(CharSequence name, CharSequence... values) {
		headers.add(new EntityHeaderImpl(name, values));
		return this;
	}

	/**
	 * Add headers.
	 * 
	 * @param headers
	 *            The headers to add.
	 */
	public EntityHeadersBuilder headers(EntityHeader... headers) {
		for (EntityHeader header : headers) {
			this.headers.add(header);
		}
		return this;
	}

	/**
	 * Add a header.
	 * 
	 * @param name
	 *            The name of the header. Cannot be null.
	 * @param values
	 *            The values. Cannot be null.
	 */
	public <T extends CharSequence> EntityHeadersBuilder header(CharSequence name,
			Iterable<T> values) {
		List<T> all = new ArrayList<T>();
		Iterables.add(all, values);
		headers.add(new EntityHeaderImpl(name, values));
		return this;
	}

	/**
	 * Add headers.
	 * 
	 * @param headerPairs
	 *            name value pairs. Each header will define a single value. If the
	 *            value is null the header will be dropped.
	 */
	public EntityHeadersBuilder headers(CharSequence... headerPairs) {
		for (int i = 0; i < headerPairs.length; i++) {
			CharSequence name = headerPairs[i];
			CharSequence value = headerPairs[++i];
			if (value != null) {
				header(name, value);
			}
		}
		return this;
	}

	/**
	 * The headers.
	 */
	private final List<EntityHeader> headers = new ArrayList<EntityHeader>();

}

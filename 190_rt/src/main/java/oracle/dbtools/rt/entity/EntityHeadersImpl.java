package oracle.dbtools.rt.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Transform;

/**
 * A list of header.
 */
class EntityHeadersImpl implements EntityHeaders {

	/**
	 * Create headers
	 */
	EntityHeadersImpl(EntityHeader... headers) {
		super();
		for (EntityHeader h : headers) {
			this.headers.put(h.name().toLowerCase(), h);
		}
	}

	/**
	 * Create headers
	 */
	EntityHeadersImpl(Iterator<EntityHeader> headers) {
		super();
		while (headers.hasNext()) {
			EntityHeader h = headers.next();
			this.headers.put(h.name().toLowerCase(), h);
		}
	}

	@Override
	public int compareTo(EntityHeaders o) {
		return Iterables.compare(Iterables.transform(this, new NameToHeader(this)),
				Iterables.transform(o, new NameToHeader(o)));
	}

	@Override
	public EntityHeader header(CharSequence name) {
		EntityHeader h = headers.get(name.toString().toLowerCase());
		return h;
	}

	@Override
	public Iterator<String> iterator() {
		return headers.keySet().iterator();
	}

	@Override
	public String toString() {
		return Entities.toString(this);
	}

	/**
	 * The name to header.
	 */
	private final static class NameToHeader implements Transform<String, EntityHeader> {

		/**
		 * Create a name to header transformer.
		 * 
		 * @param headers
		 *            The headers.
		 */
		private NameToHeader(EntityHeaders headers) {
			super();
			this.headers = headers;
		}

		@Override
		public EntityHeader apply(String name) {
			return headers.header(name);
		}

		/**
		 * The headers.
		 */
		private final EntityHeaders headers;
	}

	/**
	 * The headers, keyed by lower case name. Never null.
	 */
	private final Map<String, EntityHeader> headers = new LinkedHashMap<String, EntityHeader>();

}

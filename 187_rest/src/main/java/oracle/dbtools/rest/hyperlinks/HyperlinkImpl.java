/*
 * An immutable hyperlink backed by a string map of its parameters, where "href" and "rel" must be
 * present when a builder is created and "mediaType" is optional. Map lookups, equality, hashing
 * and toString all delegate to that map. Links are made through the nested Builder, which starts
 * from a parameter map, accepts added or removed entries and builds a new link. modify() starts
 * such a builder from an existing link's parameters.
 */
package oracle.dbtools.rest.hyperlinks;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.rest.resource.Hyperlink;

class HyperlinkImpl implements Hyperlink,
KeyedLookup<String,String> {
	@Override
	public boolean containsKey(Object param) {
		return parameters.containsKey(param);
	}

	@Override
	public Set<Map.Entry<String,String>> entrySet() {
		return parameters.entrySet();
	}

	/**
	 * Equality depends only on the parameter map, so links built in different ways with the same
	 * parameters are equal and hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		HyperlinkImpl other = (HyperlinkImpl) obj;
		if (parameters == null) {
			if (other.parameters != null)
				return false;
		} else if (!parameters.equals(other.parameters))
			return false;
		return true;
	}

	@Override
	public String get(Object param) {
		return parameters.get(param);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		return result;
	}

	@Override
	public String href() {
		return parameters.get("href");
	}

	@Override
	public boolean isEmpty() {
		return parameters.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return parameters.keySet();
	}

	@Override
	public String mediaType() {
		// Null when the link was built without a "mediaType" parameter.
		return get("mediaType");
	}

	@Override
	public Builder modify() {
		return new Builder(parameters);
	}

	@Override
	public String rel() {
		return get("rel");
	}

	@Override
	public int size() {
		return parameters.size();
	}

	@Override
	public String toString() {
		return parameters.toString();
	}
	
	/**
	 * Throws IllegalArgumentException unless the given parameters contain both "href" and "rel".
	 */
	static Builder builder(KeyedLookup<String,String> parameters) {
		return new Builder(parameters);
	}
	
	static class Builder implements Hyperlink.Builder {

		@Override
		public Builder add(Map<String, String> parameters) {
			this.parameters.add(parameters);
			return this;
		}

		@Override
		public Builder add(String param, String value) {
			this.parameters.add(param, value);
			return this;
		}

		@Override
		public Hyperlink build() {
			return new HyperlinkImpl(parameters.build());
		}

		@Override
		public boolean containsKey(Object param) {
			return parameters.containsKey(param);
		}

		@Override
		public String get(Object param) {
			return parameters.get(param);
		}

		@Override
		public Builder href(String value) {
			return add("href",value);
		}

		@Override
		public boolean isEmpty() {
			return parameters.isEmpty();
		}

		@Override
		public Builder mediaType(String value) {
			return add("mediaType",value);
		}

		@Override
		public Builder rel(String value) {
			return add("rel",value);
		}

		@Override
		public Builder remove(Object param) {
			parameters.remove(param);
			return this;
		}

		@Override
		public int size() {
			return parameters.size();
		}
		
		@Override
		public String toString() {
			// Builds a new link on each call so the text reflects the parameters added or removed
			// so far.
			return build().toString();
		}

		private Builder(KeyedLookup<String,String> parameters) {
			// Only the starting parameters are checked here; add and remove calls made later are
			// not re-validated.
			if (!parameters.containsKey("href")) throw new IllegalArgumentException();
			if (!parameters.containsKey("rel")) throw new IllegalArgumentException();
			// The builder starts from a new map builder seeded with the given parameters.
			this.parameters = 
					Immutables.<String,String>maps().<String,String>builder()
					.add(parameters);
		}

		private final ImmutableMap.Builder<String,String> parameters;
	}

	/**
	 * Takes an already built map directly, with no check for "href" or "rel".
	 */
	public HyperlinkImpl(ImmutableMap<String,String> parameters) {
		this.parameters = parameters;
	}

	private final ImmutableMap<String,String> parameters;	
}

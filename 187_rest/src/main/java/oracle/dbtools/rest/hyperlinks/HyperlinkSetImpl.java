/*
 * An immutable set of hyperlinks held in a multimap keyed by relation, so several links may share
 * one rel. Lookups, equality, hashing and toString delegate to the multimap, and values() flattens
 * it into a list. The nested Builder files each link under its rel() and offers shorthand adds
 * that build a HyperlinkImpl from rel, href and optional extra parameters. Its build() freezes the
 * result, and modify() starts a builder seeded with every current link.
 */
package oracle.dbtools.rest.hyperlinks;

import java.util.Collection;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.rest.resource.Hyperlink;
import oracle.dbtools.rest.resource.HyperlinkSet;

class HyperlinkSetImpl implements HyperlinkSet {

	@Override
	public boolean containsKey(Object rel) {
		return links.containsKey(rel);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		HyperlinkSetImpl other = (HyperlinkSetImpl) obj;
		if (links == null) {
			if (other.links != null)
				return false;
		} else if (!links.equals(other.links))
			return false;
		return true;
	}

	@Override
	public Hyperlink get(Object rel) {
		return links.get(rel);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((links == null) ? 0 : links.hashCode());
		return result;
	}

	@Override
	public boolean isEmpty() {
		return links.isEmpty();
	}

	@Override
	public Builder modify() {
		return new Builder().add(values());
	}

	@Override
	public int size() {
		return links.size();
	}

	@Override
	public String toString() {
		return links.toString();
	}

	/**
	 * Builds a new list on every call, walking each multimap entry, so two links under "next" both
	 * appear.
	 */
	@Override
	public Collection<Hyperlink> values() {
		ImmutableList.Builder<Hyperlink> links = Immutables.<Hyperlink>lists().builder();
		for (Map.Entry<String, Hyperlink> link : this.links.entries()) {
			links.add( link.getValue() );
		}
		return links.build();
	}

	public HyperlinkSetImpl(ImmutableMultiMap<String, Hyperlink> links) {
		this.links = links;
	}

	static class Builder implements HyperlinkSet.Builder {

		@Override
		public Builder add(Hyperlink link) {
			// The key is taken from the link itself, so the link's rel decides where it is filed.
			links.add(link.rel(), link);
			return this;
		}

		@Override
		public Builder add(Iterable<Hyperlink> links) {
			for (Hyperlink link : links) {
				add(link);
			}
			return this;
		}

		@Override
		public Builder add(String rel, String href) {
			// Goes through HyperlinkImpl.builder, so rel and href always pass its required-key
			// check before the link is built.
			return add( 
					HyperlinkImpl.builder(Immutables.maps()
							.<String,String>map(
									"rel", rel, 
									"href", href ))
					.build() );
		}
		
		@Override
		public Builder add(String rel, String href, String mediaType) {
			return add( 
					HyperlinkImpl.builder(Immutables.maps()
							.<String,String>map(
									"rel", rel, 
									"href", href,
									"mediaType", mediaType ))
					.build() );
		}

		@Override
		public Builder add(String rel, String href, String... parameters) {
			ImmutableMap.Builder<String,String> params = Immutables.<String,String>maps().builder();
			params.add("rel",rel);
			params.add("href",href);
			// Extra parameters are read as name/value pairs: ("type","json","title","T") adds
			// type=json and title=T; an odd count reads past the array end and throws
			// ArrayIndexOutOfBoundsException.
			for (int i=0; i<parameters.length; i++) {
				String name = parameters[i];
				String value = parameters[++i];
				params.add(name,value);
			}
			return add( HyperlinkImpl.builder(params.build()).build() );
		}

		@Override
		public HyperlinkSet build() {
			return new HyperlinkSetImpl(links.build());
		}

		@Override
		public Builder clear() {
			this.links.clear();
			return this;
		}

		@Override
		public Builder remove(Object rel) {
			this.links.remove(rel);
			return this;
		}
		
		Builder() {
			// Each builder starts empty; modify() seeds it by adding the existing links one by
			// one.
			this.links = Immutables.<String,Hyperlink>multiMaps().<String,Hyperlink>builder();
		}
		
		private final ImmutableMultiMap.Builder<String,Hyperlink> links;
	}
	
	private final ImmutableMultiMap<String, Hyperlink> links;	
}

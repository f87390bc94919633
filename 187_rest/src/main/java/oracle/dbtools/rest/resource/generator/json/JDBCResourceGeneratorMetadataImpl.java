/*
 * Implements the JDBC metadata by wrapping a generic ResourceGeneratorMetadata. Each generic
 * getter and builder method forwards to that wrapped object, and only the four JDBC-specific
 * values are held here. The private Builder pairs a generic builder with its own flags and two set
 * builders, and build() builds the wrapped metadata first and then combines it with these values.
 * Instances have no setters; a change goes through modify(), which seeds a new Builder from the
 * current state.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public class JDBCResourceGeneratorMetadataImpl implements JDBCResourceGeneratorMetadata {

	/**
	 * Every call returns this same builder, so calls can be chained in any order before build().
	 */
	private static class Builder implements JDBCResourceGeneratorMetadata.Builder {

		private boolean hasMetadata;
		private final ImmutableSet.Builder<String> ignoredFields;
		private boolean includeKeyFields;
		private final ImmutableSet.Builder<String> keyFields;
		/**
		 * Receives every generic setting; this builder keeps none of them itself.
		 */
		private final ResourceGeneratorMetadata.Builder metadata;

		/**
		 * Both set builders start empty, and the boolean flags default to false until set.
		 */
		Builder(ResourceGeneratorMetadata.Builder metadata) {
			this.metadata = metadata;
			this.ignoredFields = Immutables.sets().builder();
			this.keyFields = Immutables.sets().builder();
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder add(Iterable<ResourceGeneratorParameter> param) {
			this.metadata.add(param);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder add(ResourceGeneratorParameter param) {
			this.metadata.add(param);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadata build() {
			// The wrapped metadata and both sets are built at this point, so later calls on this
			// builder do not alter the returned instance's wrapped metadata.
			return new JDBCResourceGeneratorMetadataImpl(this.metadata.build(), this.hasMetadata, this.includeKeyFields,
					this.ignoredFields.build(), this.keyFields.build());
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder content(String content) {
			this.metadata.content(content);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder editable(boolean editable) {
			this.metadata.editable(editable);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder etag(String etag) {
			this.metadata.etag(etag);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder hasMetadata(boolean hasMetadata) {
			this.hasMetadata = hasMetadata;
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder ignoredFields(Iterable<String> ignoredFields) {
			// Names are handed to the set builder's add, so repeated calls accumulate into one set
			// instead of replacing it, and duplicate names collapse.
			this.ignoredFields.add(ignoredFields);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder includeKeyFields(boolean includeKeys) {
			this.includeKeyFields = includeKeys;
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder keyFields(Iterable<String> keyFields) {
			// Accumulates in the same way as ignoredFields; for example, keyFields([a]) followed
			// by keyFields([a, b]) yields {a, b}.
			this.keyFields.add(keyFields);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder pagination(int limit, PaginationStrategy strategy) {
			this.metadata.pagination(limit, strategy);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder pagination(PaginationMetadata paging) {
			this.metadata.pagination(paging);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder pattern(RoutePattern pattern) {
			this.metadata.pattern(pattern);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder remove(String name) {
			this.metadata.remove(name);
			return this;
		}

		@Override
		public JDBCResourceGeneratorMetadataImpl.Builder sourceType(String sourceType) {
			this.metadata.sourceType(sourceType);
			return this;
		}

	}

	private final boolean hasMetadata;
	private final Set<String> ignoredFields;
	private final boolean includeKeyFields;
	private final Set<String> keyFields;
	/**
	 * The generic part that content, editable, etag, pagination, parameters, pattern and
	 * sourceType all read from.
	 */
	private final ResourceGeneratorMetadata metadata;

	/**
	 * Private, so instances come only from Builder.build().
	 */
	private JDBCResourceGeneratorMetadataImpl(ResourceGeneratorMetadata metadata, boolean hasMetadata,
			boolean includeKeys, Set<String> ignoredFields, Set<String> keyFields) {
		this.metadata = metadata;
		this.hasMetadata = hasMetadata;
		this.includeKeyFields = includeKeys;
		this.ignoredFields = ignoredFields;
		this.keyFields = keyFields;
	}

	@Override
	public String content() {
		return this.metadata.content();
	}

	@Override
	public boolean editable() {
		return this.metadata.editable();
	}

	/**
	 * Two instances are equal only when their runtime classes match and all five fields match,
	 * including the wrapped generic metadata.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final JDBCResourceGeneratorMetadataImpl other = (JDBCResourceGeneratorMetadataImpl) obj;
		if (this.hasMetadata != other.hasMetadata) {
			return false;
		}
		// Each reference field is compared null-safely: two nulls count as equal, and a null never
		// equals a non-null.
		if (this.ignoredFields == null) {
			if (other.ignoredFields != null) {
				return false;
			}
		} else if (!this.ignoredFields.equals(other.ignoredFields)) {
			return false;
		}
		if (this.includeKeyFields != other.includeKeyFields) {
			return false;
		}
		if (this.keyFields == null) {
			if (other.keyFields != null) {
				return false;
			}
		} else if (!this.keyFields.equals(other.keyFields)) {
			return false;
		}
		if (this.metadata == null) {
			if (other.metadata != null) {
				return false;
			}
		} else if (!this.metadata.equals(other.metadata)) {
			return false;
		}
		return true;
	}

	@Override
	public String etag() {
		return this.metadata.etag();
	}

	/**
	 * Uses the same fields as equals, so equal instances always share a hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each boolean maps to one of two fixed constants; for example, with hasMetadata true the
		// first step gives 31 * 1 + 1231 = 1262.
		result = prime * result + (this.hasMetadata ? 1231 : 1237);
		result = prime * result + (this.ignoredFields == null ? 0 : this.ignoredFields.hashCode());
		result = prime * result + (this.includeKeyFields ? 1231 : 1237);
		result = prime * result + (this.keyFields == null ? 0 : this.keyFields.hashCode());
		result = prime * result + (this.metadata == null ? 0 : this.metadata.hashCode());
		return result;
	}

	@Override
	public boolean hasMetadata() {
		return this.hasMetadata;
	}

	@Override
	public Set<String> ignoredFields() {
		return this.ignoredFields;
	}

	@Override
	public boolean includeKeyFields() {
		return this.includeKeyFields;
	}

	@Override
	public Set<String> keyFields() {
		return this.keyFields;
	}

	@Override
	public JDBCResourceGeneratorMetadataImpl.Builder modify() {
		// The new builder starts from a modify() of the wrapped metadata and is then seeded with
		// the current sets. Calling ignoredFields or keyFields on it afterwards adds to those
		// names and does not replace them.
		return new JDBCResourceGeneratorMetadataImpl.Builder(this.metadata.modify()).hasMetadata(this.hasMetadata)
				.ignoredFields(this.ignoredFields).includeKeyFields(this.includeKeyFields).keyFields(this.keyFields);
	}

	@Override
	public PaginationMetadata pagination() {
		return this.metadata.pagination();
	}

	@Override
	public Iterable<ResourceGeneratorParameter> parameters() {
		return this.metadata.parameters();
	}

	@Override
	public RoutePattern pattern() {
		return this.metadata.pattern();
	}

	@Override
	public String sourceType() {
		return this.metadata.sourceType();
	}

	/**
	 * The usual entry point; it pairs a fresh generic builder with empty JDBC settings.
	 */
	public static JDBCResourceGeneratorMetadataImpl.Builder builder() {
		return new JDBCResourceGeneratorMetadataImpl.Builder(ResourceGeneratorMetadataImpl.builder());
	}

	@Override
	public String toString() {
		// The text lists the wrapped metadata first, then the four JDBC-specific fields.
		StringBuilder builder2 = new StringBuilder();
		builder2.append("JDBCResourceGeneratorMetadataImpl [metadata=");
		builder2.append(this.metadata);
		builder2.append(", hasMetadata=");
		builder2.append(this.hasMetadata);
		builder2.append(", ignoredFields=");
		builder2.append(this.ignoredFields);
		builder2.append(", includeKeyFields=");
		builder2.append(this.includeKeyFields);
		builder2.append(", keyFields=");
		builder2.append(this.keyFields);
		builder2.append("]");
		return builder2.toString();
	}

}

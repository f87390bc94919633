/*
 * Wraps object-level generator metadata together with a set of column descriptions, and forwards
 * every object-level accessor to the wrapped metadata. At construction it derives the key and
 * non-key column sets by matching the wrapped key field names against column names. The private
 * builder collects columns into an immutable set and passes every other setting to the wrapped
 * metadata's builder; build() then constructs the wrapper from both. Columns wrap member metadata
 * and compare by name alone. modify() reverses this by seeding a new builder from the wrapped
 * metadata's builder plus the current columns, so every rebuild recomputes the derived column
 * sets.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public class JDBCTabularGeneratorMetadataImpl implements JDBCTabularGeneratorMetadata {
	
	/**
	 * Every column supplied at build time; it feeds columnAliasing, members, equality and the
	 * hash, and is the source of both derived sets below.
	 */
	private final Set<JDBCTabularGeneratorMetadata.Column> columns;
	
	/**
	 * Columns whose names appear in the wrapped metadata's key fields, computed once in the
	 * constructor and excluded from Java serialization.
	 */
	private final transient Set<JDBCTabularGeneratorMetadata.Column> keyColumns;
	
	/**
	 * Wrapped object-level metadata that answers every accessor not about columns.
	 */
	private final JDBCObjectGeneratorMetadata metadata;
	
	/**
	 * All columns minus the key columns, also computed in the constructor and excluded from Java
	 * serialization.
	 */
	private final transient Set<JDBCTabularGeneratorMetadata.Column> nonKeyColumns;

	/**
	 * Key names are matched with case-sensitive equals, and a key name with no matching column is
	 * dropped; for example, keys {ID, CODE} with columns ID and NAME give key set {ID} and non-key
	 * set {NAME}.
	 */
	JDBCTabularGeneratorMetadataImpl(JDBCObjectGeneratorMetadata metadata, Set<JDBCTabularGeneratorMetadata.Column> columns) {
		this.metadata = metadata;
		this.columns = columns;
		
		final ImmutableSet.Builder<Column> keyColumns = Immutables.sets().builder();
		// Looping over key names first and scanning every column for each means the cost is keys
		// times columns, which is small for table metadata.
		for (final String key : metadata.keyFields()) {
			for (final JDBCTabularGeneratorMetadata.Column column : columns) {
				if (key.equals(column.name())) {
					keyColumns.add(column);
				}
			}
		}
		this.keyColumns = keyColumns.build();
		
		// Must run after keyColumns is assigned, because it subtracts that finished set from a
		// copy of all columns.
		this.nonKeyColumns = Immutables.sets().builder(columns).remove(this.keyColumns).build();
		
	}

	/**
	 * Each column's name and the alias it is shown by, in the columns' order.
	 */
	@Override
	public java.util.Map<String, String> columnAliasing() {
		// A LinkedHashMap keeps the pairs in the iteration order of the column set.
		final java.util.Map<String, String> aliasing = new java.util.LinkedHashMap<>();
		for (final Column column : columns) {
			aliasing.put(column.name(), column.alias());
		}
		return aliasing;
	}

	/**
	 * Exposes the column set as the generic member list expected by the interface.
	 */
	@Override
	public Iterable<? extends Column> members() {
		return columns();
	}

	@Override
	public String aliasing() {
		return this.metadata.aliasing();
	}

	@Override
	public String alias() {
		return this.metadata.alias();
	}

	@Override
	public Set<Column> columns() {
		return this.columns;
	}

	@Override
	public String content() {
		return metadata.content();
	}
	

	/**
	 * A view with no matched key columns is reported as not editable whatever the wrapped flag
	 * says; tables, and views with at least one matched key column, defer to the wrapped metadata.
	 */
	@Override
	public boolean editable() {
		if (JDBCObjectType.VIEW == metadata.objectType() && this.keyColumns.isEmpty()) {
			return false;
		}
		return metadata.editable();
	}
	
	/**
	 * Compares columns, both derived column sets and the wrapped metadata, each checked
	 * null-safely; hashCode mixes the same four fields, so equal objects hash alike.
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
		JDBCTabularGeneratorMetadataImpl other = (JDBCTabularGeneratorMetadataImpl) obj;
		if (columns == null) {
			if (other.columns != null) {
				return false;
			}
		} else if (!columns.equals(other.columns)) {
			return false;
		}
		if (this.keyColumns == null) {
			if (other.keyColumns != null) {
				return false;
			}
		} else if (!this.keyColumns.equals(other.keyColumns)) {
			return false;
		}
		if (metadata == null) {
			if (other.metadata != null) {
				return false;
			}
		} else if (!metadata.equals(other.metadata)) {
			return false;
		}
		if (this.nonKeyColumns == null) {
			if (other.nonKeyColumns != null) {
				return false;
			}
		} else if (!this.nonKeyColumns.equals(other.nonKeyColumns)) {
			return false;
		}
		return true;
	}

	@Override
	public String etag() {
		return metadata.etag();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columns == null) ? 0 : columns.hashCode());
		result = prime * result + ((this.keyColumns == null) ? 0 : this.keyColumns.hashCode());
		result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
		result = prime * result + ((this.nonKeyColumns == null) ? 0 : this.nonKeyColumns.hashCode());
		return result;
	}

	@Override
	public boolean hasMetadata() {
		return metadata.hasMetadata();
	}

	@Override
	public Set<String> ignoredFields() {
		return metadata.ignoredFields();
	}

	@Override
	public boolean includeKeyFields() {
		return metadata.includeKeyFields();
	}

	@Override
	public Set<Column> keyColumns() {
		return keyColumns;
	}

	@Override
	public Set<String> keyFields() {
		return metadata.keyFields();
	}

	/**
	 * The new builder starts from a builder of the wrapped metadata and re-adds the current
	 * columns, so build() runs the constructor again and re-derives the key and non-key sets from
	 * any changed key fields.
	 */
	@Override
	public Builder modify() {
		return new Builder(metadata.modify()).columns(columns);
	}
	
	@Override
	public Set<Column> nonKeyColumns() {
		return this.nonKeyColumns;
	}

	@Override
	public String objectName() {
		return metadata.objectName();
	}

	@Override
	public JDBCObjectType objectType() {
		return metadata.objectType();
	}
	
	@Override
	public PaginationMetadata pagination() {
		return metadata.pagination();
	}

	@Override
	public Iterable<ResourceGeneratorParameter> parameters() {
		return metadata.parameters();
	}

	@Override
	public RoutePattern pattern() {
		return metadata.pattern();
	}

	@Override
	public String sourceType() {
		return metadata.sourceType();
	}
	
	/**
	 * Defaults the object type to TABLE; a later objectType call on the returned builder replaces
	 * it.
	 */
	public static JDBCTabularGeneratorMetadata.Builder builder() {
		return new Builder(JDBCObjectGeneratorMetadataImpl.builder()).objectType(JDBCObjectType.TABLE);
	}
	
	public static Column.Builder columnBuilder() {
		return ColumnImpl.builder();
	}
	
	/**
	 * Accumulates columns locally and delegates every other setting to the wrapped metadata
	 * builder, returning itself so calls chain.
	 */
	private static class Builder implements JDBCTabularGeneratorMetadata.Builder {

		private final ImmutableSet.Builder<JDBCTabularGeneratorMetadata.Column> columns;
		
		private final JDBCObjectGeneratorMetadata.Builder metadata;
		
		Builder(JDBCObjectGeneratorMetadata.Builder metadata) {
			this.metadata = metadata;
			this.columns = Immutables.sets().builder();
		}
		
		@Override
		public Builder add(Iterable<ResourceGeneratorParameter> parameters) {
			this.metadata.add(parameters);
			return this;
		}
		
		@Override
		public Builder add(ResourceGeneratorParameter parameter) {
			this.metadata.add(parameter);
			return this;
		}
		
		@Override
		public Builder aliasing(String alias) {
			this.metadata.aliasing(alias);
			return this;
		}
		
		@Override
		public JDBCTabularGeneratorMetadata build() {
			// The wrapped metadata is built first so that its key fields are final when the
			// constructor matches them against the columns.
			return new JDBCTabularGeneratorMetadataImpl(this.metadata.build(), this.columns.build());
		}
		
		@Override
		public JDBCTabularGeneratorMetadataImpl.Builder columns(Iterable<JDBCTabularGeneratorMetadata.Column> columns) {
			// Adds to the columns already collected rather than replacing them.
			this.columns.add(columns);
			return this;
		}
		
		@Override
		public JDBCTabularGeneratorMetadataImpl.Builder column(JDBCTabularGeneratorMetadata.Column column) {
			this.columns.add(column);
			return this;
		}
		
		@Override
		public Builder content(String content) {
			this.metadata.content(content);
			return this;
		}
		
		@Override
		public Builder editable(boolean editable) {
			this.metadata.editable(editable);
			return this;
		}
		
		@Override
		public Builder etag(String value) {
			this.metadata.etag(value);
			return this;
		}
		
		@Override
		public Builder hasMetadata(boolean hasMetadata) {
			this.metadata.hasMetadata(hasMetadata);
			return this;
		}
		
		@Override
		public Builder ignoredFields(Iterable<String> ignoredFields) {
			this.metadata.ignoredFields(ignoredFields);
			return this;
		}
		
		@Override
		public Builder includeKeyFields(boolean includeKeyFields) {
			this.metadata.includeKeyFields(includeKeyFields);
			return this;
		}

		@Override
		public Builder keyFields(Iterable<String> keyFields) {
			this.metadata.keyFields(keyFields);
			return this;
		}

		@Override
		public Builder objectName(String objectName) {
			this.metadata.objectName(objectName);
			return this;
		}
		
		@Override
		public Builder objectType(JDBCObjectType objectType) {
			this.metadata.objectType(objectType);
			return this;
		}
		
		@Override
		public Builder pagination(final int limit, final PaginationStrategy strategy) {
			this.metadata.pagination(limit, strategy);
			return this;
		}
		
		@Override
		public Builder pagination(final PaginationMetadata pagination) {
			this.metadata.pagination(pagination);
			return this;
		}
		
		@Override
		public Builder pattern(RoutePattern pattern) {
			this.metadata.pattern(pattern);
			return this;
		}
		
		@Override
		public Builder remove(String parameterName) {
			this.metadata.remove(parameterName);
			return this;
		}

		@Override
		public JDBCTabularGeneratorMetadataImpl.Builder sourceType(String type) {
			this.metadata.sourceType(type);
			return this;
		}
		
		/**
		 * The alias is the lower-cased name, so "EMP_ID" becomes "emp_id".
		 */
		@Override
		@Deprecated
		public JDBCTabularGeneratorMetadataImpl.Builder column(String name, Class<?> type) {
			return column(
					ColumnImpl.builder()
							  .name(name)
							  .aliasing(name.toLowerCase())
							  .type(type)
							  .build());
		}
	}
	
	

	/**
	 * Column view over a single member description; every accessor forwards to that member.
	 */
	private static class ColumnImpl implements JDBCTabularGeneratorMetadata.Column {
	
		private final JDBCObjectGeneratorMember member;

		ColumnImpl(JDBCObjectGeneratorMember member) {
			this.member = member;
		}
		
		@Override
		public String aliasing() {
			return member.aliasing();
		}
		
		@Override
		public String alias() {
			return member.alias();
		}
		
		/**
		 * Only the name is compared, so two columns with the same name but different aliases or
		 * types are equal and collide in a set.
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
			final ColumnImpl other = (ColumnImpl) obj;
			if (name() == null) {
				if (other.name() != null) {
					return false;
				}
			} else if (!name().equals(other.name())) {
				return false;
			}
			return true;
		}

		/**
		 * Hashes the name alone, matching equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name() == null) ? 0 : name().hashCode());
			return result;
		}
		
		@Override
		public String name() {
			return member.name();
		}
		
		/**
		 * The value labelled alias comes from aliasing(), not alias().
		 */
		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("Column [name=");
			builder.append(name());
			builder.append(", alias=");
			builder.append(aliasing());
			builder.append(", type=");
			builder.append(type());
			builder.append("]");
			return builder.toString();
		}
		
		@Override
		public Class<?> type() {
			return member.type();
		}
		
		@Override
		public DataType datatype() {
			return member.datatype();
		}
		
		@Override
		public final JDBCTabularGeneratorMetadata.Column.Builder modify() {
			// Wraps a builder of the current member so the copy starts with this column's
			// settings.
			return new Builder(member.modify());
		}
			
		public static JDBCTabularGeneratorMetadata.Column.Builder builder() {
			return new Builder(JDBCObjectGeneratorMemberImpl.builder());
		}
		
		/**
		 * Forwards each setter to the member builder; build() wraps the built member in a new
		 * column.
		 */
		private static class Builder implements Column.Builder {
			
			
			private JDBCObjectGeneratorMember.Builder member;
			
			private Builder(JDBCObjectGeneratorMember.Builder member) {
				this.member = member;
			}
			
			@Override
			public Column build() {
				return new ColumnImpl(member.build());
			}
			
			@Override
			public Builder name(String name) {
				member.name(name);
				return this;
			}
			
			@Override
			public Builder aliasing(String aliasing) {
				member.aliasing(aliasing);
				return this;
			}
			
			@Override
			public Builder type(Class<?> type) {
				member.type(type);
				return this;
			}
			
			@Override
			public Builder type(final DataType datatype) {
				member.type(datatype);
				return this;
			}
			
		}
		
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("JDBCTableObjectGeneratorMetadataImpl [metadata=");
		builder.append(metadata);
		builder.append(", columns=");
		builder.append(columns);
		builder.append("]");
		return builder.toString();
	}
	
}

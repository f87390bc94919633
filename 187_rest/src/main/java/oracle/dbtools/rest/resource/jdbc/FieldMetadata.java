/*
 * Works out, from key settings and a result set's columns, which columns act as row keys and which
 * column names are left out of item output. Keys come either as named fields or, when no names are
 * given, as the 1-based positions of columns named "$.id" or starting with "$.id.". Ignored names
 * are stored in lower case.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;

class FieldMetadata {
	
	/**
	 * This column name is dropped from every item, whatever the caller asks to ignore.
	 */
	private static final ImmutableSet<String> ALWAYS_IGNORED =
		Immutables.sets().<String>builder()
	.add("rn___")
		.build();
	
	
	/**
	 * Takes the key positions as given, so the named keys stay empty.
	 */
	FieldMetadata(Set<Integer> keyIndices, Set<String> ignoredFields, ResultSet rs) {
		this.keys = Collections.emptySet();
		this.keyIndices = keyIndices;
		ImmutableSet.Builder<String> ignored = ALWAYS_IGNORED.modify();
		for (String field : ignoredFields) {
			ignored.add(field.toLowerCase());
		}
		this.ignored = ignored.build();
	}

	
	FieldMetadata(Set<String> keyFields, Set<String> ignoredFields, boolean includeKeyFields, ResultSet rs)
			throws SQLException {
		ImmutableSet.Builder<String> ignored = ALWAYS_IGNORED.modify();
		for (String field : ignoredFields) {
			ignored.add(field.toLowerCase());
		}
		if (keyFields.isEmpty()) {
			this.keys = Collections.emptySet();
			ImmutableSet.Builder<Integer> keys = Immutables.sets().builder();
			ResultSetMetaData metadata = rs.getMetaData();
		    for (int i=1; i<=metadata.getColumnCount(); i++) {
		    	String name = metadata.getColumnName(i);
		    	// Example: columns "name", "$.id", "$.id.x" give key positions {2, 3}, and both of
		    	// those names are also hidden from items.
		    	if ("$.id".equals(name) || name.startsWith("$.id.")) {
		    		keys.add(i);
			    	ignored.add(name.toLowerCase());
		    	}
		    }
		    keyIndices = keys.build();
		} else {
			this.keyIndices = Collections.emptySet();
			this.keys = keyFields;
			// Named keys are hidden from items only when key fields are to be excluded.
			if (! includeKeyFields) {
				for (String key : keys) {
					ignored.add(key.toLowerCase());
				}
			}
		}
		this.ignored = ignored.build();
	}

	Set<String> ignored() {
		return ignored;
	}

	Set<String> keys() {
		return keys;
	}

	Set<Integer> keyIndices() {
		return keyIndices;
	}

	boolean hasKeys() {
		return keys.size() > 0 || keyIndices.size() > 0;
	}
	
	/**
	 * Counts the named keys when there are any, else the key positions. Keys {"a","b"} give 2; no
	 * names with positions {1,4} also gives 2.
	 */
	int keySize() {
		return keys.size() == 0
			? keyIndices.size()
			: keys.size();
	}

	private final Set<String> keys, ignored;
	private final Set<Integer> keyIndices;

}

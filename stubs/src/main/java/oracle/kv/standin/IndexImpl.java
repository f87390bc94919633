// Stand-in for the key-value store client library (the maker's library, not served): an index of a table.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.table.FieldRange;
import oracle.kv.table.Index;
import oracle.kv.table.IndexKey;
import oracle.kv.table.Table;

/**
 * An index over a copied list of field names, whose keys and ranges take their field definitions
 * from the table's definition.
 */
final class IndexImpl implements Index {
    private final String name;
    private final String description;
    private final TableImpl table;
    private final List<String> fields;

    IndexImpl(String name, String description, TableImpl table, List<String> fields) {
        this.name = name;
        this.description = description;
        this.table = table;
        this.fields = new ArrayList<>(fields);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public List<String> getFields() {
        return new ArrayList<>(fields);
    }

    @Override
    public IndexKey createIndexKey() {
        return new IndexKeyImpl(this, table.def.only(fields));
    }

    @Override
    public FieldRange createFieldRange(String field) {
        if (!fields.contains(field)) {
            throw new IllegalArgumentException("Not a field of index " + name + ": " + field);
        }
        return new RangeImpl(field, table.def.field(field));
    }
}

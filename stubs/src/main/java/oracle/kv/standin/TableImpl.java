// Stand-in for the key-value store client library (the maker's library, not served): a table and its rows, in
// the order of their keys.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldRange;
import oracle.kv.table.FieldValue;
import oracle.kv.table.Index;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.Table;

final class TableImpl implements Table {
    private final String name;
    private final TableImpl parent;
    private final String description;
    final Defs.Record def;
    private final List<String> primaryKey;
    private final List<String> shardKey;
    final Map<String, Index> indexes = new TreeMap<>();
    final Map<String, Table> children = new TreeMap<>();
    final TreeMap<List<FieldValue>, RowImpl> rows = new TreeMap<>(TableImpl::compareKeys);

    TableImpl(String name, TableImpl parent, String description, Defs.Record def, List<String> primaryKey, List<String> shardKey) {
        this.name = name;
        this.parent = parent;
        this.description = description;
        this.def = def;
        this.primaryKey = new ArrayList<>(primaryKey);
        this.shardKey = new ArrayList<>(shardKey);
    }

    static int compareKeys(List<FieldValue> a, List<FieldValue> b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            final int c = Values.compare(a.get(i), b.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(a.size(), b.size());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return parent == null ? name : parent.getFullName() + "." + name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Table getParent() {
        return parent;
    }

    @Override
    public Map<String, Table> getChildTables() {
        return new TreeMap<>(children);
    }

    @Override
    public Table getChildTable(String childName) {
        return children.get(childName);
    }

    @Override
    public List<String> getFields() {
        return def.getFields();
    }

    @Override
    public FieldDef getField(String field) {
        return def.getField(field);
    }

    @Override
    public boolean isNullable(String field) {
        return def.nullable(field) && !primaryKey.contains(field); // a key field always holds a value
    }

    @Override
    public FieldValue getDefaultValue(String field) {
        return def.defaultValue(field);
    }

    /** Always 1: the stand-in changes no table's definition once it is made (it has no ALTER TABLE). */
    @Override
    public int getTableVersion() {
        return 1;
    }

    @Override
    public List<String> getPrimaryKey() {
        return new ArrayList<>(primaryKey);
    }

    @Override
    public List<String> getShardKey() {
        return new ArrayList<>(shardKey);
    }

    @Override
    public Map<String, Index> getIndexes() {
        return new TreeMap<>(indexes);
    }

    @Override
    public Index getIndex(String index) {
        return indexes.get(index);
    }

    @Override
    public Row createRow() {
        return new RowImpl(this, def, null);
    }

    @Override
    public PrimaryKey createPrimaryKey() {
        return new RowImpl(this, def.only(primaryKey), null);
    }

    @Override
    public FieldRange createFieldRange(String field) {
        if (!primaryKey.contains(field)) {
            throw new IllegalArgumentException("Not a key field of table " + name + ": " + field);
        }
        return new RangeImpl(field, def.field(field));
    }

    /** The key of a row that has all its key fields. */
    List<FieldValue> fullKey(RowImpl row) {
        if (row.getTable() != this) {
            throw new IllegalArgumentException("The row is not of table " + getFullName());
        }
        final List<FieldValue> key = row.keyPrefix();
        if (key.size() != primaryKey.size()) {
            throw new IllegalArgumentException("The primary key is not complete");
        }
        return key;
    }
}

// Stand-in for the key-value store client library (the maker's library, not served): a row of a table, or
// (over the key fields only) a primary key.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.Version;
import oracle.kv.table.FieldValue;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Table;

final class RowImpl extends Values.Rec implements PrimaryKey {
    private final TableImpl table;
    private final Version version;

    RowImpl(TableImpl table, Defs.Record def, Version version) {
        super(def);
        this.table = table;
        this.version = version;
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public PrimaryKey createPrimaryKey() {
        final RowImpl key = (RowImpl) table.createPrimaryKey();
        for (String field : table.getPrimaryKey()) {
            final FieldValue value = get(field);
            if (value != null) {
                key.values.put(field, value);
            }
        }
        return key;
    }

    /** The values of the leading key fields that are set; a gap before a set field is refused. */
    List<FieldValue> keyPrefix() {
        final List<FieldValue> prefix = new ArrayList<>();
        boolean gap = false;
        for (String field : table.getPrimaryKey()) {
            final FieldValue value = get(field);
            if (value == null) {
                gap = true;
            } else if (gap) {
                throw new IllegalArgumentException("A key field before " + field + " is not set");
            } else {
                prefix.add(value);
            }
        }
        return prefix;
    }

    /** The same values with another version, as stored. */
    RowImpl stored(Version stored) {
        final RowImpl copy = new RowImpl(table, table.def, stored);
        for (String field : table.def.getFields()) {
            FieldValue value = get(field);
            if (value == null) {
                value = table.def.defaultValue(field);
            }
            if (value == null) {
                if (!table.def.nullable(field)) {
                    throw new IllegalArgumentException("Field " + field + " must have a value");
                }
                value = new Values.Null(table.def.getField(field));
            }
            copy.values.put(field, value);
        }
        return copy;
    }
}

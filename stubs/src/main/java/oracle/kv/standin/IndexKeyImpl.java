// Stand-in for the key-value store client library (the maker's library, not served): values of an index's
// fields.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.table.FieldValue;
import oracle.kv.table.Index;
import oracle.kv.table.IndexKey;

/**
 * Index key; prefix returns set values in index order, refusing a set field after an unset one.
 */
final class IndexKeyImpl extends Values.Rec implements IndexKey {
    private final IndexImpl index;

    IndexKeyImpl(IndexImpl index, Defs.Record def) {
        super(def);
        this.index = index;
    }

    @Override
    public Index getIndex() {
        return index;
    }

    List<FieldValue> prefix() {
        final List<FieldValue> prefix = new ArrayList<>();
        boolean gap = false;
        for (String field : index.getFields()) {
            final FieldValue value = get(field);
            if (value == null) {
                gap = true;
            } else if (gap) {
                throw new IllegalArgumentException("An index field before " + field + " is not set");
            } else {
                prefix.add(value);
            }
        }
        return prefix;
    }
}

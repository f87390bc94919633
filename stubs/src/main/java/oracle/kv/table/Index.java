// Stand-in for the key-value store client library (the maker's library, not served): an index of a table.
package oracle.kv.table;

import java.util.List;

public interface Index {
    String getName();

    String getDescription();

    Table getTable();

    List<String> getFields();

    IndexKey createIndexKey();

    FieldRange createFieldRange(String field);
}

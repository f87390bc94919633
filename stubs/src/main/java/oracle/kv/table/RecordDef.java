// Stand-in for the key-value store client library (the maker's library, not served): named fields in order.
package oracle.kv.table;

import java.util.List;

public interface RecordDef extends FieldDef {
    List<String> getFields();

    FieldDef getField(String name);
}

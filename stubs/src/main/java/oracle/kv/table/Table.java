// Stand-in for the key-value store client library (the maker's library, not served): a table, perhaps the child of
// another.
package oracle.kv.table;

import java.util.List;
import java.util.Map;

public interface Table {
    String getName();

    /** The names of the table and its ancestors, parent first, joined with dots. */
    String getFullName();

    String getDescription();

    Table getParent();

    Map<String, Table> getChildTables();

    Table getChildTable(String name);

    List<String> getFields();

    FieldDef getField(String name);

    boolean isNullable(String name);

    /** The field's default, or null where it has none. */
    FieldValue getDefaultValue(String name);

    /** The version of the table's definition: 1 when made, one more after each change. */
    int getTableVersion();

    List<String> getPrimaryKey();

    List<String> getShardKey();

    Map<String, Index> getIndexes();

    Index getIndex(String name);

    Row createRow();

    PrimaryKey createPrimaryKey();

    FieldRange createFieldRange(String field);
}

/*
 * Maps one item set row to an ItemSet, choosing the column layout once, at construction, from the
 * database version. On 12.2 and later it takes the partition name when the result has that column.
 * It then rebuilds the items by position from parallel separator-joined lists, plus one list for
 * each named aggregate. On earlier versions it walks the elements of the ITEMS collection.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.ar.ap;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.List;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.model.ar.ItemSet;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;

/**
 * An item set row. On 12.2 and later the items come as CHR(0)-separated lists (INAMES, ISUBNAMES,
 * IVALUES, and I&lt;aggregate&gt;S per aggregate); before, as the ITEMS collection.
 */
public class GetItemSetsMapper implements SqlMapper<ItemSet> {
    private static final String SEPARATOR = String.valueOf((char) 0);

    private final boolean db122Up;
    private final List<String> aggregates;
    private final int associationRuleType;

    public GetItemSetsMapper(Version dbVersion, List<String> aggregates, int associationRuleType) {
        this.db122Up = DbVersionHelper.isDB122Up(dbVersion);
        this.aggregates = aggregates;
        this.associationRuleType = associationRuleType;
    }

    @Override
    public ItemSet map(ResultSet rs) throws SQLException {
        // The partition is only looked for on 12.2 and later; earlier rows always get null.
        ItemSet itemSet = new ItemSet(rs.getString("ITEMSET_ID"), db122Up ? partition(rs) : null, rs.getDouble("SUPPORT"),
                                      rs.getInt("NUMBER_OF_ITEMS"), associationRuleType);
        if (db122Up) {
            List<String> names = split(rs.getString("INAMES"));
            List<String> subNames = split(rs.getString("ISUBNAMES"));
            List<String> values = split(rs.getString("IVALUES"));
            // The names set the item count; a shorter subname or value list, or an empty piece,
            // gives null there. Example: INAMES "A\0B" with IVALUES "x" gives (A, null, x) and (B,
            // null, null).
            for (int i = 0; i < names.size(); i++) {
                itemSet.getItems().add(new ItemSet.Item(names.get(i), at(subNames, i), at(values, i)));
            }
            for (String aggregate : aggregates) {
                // The column name is built from the aggregate, e.g. aggregate AMOUNT reads
                // IAMOUNTS.
                itemSet.getAggregates().put(aggregate, split(rs.getString("I" + aggregate + "S")));
            }
        } else {
            Array items = rs.getArray("ITEMS");
            for (Object item : items == null ? new Object[0] : (Object[]) items.getArray()) {
                if (item instanceof Struct) {
                    Object[] a = ((Struct) item).getAttributes();
                    // The value is attribute 3 when it exists and is non-null, otherwise attribute
                    // 2; a struct with fewer attributes gets null.
                    Object value = a.length > 3 && a[3] != null ? a[3] : (a.length > 2 ? a[2] : null);
                    itemSet.getItems().add(new ItemSet.Item(str(a[0]), a.length > 1 ? str(a[1]) : null, str(value)));
                } else {
                    // An element that is not a struct is taken whole as the item name.
                    itemSet.getItems().add(new ItemSet.Item(str(item), null, null));
                }
            }
        }
        return itemSet;
    }

    private static String partition(ResultSet rs) throws SQLException {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            if ("PARTITION_NAME".equalsIgnoreCase(rs.getMetaData().getColumnLabel(i))) {
                return rs.getString(i);
            }
        }
        return null;
    }

    private static List<String> split(String list) {
        // Limit -1 keeps trailing empty pieces, so positions stay aligned across the lists; a NULL
        // column gives an empty list.
        return list == null ? Arrays.<String>asList() : Arrays.asList(list.split(SEPARATOR, -1));
    }

    private static String at(List<String> list, int i) {
        return i < list.size() && !list.get(i).isEmpty() ? list.get(i) : null;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}

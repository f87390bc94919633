/*
 * Tracks a table item's rows between data refreshes and reports them as added, changed and removed
 * rows. Each update takes the item's sub-map from the data, builds a key per row from the key
 * columns, diffs those rows against the previous row map by key and cell value, and keeps the diff
 * for incremental listeners. The full change object instead reports every current row as added.
 * Failed conversions become null cells.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class TableItemInstance extends ItemInstance {

    private final TableItemType itemType;
    /**
     * Current rows by key; null until the first update that finds data, then replaced wholesale by
     * each update. Lookups rely on Key equality and hashing.
     */
    private Map<DXTableChanges.Key, DXTableChanges.Row> rowMap;
    /**
     * Diff from the last update that found data; null when that update found no difference.
     */
    private DXTableChanges tableChanges;

    TableItemInstance(TableItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public TableItemType getItemType() {
        return itemType;
    }

    /**
     * The added list is a copy of the current rows; with no rows yet all three lists are empty.
     */
    @Override
    protected DXTableChanges getChangeObject() {
        List<DXTableChanges.Row> added;
        if (rowMap != null) {
            added = new ArrayList<DXTableChanges.Row>(rowMap.values());
        } else {
            added = new ArrayList<DXTableChanges.Row>();
        }
        List<DXTableChanges.Row> changed = Collections.<DXTableChanges.Row>emptyList();
        List<DXTableChanges.Key> removed = Collections.<DXTableChanges.Key>emptyList();
        DXTableChanges rowsData = new DXTableChanges(added, changed, removed);
        return rowsData;
    }

    @Override
    protected DXTableChanges getIncrementalChangeObject() {
        return tableChanges;
    }

    @Override
    protected void update(ValueConverter converter, DataMap dataMap) {
        
        // The table's columns come from the sub-map under the item's mapping name.
        DataMap sourceMap = dataMap.getDataMap(getItemType().getMapTo());
        
        TableValue colValue;

        // Without that sub-map the rows, the stored diff and the change flag all stay as they
        // were.
        if (sourceMap == null) {
            getLogger().log(Level.WARNING, "No data array found for column ''{0}''", getItemType().getMapTo());
            return;
        }
        
                    
        boolean updated;
        // The first update with data always reports a change, even for an empty table: zero rows
        // give a diff of three empty lists.
        if (rowMap == null) {
            rowMap = Collections.emptyMap();
            updated = true;
        } else {
            updated = false;
        }

        // Create new maps for the new rows.
        Map<DXTableChanges.Key, DXTableChanges.Row> origRowMap = rowMap;
        Map<DXTableChanges.Key, DXTableChanges.Row> nextRowMap = new HashMap<DXTableChanges.Key, DXTableChanges.Row>();
        List<DXTableChanges.Row> added = new ArrayList<DXTableChanges.Row>();
        List<DXTableChanges.Row> changed = new ArrayList<DXTableChanges.Row>();
        List<DXTableChanges.Key> removed = new ArrayList<DXTableChanges.Key>();

        // Keys come in row order, so index is each key's position in every column array.
        List<DXTableChanges.Key> rowKeys = getRowKeys(converter, sourceMap);
        int index = 0;
        // Example: old keys {1, 2}, new keys [2, 3] with row 2's cells equal gives added [row 3],
        // changed [], removed [key 1], and row 2's Row object is reused.
        for (DXTableChanges.Key key : rowKeys) {

            // See whether or not there is an existing row.
            DXTableChanges.Row existingRow = origRowMap.get(key);
            if (existingRow == null) {
                // This row was added.
                DXTableChanges.Row newRow = createNewRow(converter, key, sourceMap, index);
                added.add(newRow);
                nextRowMap.put(key, newRow);
                updated = true;
            } else {

                // Row exists, but may not be the same.
                boolean rowChanged = false;
                // Every column is converted and compared with the stored cell; a failed conversion
                // gives null, so it counts as equal to a cell that was already null.
                for (TableValue colDef : itemType.getTableValues()) {
                    String columnName = colDef.getName();
                    colValue = colDef;
                    // A mapped column missing from the data counts as null, as in createNewRow.
                    List columnValue = sourceMap.getColumnValue(colValue.getMapTo());
                    Comparable<?> newColVal = columnValue != null
                            ? rawToGeneric(colValue, converter, columnValue.get(index)) : null;
                    Object oldColVal = existingRow.getCellValue(columnName, Object.class);
                    if (!Objects.equals(oldColVal, newColVal)) {
                        rowChanged = true;
                    }
                }

                // A changed row is rebuilt from every column rather than patched, converting each
                // value again.
                if (rowChanged) {
                    // This row changed.
                    DXTableChanges.Row newRow = createNewRow(converter, key, sourceMap, index);
                    changed.add(newRow);
                    nextRowMap.put(key, newRow);
                    updated = true;
                } else {
                    // The row didn't change.
                    nextRowMap.put(key, existingRow);
                }
            }
            index ++;
        }

        // See if any rows were removed, and collect their keys.
        Set<DXTableChanges.Key> newKeys = new HashSet<DXTableChanges.Key>(rowKeys);
        // Keys present before but absent now are removed; when key column data is missing the key
        // list is empty, so every previous row is reported removed.
        for (DXTableChanges.Key key : rowMap.keySet()) {
            if (!newKeys.contains(key)) {
                // We've found one that was removed
                removed.add(key);
                updated = true;
            }
        }

        // Listeners see a diff only when something differed; otherwise the incremental object is
        // cleared.
        if (updated) {
            tableChanges = new DXTableChanges(added, changed, removed);
            markChanged();
        } else {
            tableChanges = null;
        }

        rowMap = nextRowMap;
    }

    /**
     * Builds one key per row, in row order, from the converted values of every key column named by
     * column name. The row count is the length of the first key column's array, so at least one
     * key value is needed and the other columns must be at least that long.
     */
    private List<DXTableChanges.Key> getRowKeys(ValueConverter converter, DataMap sourceMap) {
        List<DXTableChanges.Key> ret = new ArrayList<DXTableChanges.Key>();

        // Loop through the key column values in the sourceMap
        List<TableValue> keyValues = itemType.getKeyValues();
        TableValue colValue = keyValues.get(0);
        List columnValue =  sourceMap.getColumnValue(colValue.getMapTo());
        if (columnValue != null) {
            // we assume that the value arrays are the same length.
            int numColVals = columnValue.size();
            List<DXTableChanges.Key> tmpRet = new ArrayList<DXTableChanges.Key>();
            for (int i = 0; i < numColVals; i++) {
                // Now that we have the current key column values, create a new instance
                // of key definitions that is turned into a key.
                Map<String, Object> keyValuesNow = new HashMap<String, Object>();
                for (TableValue keyValue : itemType.getKeyValues()) {
                    List keyColumnValues = sourceMap.getColumnValue(keyValue.getMapTo());
                    // One missing key column discards the keys built so far and yields an empty
                    // list, logged once.
                    if (keyColumnValues == null) {
                        getLogger().log(Level.WARNING, "No data array found for column ''{0}''", keyValue.getMapTo());
                        tmpRet = null;
                        break;
                    }
                    keyValuesNow.put(keyValue.getName(), 
                            rawToGeneric(keyValue, converter, keyColumnValues.get(i)));
                }
                if (tmpRet == null) {
                    break;
                }
                DXTableChanges.Key key = new DXTableChanges.Key(itemType, keyValuesNow);
                tmpRet.add(key);
            }
            if (tmpRet != null) {
                ret.addAll(tmpRet);
            }
        } else {
            getLogger().log(Level.WARNING, "No data array found for key column ''{0}''", keyValues.get(0).getMapTo());
        }
        return ret;
    }

    /**
     * Builds the row at position index with one cell per table value, keyed by column name; a
     * column absent from the data or a failed conversion gives a null cell.
     */
    private DXTableChanges.Row createNewRow(ValueConverter converter, DXTableChanges.Key key, DataMap sourceMap, int index) {
        TableValue colValue;
        Map<String, Object> newVals = new HashMap<String, Object>();
        for (TableValue colDef : itemType.getTableValues()) {
            String columnName = colDef.getName();
            colValue = colDef;
            List columnValue = sourceMap.getColumnValue(colValue.getMapTo());
            if (columnValue != null) {
                newVals.put(columnName, 
                        rawToGeneric(colValue, converter, columnValue.get(index))
                        );
            } else {
                newVals.put(columnName, null);
            }
        }
        DXTableChanges.Row r = new DXTableChanges.Row(key, newVals);
        return r;
    }

    /**
     * Converts through the column's value type; a RuntimeException is logged with the raw value,
     * path and column name and becomes null instead of aborting the update.
     */
    private Comparable<?> rawToGeneric(TableValue value, ValueConverter converter, Object raw) {
        Comparable<?> ret;
        try {
            ret = value.getValueType().rawToGeneric(converter, raw);
        } catch(RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                "unable to convert data '" + raw + "' for table item '" + getPath() + "' column '" + value.getName() + "'", e);
            ret = null;
        }
        return ret;
     }
}

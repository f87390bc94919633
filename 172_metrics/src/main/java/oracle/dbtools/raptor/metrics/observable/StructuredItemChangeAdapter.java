package oracle.dbtools.raptor.metrics.observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * An adapter for handling tabular changes.
 */
abstract class StructuredItemChangeAdapter extends ItemChangeAdapter<DXTableChanges> {

    /**
     * Indicates whether there is an active update transaction; never null.
     */
    private final SimpleBooleanProperty updating = new SimpleBooleanProperty();

    // BEGIN: stuff used only if this adapter supports derived columns

    /**
     * The list of derived column names as defined at construction; or null if there are no derived column names.
     */
    private final List<String> derivedColumnNames;

    /**
     * Caches a mapping from row key to row data; or null if no derived column names.
     */
    private final Map<DXTableChanges.Key, CachedRow> cachedRowMap;

    /**
     * The previous timestamp; only used when derived columns are supported.
     */
    private long previousTStamp;

    // END: stuff used only if this adapter supports derived columns

    /**
     * Constructs a structured item change adapter.
     *
     * @param derivedColumnNames a comma-separated string of derived column names, or null if none
     */
    StructuredItemChangeAdapter(String derivedColumnNames) {
        // Splits on commas with any surrounding whitespace, so "a , b,c" gives the names a, b and
        // c.
        this.derivedColumnNames = derivedColumnNames != null ? Arrays.asList(derivedColumnNames.split("\\s*\\,\\s*")) : null;
        // The row cache exists only when derived columns are requested, and that is the only case
        // that uses it.
        cachedRowMap = derivedColumnNames != null ? new TreeMap<>() : null;
    }

    /**
     * Returns an expression indicating whether there is an active update transaction.
     *
     * @return an expression; never null
     */
    BooleanExpression getUpdating() {
        return updating;
    }

    @Override
    void onChange(long tstamp, DXTableChanges dxItemChanges) {
        DXTableChanges tbc = dxItemChanges;

        // With derived columns, the incoming changes are replaced by a rebuilt change set, which
        // may be null when nothing visible changed.
        if (derivedColumnNames != null) {
            tbc = updateChangeObject(tstamp, tbc);
        }

        if (tbc != null) {

            // raise the updating flag, clearing the stale property if not available
            updating.set(true);
            // Only when the item is not yet available does the property get cleared first, so
            // stale rows from an earlier connection are not mixed with new ones.
            if (!isAvailable()) {
                clearStructuredProperty();
            }

            // apply the changes then clear the updating flag
            updateStructuredProperty(tbc);
            setAvailable();
            // The updating flag is lowered only after availability is set, so listeners waiting
            // for the end of an update see the final state.
            updating.set(false);
        }
    }

    /**
     * Clears the structured property, if not already clear.
     */
    abstract void clearStructuredProperty();

    /**
     * Updates the structured property with the given item changes.
     *
     * @param itemChanges the item changes; never null, never empty
     */
    abstract void updateStructuredProperty(DXTableChanges itemChanges);

    /**
     * Updates the change object with derived column values.
     */
    private DXTableChanges updateChangeObject(long tstamp, DXTableChanges tbc) {
        List<DXTableChanges.Row> derivedAddedRows = new ArrayList<>();
        List<DXTableChanges.Row> derivedChangedRows = new ArrayList<>();

        for (DXTableChanges.Row changedRow : tbc.getChangedRows()) {
            // Assumes every changed row was added earlier; a changed key with no cached row throws
            // a NullPointerException here.
            CachedRow cachedRow = cachedRowMap.get(changedRow.getRowKey());
            cachedRow.update(changedRow);
        }

        for (DXTableChanges.Row addedRow : tbc.getAddedRows()) {
            CachedRow newRow = new CachedRow(addedRow);
            cachedRowMap.put(addedRow.getRowKey(), newRow);
        }

        List<DXTableChanges.Key> removedRowKeys = tbc.getRemovedRowKeys();
        for (DXTableChanges.Key key : removedRowKeys) {
            cachedRowMap.remove(key);
        }

        // Timestamps are in milliseconds, so the rate is per second; for example, 1500 ms between
        // updates gives 1.5.
        double elapsedTime = (tstamp - previousTStamp) / 1000.0;
        Collection<CachedRow> cachedRows = cachedRowMap.values();
        // Every cached row is scanned, not just the changed ones, so a rate can change when only
        // the elapsed time changes.
        for (CachedRow cachedRow : cachedRows) {
            cachedRow.scan(elapsedTime, derivedAddedRows, derivedChangedRows);
        }

        // save this timestamp for next time
        previousTStamp = tstamp;

        // incorporate the derived changes into the original changes
        DXTableChanges dstc = null;
        // Returns null when there is nothing to report, so the caller skips the update and leaves
        // the updating flag alone.
        if (!derivedAddedRows.isEmpty() || !derivedChangedRows.isEmpty() || !removedRowKeys.isEmpty()) {
            dstc = new DXTableChanges(derivedAddedRows, derivedChangedRows, removedRowKeys);
        }
        return dstc;
    }

    /**
     * A cached row which assists during computation of derived column values.
     */
    private class CachedRow {

        /**
         * The prior row or null if the row is new.
         */
        private DXTableChanges.Row rawRow;

        /**
         * The current row.
         */
        private DXTableChanges.Row newRawRow;

        /**
         * The current derived values or null if not yet computed.
         */
        private Map<String, Double> derivedValues;

        /**
         * Constructs a new row.
         */
        CachedRow(DXTableChanges.Row newRawRow) {
            this.newRawRow = newRawRow;
            // This only warns about columns that cannot be derived; such a column is later passed
            // through with its raw value.
            for (String derivedColumnName : derivedColumnNames) {
                Double doubleValue = newRawRow.getCellValue(derivedColumnName, Double.class);
                if (doubleValue == null) {
                    Logger.getLogger(StructuredItemChangeAdapter.class.getName()).log(Level.WARNING, "Column name ''{0}'' cannot be derived because there is no real-valued column of this name", new Object[]{derivedColumnName});
                }
            }
        }

        /**
         * Updates the current row.
         */
        void update(DXTableChanges.Row changedRow) {
            // Moves the previous current row into the prior slot so the scan can take the
            // difference.
            rawRow = newRawRow;
            newRawRow = changedRow;
        }

        /**
         * Scans the current row.
         */
        void scan(double elapsedTime, List<DXTableChanges.Row> derivedAddedRows, List<DXTableChanges.Row> derivedChangedRows) {
            // A new row has no prior values, so nothing is emitted for it until its second sample;
            // it first appears as an added row.
            if (rawRow != null) {
                // The first scan that has a prior row reports the row as added downstream, and
                // later scans report it as changed.
                boolean add = derivedValues == null;
                boolean change = false;

                // this is to hold the current derived values
                Map<String, Double> values = new HashMap<>();

                // process each derived column name
                for (String derivedColumnName : derivedColumnNames) {
                    Double newVal = newRawRow.getCellValue(derivedColumnName, Double.class);
                    Double oldVal = rawRow.getCellValue(derivedColumnName, Double.class);
                    if (newVal != null && oldVal != null) {

                        // compute the current derived value
                        double derivedVal = (newVal - oldVal) / elapsedTime;

                        // the prior derived value, if any
                        Double oldDer = derivedValues != null ? derivedValues.get(derivedColumnName) : null;
                        if (oldDer == null || derivedVal != oldDer) {
                            change = true;
                        }

                        // capture the new derived value
                        values.put(derivedColumnName, derivedVal);
                    }
                }

                // if there are no derived column changes, check the raw column changes
                if (!change) {
                    // Derived columns are skipped here because their raw values have been replaced
                    // by rates.
                    for (String cellName : newRawRow.getCellNames()) {
                        if (values.containsKey(cellName)) {
                            continue;
                        }

                        Object newVal = newRawRow.getCellValue(cellName, Object.class);

                        Object oldVal = rawRow.getCellValue(cellName, Object.class);
                        // A raw cell counts as a change whenever its value differs, including to or from null.
                        if (!Objects.equals(oldVal, newVal)) {
                            change = true;
                        }
                    }
                }

                // see if need to generate an add or change row
                if (change) {

                    // assemble the map of cell values, which is a union of raw and derived values
                    Map<String, Object> cellValues = new HashMap<>();
                    for (String cellName : newRawRow.getCellNames()) {
                        if (values.containsKey(cellName)) {
                            cellValues.put(cellName, values.get(cellName));
                        } else {
                            cellValues.put(cellName, newRawRow.getCellValue(cellName, Object.class));
                        }
                    }

                    // construct and add the new row
                    DXTableChanges.Row newRow = new DXTableChanges.Row(newRawRow.getRowKey(), cellValues);
                    if (add) {
                        derivedAddedRows.add(newRow);
                    } else {
                        derivedChangedRows.add(newRow);
                    }
                }

                // on to the next round
                derivedValues = values;
            }

            // on to the next round
            rawRow = newRawRow;
        }
    }

}

package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.MapProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * An adapter for constant-time handling of tabular changes.
 */
class TableItemChangeMapAdapter extends StructuredItemChangeAdapter {

    /**
     * The underlying map property; never null.
     */
    private final MapProperty<DXKey, DXRow> property;

    /**
     * Constructs a tabular change adapter.
     *
     * @param property the map of observable rows; never null
     * @param derivedColumnNames a comma-separated string of derived column names, or null if none
     */
    TableItemChangeMapAdapter(MapProperty<DXKey, DXRow> property, String derivedColumnNames) {
        super(derivedColumnNames);
        this.property = property;
    }

    // ** specializations for StructuredItemChangeAdapter

    @Override
    Class<DXTableChanges> getItemClass() {
        return DXTableChanges.class;
    }

    @Override
    void clearStructuredProperty() {
        property.clear();
    }

    @Override
    void updateStructuredProperty(DXTableChanges itemChanges) {

        // remove rows
        for (DXTableChanges.Key key : itemChanges.getRemovedRowKeys()) {
            // The key is wrapped so that map lookups match the keys stored from the rows.
            Key nkey = new Key(key);
            property.remove(nkey);
        }

        // change rows
        for (DXTableChanges.Row row : itemChanges.getChangedRows()) {
            Key nkey = new Key(row.getRowKey());
            // A changed key that is absent from the map is skipped.
            DXRow rrow = property.get(nkey);
            if (rrow == null) {
                continue;
            }
            for (String cell : rrow.getNames()) {
                // Every cell is set, even when its value is unchanged, unlike the list adapter.
                rrow.get(cell).set(row.getCellValue(cell, Comparable.class));
            }
        }

        // add rows
        for (DXTableChanges.Row row : itemChanges.getAddedRows()) {
            DXRow rrow = new Row(row);
            // Adding a key that already exists replaces the existing row.
            property.put(rrow.getKey(), rrow);
        }
    }

}

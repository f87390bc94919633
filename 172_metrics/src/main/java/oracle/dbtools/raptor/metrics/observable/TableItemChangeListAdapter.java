package oracle.dbtools.raptor.metrics.observable;

import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * An adapter for super-linear handling of tabular changes.
 */
class TableItemChangeListAdapter extends StructuredItemChangeAdapter {

    /**
     * The underlying list property; never null.
     */
    private final ListProperty<DXRow> property;

    /**
     * Constructs a tabular change adapter.
     *
     * @param property the list of observable rows; never null
     * @param derivedColumnNames a comma-separated string of derived column names, or null if none
     */
    TableItemChangeListAdapter(ListProperty<DXRow> property, String derivedColumnNames) {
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
            // Lookup is a linear scan, so each removal or change costs time proportional to the
            // list size.
            int index = findRowIndex(key);
            // Unknown keys are ignored for both removals and changes.
            if (index >= 0) {
                property.remove(index);
            }
        }

        // change rows
        for (DXTableChanges.Row row : itemChanges.getChangedRows()) {
            int index = findRowIndex(row.getRowKey());
            if (index >= 0) {
                DXRow rrow = property.get(index);
                // Only the cells the row already has are updated; cells that appear only in the
                // change are ignored.
                for (String cellName : rrow.getNames()) {
                    ObjectProperty cellProperty = rrow.get(cellName);
                    Comparable oldVal = (Comparable) cellProperty.get();
                    Comparable newVal = row.getCellValue(cellName, Comparable.class);
                    // Cells are set only when their value actually differs, which avoids firing
                    // listeners needlessly.
                    if (!Objects.equals(oldVal, newVal)) {
                        cellProperty.set(newVal);
                    }
                }
            }
        }

        // add rows
        for (DXTableChanges.Row row : itemChanges.getAddedRows()) {
            DXRow rrow = new Row(row);
            property.add(rrow);
        }
    }

    /**
     * Returns the index of the row with the given row key, or -1 if not found.
     */
    private int findRowIndex(DXTableChanges.Key rowKey) {
        int index = 0;
        // The change key is wrapped so it can be compared with the row's key through equals.
        Key nrk = new Key(rowKey);
        for (DXRow rrow : property) {
            if (nrk.equals(rrow.getKey())) {
                return index;
            }
            ++index;
        }
        return -1;
    }

}

/*
 * Flashes table cells whose displayed value differs after the rows of a linked table monitor
 * change. onCellUpdate records each cell's latest item. The list listener installed in onOpen
 * snapshots those items per row key and column at the first change of a round, and collects the
 * keys of updated or added rows. A deferred run on the JavaFX thread then lays out the table,
 * compares each updated cell in a changed row against the snapshot, and starts a ChangeEffect
 * where they differ. changedRowKeys, updatedCells, cellItemMap and changeEffectMap are shared
 * between these steps, and the first two are emptied at the end of each round.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.effect.MotionBlur;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;
import oracle.dbtools.raptor.metrics.panel.SnapshotAttribute;

/** Indicates that a cell within a table has changed.
 */
public class CellChangeIndicator extends AbstractChangeIndicatorObject {

    /** Construct a new <code>CellChangeIndicator</code> object. */
    public CellChangeIndicator() {
        init(new Listener());
    }

    protected class Listener extends AbstractChangeIndicatorObject.Listener {

        /** {@inheritDoc} */
        @Override
        public void onOpen(final Context context) {
            super.onOpen(context);
            // Snapshot contexts get no list listener, so nothing flashes there.
            if (!SnapshotAttribute.get(context)) {
                final Control linkedTarget = context.getLinkedTarget(Control.class, CellChangeIndicator.this);
                if (linkedTarget != null) {
                    // The Control's linked source must be an AbstractTableMonitor whose item is a
                    // GenericListDataObject; that object's row list is what gets watched.
                    final AbstractTableMonitor linkedSource = context.getLinkedSource(AbstractTableMonitor.class, linkedTarget);
                    final ObservableList<DXRow> list = ((GenericListDataObject)linkedSource.getItem()).valueProperty();
                    // Maps row key to column to the value the cell showed before the round; it is
                    // shared by every change batch in one round and emptied when the round's
                    // deferred run ends.
                    final Map<DXKey,Map<TableColumnBase<?,Object>,Object>> initialItemMap = new HashMap<DXKey,Map<TableColumnBase<?,Object>,Object>>();
                    list.addListener(new ListChangeListener<DXRow>() {
                        @Override
                        public void onChanged(Change<? extends DXRow> change) {
                            // An empty key set marks the first batch of a round, so the snapshot
                            // is taken before any cell is laid out with new data; later batches in
                            // the same round only add keys.
                            boolean empty = changedRowKeys.isEmpty();
                            if (empty) {
                                populateInitialRowItemMap(linkedSource, initialItemMap);
                            }
                            while (change.next()) {
                                // A replacement reports as added, so replaced rows count too; pure
                                // removals add no keys.
                                if (change.wasUpdated()) {
                                    for (DXRow row: change.getList().subList(change.getFrom(), change.getTo())) {
                                        changedRowKeys.add(row.getKey());
                                    }
                                } else if (change.wasAdded()) {
                                    for (DXRow row: change.getAddedSubList()) {
                                        DXKey key = row.getKey();
                                        changedRowKeys.add(key);
                                    }
                                }
                            }
                            // Schedules one deferred run per round; batches that arrive before it
                            // runs merge into the same key set.
                            if (empty && !changedRowKeys.isEmpty()) {
                                // changed row keys empty before this set of changes so it's an initial event
                                // defer processing of updated cells until layout has completed
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // layout the control to make sure all updated cells are identified
                                        linkedTarget.layout();
                                        // Runs before the clears, because processUpdatedCells
                                        // reads both changedRowKeys and the snapshot.
                                        processUpdatedCells(linkedSource, initialItemMap);
                                        changedRowKeys.clear();
                                        initialItemMap.clear();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    private final Set<DXKey> changedRowKeys = new HashSet<DXKey>();
    /**
     * Cells in order of their last update, each at most once; emptied after each round.
     */
    private final List<IndexedCell<?>> updatedCells = new ArrayList<IndexedCell<?>>();
    /**
     * Last item shown by each cell that has a row index; the pre-change snapshot is built from it.
     */
    private final Map<IndexedCell<?>,Object> cellItemMap = new HashMap<IndexedCell<?>,Object>();
    /**
     * At most one running effect per cell.
     */
    private final Map<IndexedCell<?>,ChangeEffect> changeEffectMap = new HashMap<IndexedCell<?>,ChangeEffect>();

    /** {@inheritDoc} */
    @Override
    public Class<? extends Facet> getBindAsClass() {
        return CellChangeIndicator.class;
    }

    /**
     * A negative index means the cell shows no row, so its remembered item is dropped rather than
     * left to go stale.
     */
    void onCellUpdate(IndexedCell<?> cell) {
        // Each cell once, positioned at its latest update.
        updatedCells.remove(cell);
        updatedCells.add(cell);
        if (cell.getIndex() < 0) {
            cellItemMap.remove(cell);
        } else {
            cellItemMap.put(cell, cell.getItem());
        }
    }

    /**
     * Cells whose row cannot be resolved are skipped; if two cells map to the same row and column,
     * whichever the hash set yields last wins.
     */
    private void populateInitialRowItemMap(AbstractTableMonitor linkedSource, Map<DXKey,Map<TableColumnBase<?,Object>,Object>> initialItemMap) {
        for (IndexedCell<?> cell: cellItemMap.keySet()) {
            DXRow row = linkedSource.getRow(cell);
            if (row != null) {
                DXKey rowKey = row.getKey();
                TableColumnBase<?,Object> column = (TableColumnBase<?,Object>)linkedSource.getColumn(cell);
                Map<TableColumnBase<?,Object>,Object> rowMap = initialItemMap.get(rowKey);
                if (rowMap == null) {
                    rowMap = new HashMap<TableColumnBase<?,Object>,Object>();
                    initialItemMap.put(rowKey, rowMap);
                }
                rowMap.put(column, cellItemMap.get(cell));
            }
        }
    }

    /**
     * Groups updated cells of changed rows by row key and column, with later entries in
     * updatedCells overwriting earlier ones for the same pair. A missing snapshot entry, as for a
     * newly added row, counts as null, so any non-null value flashes. Example: snapshot 5 and cell
     * now 7 start an effect; snapshot 5 and cell still 5 do not.
     */
    private void processUpdatedCells(AbstractTableMonitor monitor, Map<DXKey,Map<TableColumnBase<?,Object>,Object>> initialItemMap) {
        Map<DXKey,Map<TableColumnBase<?,Object>,IndexedCell<?>>> updateMap = new HashMap<DXKey,Map<TableColumnBase<?,Object>,IndexedCell<?>>>();
        for (IndexedCell<?> cell: updatedCells) {
            DXRow row = monitor.getRow(cell);
            if (row != null) {
                DXKey rowKey = row.getKey();
                if (changedRowKeys.contains(rowKey)) {
                    Map<TableColumnBase<?,Object>,IndexedCell<?>> rowMap = updateMap.get(rowKey);
                    if (rowMap == null) {
                        rowMap = new HashMap<TableColumnBase<?,Object>,IndexedCell<?>>();
                        updateMap.put(rowKey, rowMap);
                    }
                    rowMap.put((TableColumnBase<?,Object>)monitor.getColumn(cell), cell);
                }
            }
        }
        for (DXKey rowKey: updateMap.keySet()) {
            Map<TableColumnBase<?,Object>,IndexedCell<?>> rowMap = updateMap.get(rowKey);
            for (TableColumnBase<?,Object> column: rowMap.keySet()) {
                IndexedCell<?> cell = rowMap.get(column);
                Object initialValue = null;
                Map<TableColumnBase<?,Object>,Object> initialRowMap = initialItemMap.get(rowKey);
                if (initialRowMap != null) {
                    initialValue = initialRowMap.get(column);
                }
                if (!Objects.equals(initialValue, cell.getItem())) {
                    // Stops any effect still running on the cell, so the new flash starts from
                    // full opacity with a fresh blur.
                    ChangeEffect effect = changeEffectMap.remove(cell);
                    if (effect != null) {
                        effect.cancel(cell);
                    }
                    effect = new ChangeEffect(cell);
                    changeEffectMap.put(cell, effect);
                }
            }
        }
        updatedCells.clear();
    }

    /**
     * Dims the cell from opacity 1.0 to 0.9 and back over two auto-reversed 0.25 second cycles,
     * 0.5 seconds in all, while a motion blur of radius 10 at angle 0 is applied; when it
     * finishes, the blur and the map entry are removed.
     */
    private class ChangeEffect {
        private final FadeTransition fadeTransition;

        private ChangeEffect(final IndexedCell<?> cell) {
            fadeTransition = new FadeTransition(Duration.seconds(0.25), cell);
            fadeTransition.setFromValue(1.0);
            fadeTransition.setToValue(0.9);
            fadeTransition.setCycleCount(2);
            fadeTransition.setAutoReverse(true);
            fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    cancel(cell);
                }
            });
            cell.setEffect(new MotionBlur(0.0, 10.0));
            fadeTransition.play();
        }

        /**
         * Also called from processUpdatedCells after the map entry was already removed, where the
         * removal here changes nothing.
         */
        private void cancel(IndexedCell<?> cell) {
            if (fadeTransition.getStatus() == Animation.Status.RUNNING) {
                fadeTransition.stop();
            }
            cell.setEffect(null);
            changeEffectMap.remove(cell);
        }
    }
}

package oracle.dbtools.raptor.metrics.panel;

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
import javafx.beans.value.ObservableListValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.effect.MotionBlur;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Briefly blurs and fades the table cells whose values changed between one batch of row updates
 * and the next layout.
 */
public class CellChangeIndicator extends AbstractChangeIndicatorObject {
    // All the row keys that had some change.
    private final Set<DXKey> changedRowKeys = new HashSet<>();
    
    // All cells that were updated (we store the actual instances so that we can read the item later).
    private final List<IndexedCell<?>> updatedCells = new ArrayList<>();
    
    // We actually record the cell's item when the cell is updated because the DXRow being displayed by the cell might actually
    // be changing as the cell updates. Furthermore, since the DXRow columns are actually being observed through a facet
    // we can't be guaranteed that the row's properties have been updated before we compare the cells.
    private final Map<IndexedCell<?>, Object> cellItemMap = new HashMap<>();
    
    // Active cell change effects.
    private final Map<IndexedCell<?>, ChangeEffect> changeEffectMap = new HashMap<>();
    
    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        
        Control container = context.getContainer(Control.class);
        if (container != null) {
            // Find the table monitor we are supposed to use in order to find out which rows & columns have changed.
            AbstractTableMonitor tableMonitor = context.getFacet(AbstractTableMonitor.class, container.getProperties());
            // The table monitor facet is assumed to be present on the control; there is no null
            // check.
            ObservableListValue<DXRow> rowsObservable = tableMonitor.getItem().getObservable();
            // Holds cell items as they were before the first change in a batch, keyed by row key
            // and then column; it is cleared after each batch.
            Map<DXKey, Map<TableColumnBase<?,Object>, Object>> rowItemMap = new HashMap<>();
            
            // Monitor rows changes.
            rowsObservable.addListener((ListChangeListener.Change<? extends DXRow> change) -> {
                // If first change then make a copy of all existing cell items. Do this here so that the non-dirty data can actually get populated before data updates occur.
                boolean first = changedRowKeys.isEmpty();
                // A batch starts when no changed keys are pending, so the old items are captured
                // only once per batch.
                if (first) {
                    populateInitialRowItemMap(tableMonitor, rowItemMap);
                }

                // Track which rows (not which columns) were updated.
                while(change.next()) {
                    // Updated rows are taken from the backing list range, because an update change
                    // has no sublist of its own.
                    if (change.wasUpdated()) {
                        for (DXRow row : change.getList().subList(change.getFrom(), change.getTo())) {
                            changedRowKeys.add(row.getKey());
                        }
                    } else if (change.wasAdded()) {
                        for (DXRow row : change.getAddedSubList()) {
                            DXKey key = row.getKey();

                            // If an existing row is actually added (not swapped in but actually added for the first time because things were previously empty) then we treat that as the
                            // row being changed.
                            // TODO: While this generates the effect and is technically correct it is probably best to not generate the effect. A refactoring to change all changed rows
                            // to a map where the value is a boolean to indicate "added" may not be terrible (or the changedRowKeys could capture the row instance and then highlight all new
                            // columns). But for now do something even if it's not all that desired at least it still does something here.
                            changedRowKeys.add(key);
                        }
                    }
                }

                // If made changes and this is the first set then run at end of queue to ensure all new cells have been populated.
                if (first && !changedRowKeys.isEmpty()) {
                    // Deferred so that cells are refilled with the new rows before old and new
                    // items are compared.
                    Platform.runLater(()-> {
                        // Ensure all cells are now updated before we continue. The cell listeners should be called before this but we are kind of guessing there.
                        container.layout();
                        processUpdatedCells(tableMonitor, rowItemMap);

                        // Clearing the keys makes the next list change start a new batch.
                        changedRowKeys.clear();
                        rowItemMap.clear();
                    });
                }
            });
        }
    }
    
    /**
     * Called by cells as they update; negative indexes mean the cell is no longer showing a row,
     * so its recorded item is dropped.
     */
    void onCellUpdate(IndexedCell<?> cell) {
        // Track updates (each cell once, positioned at its latest update).
        updatedCells.remove(cell);
        updatedCells.add(cell);
        
        // Copy updates (wait till later though).
        if (cell.getIndex() < 0) {
            cellItemMap.remove(cell);
        } else {
            cellItemMap.put(cell, cell.getItem());
        }
    }
    
    /**
     * Snapshots recorded cell items by row key and column, so values can be compared after cells
     * are reassigned to other rows.
     */
    private void populateInitialRowItemMap(AbstractTableMonitor tableMonitor, Map<DXKey, Map<TableColumnBase<?,Object>, Object>> rowItemMap) {
        for (IndexedCell<?> cell : cellItemMap.keySet()) {
            DXRow row = tableMonitor.getRow(cell);
            
            // For all recorded cell items record into row item map (this map only records initial items).
            if (row != null) {
                DXKey key = row.getKey();
                TableColumnBase<?,Object> column = tableMonitor.getColumn(cell);

                Map<TableColumnBase<?,Object>, Object> itemMap = rowItemMap.get(key);
                if (itemMap == null) {
                    itemMap = new HashMap<>();
                    rowItemMap.put(key, itemMap);
                }

                itemMap.put(column, cellItemMap.get(cell));
            }
        }
    }
    
    private void processUpdatedCells(AbstractTableMonitor tableMonitor, Map<DXKey, Map<TableColumnBase<?,Object>, Object>> rowItemMap) {
        // Gather all updated cells that correspond to the changed rows.
        Map<DXKey, Map<TableColumnBase<?,Object>, IndexedCell<?>>> rowCellMap = new HashMap<>();

        for (IndexedCell<?> cell : updatedCells) {
            DXRow row = tableMonitor.getRow(cell);
            
            if (row != null) {
                DXKey key = row.getKey();

                // Track if the key had some type of change.
                if (changedRowKeys.contains(key)) {
                    Map<TableColumnBase<?,Object>, IndexedCell<?>> changeMap = rowCellMap.get(key);

                    if (changeMap == null) {
                        changeMap = new HashMap<>();
                        rowCellMap.put(key, changeMap);
                    }

                    // If a cell for the same row and column was updated more than once, only the
                    // last one is kept.
                    changeMap.put(tableMonitor.getColumn(cell), cell);
                }
            }
        }

        // Now compare the dirty cells on each row to see which actually changed and apply the effect.
        for (DXKey key : rowCellMap.keySet()) {
            Map<TableColumnBase<?,Object>, IndexedCell<?>> changeMap = rowCellMap.get(key);

            for (TableColumnBase<?,Object> column : changeMap.keySet()) {
                IndexedCell<?> cell = changeMap.get(column);
                Object oldItem = null;
                
                // The old item could be null if this was a new row and not a swapped in row.
                Map<TableColumnBase<?,Object>, Object> itemMap = rowItemMap.get(key);
                if (itemMap != null) {
                    oldItem = itemMap.get(column);
                }
                
                Object newItem = cell.getItem();
                
                // If items are different.
                if (!Objects.equals(oldItem, newItem)) {
                    // Remove existing effect.
                    ChangeEffect effect = changeEffectMap.remove(cell);

                    if (effect != null) {
                        // Already has an effect so just cancel the current effect (so that we don't blink the cell weirdly with multiple players at once).
                        effect.cancel(cell);
                    }
                    
                    effect = new ChangeEffect(cell);
                    changeEffectMap.put(cell, effect);
                }
            }
        }
        
        updatedCells.clear();
    }
    
    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return CellChangeIndicator.class;
    }
    
    /**
     * Fades the cell from 1.0 to 0.9 and back over two 0.25-second cycles, with a vertical motion
     * blur that is removed when the fade finishes.
     */
    private class ChangeEffect {
        private final FadeTransition fadeTransition;
        
        private ChangeEffect(IndexedCell<?> cell) {
            fadeTransition = new FadeTransition(Duration.seconds(0.25), cell);
            fadeTransition.setFromValue(1.0);
            fadeTransition.setToValue(0.9);
            fadeTransition.setCycleCount(2);
            fadeTransition.setAutoReverse(true);
            fadeTransition.setOnFinished((x) -> cancel(cell));
            
            // TODO: Right now if nested bindings cause the node's under the cell to generate the same effect there would be no visible change. Since there 
            // isn't a good way to combine multiple effects or manually set some effects on top of other effects we'll leave this for now. This may or may not 
            // turn into an issue as it is. Not sure it's worth the effort of overriding different effects to keep them separate. The node is probably translating 
            // the motion blur into separate scales and translates so that it can eventually reverse the effect, if there was another motion blur applied then 
            // scales and translates would get applied twice and we'd get a huge blur at the end of all the transitions.
            cell.setEffect(new MotionBlur(0.0, 10.0));
            fadeTransition.play();
        }
        
        private void cancel(IndexedCell<?> cell) {
            // TODO: Consider fading out the motion blur. Right now this isn't an issue so maybe that is overkill. Maybe...
            
            if (fadeTransition.getStatus() == Animation.Status.RUNNING) {
                fadeTransition.stop();
            }
            
            cell.setEffect(null);
            // Removing the entry here stops a finished effect from being cancelled again later.
            changeEffectMap.remove(cell);
        }
    }
}

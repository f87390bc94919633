/*
 * Applies the table monitor to a JavaFX TableView of DXRow rows. When the linked table opens,
 * Listener.onOpen applies the cell-selection flag and initialises each column's TableCellFactory.
 * It also installs a mouse context-menu handler and a Ctrl+Alt+F10 key-release handler, both of
 * which show the menu for the first selected cell. bindTableView gives each column a value factory
 * that reads from the row. It also keeps the selection across item updates: it records the
 * selected cell and row key when updating starts and restores by key when updating ends.
 * tableView, selectedTablePosition and selectedKey are the state shared by these steps.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public abstract class AbstractTableViewMonitor
		extends AbstractTableMonitor<TableColumn<DXRow, Object>, TableCell<DXRow, Object>, TableFeatureSet> {

	/**
	 * Set in onOpen; showSelectedCellContextMenu reads it, so it needs onOpen to have run first.
	 */
	private TableView<DXRow> tableView;
	/**
	 * This position and the key below form a snapshot taken when an update starts. Both are
	 * cleared once the selection is restored.
	 */
	private TablePosition<DXRow, ?> selectedTablePosition;
	private DXKey selectedKey = null;

	private final ObservableList<TableFeatureSetSelector<TableFeatureSet>> featureSetSelectors = FXCollections
			.observableArrayList();

	@Override
	public ObservableList<TableFeatureSetSelector<TableFeatureSet>> getFeatureSetSelectors() {
		return featureSetSelectors;
	}

	@Override
	public TableView<DXRow> getTableView() {
		return tableView;
	}

	@Override
	public Class<?> getBindToClass() {
		return TableView.class;
	}

	@Override
	protected DXRow getRow(TableCell<DXRow, Object> cell) {
		DXRow row = null;
		int index = cell.getIndex();
		Object object = cell.getItem();
		if (index >= 0 && object != null) {
			TableRow<DXRow> tableRow = cell.getTableRow();
			if (tableRow != null) {
				row = tableRow.getItem();
			}
		}
		return row;
	}

	@Override
	protected TableColumn<DXRow, Object> getColumn(TableCell<DXRow, Object> cell) {
		return cell.getTableColumn();
	}

	/**
	 * Returns null when the column's cell factory is not a TableCellFactory.
	 */
	@Override
	protected TableCellFactory<TableCell<DXRow, Object>> getCellFactory(TableColumn<DXRow, Object> column) {
		TableCellFactory<TableCell<DXRow, Object>> cellFactory = null;
		Callback<TableColumn<DXRow, Object>, TableCell<DXRow, Object>> callback = column.getCellFactory();
		if (callback instanceof TableCellFactory) {
			cellFactory = (TableCellFactory<TableCell<DXRow, Object>>) callback;
		}
		return cellFactory;
	}

	/**
	 * Adds a listener on getItem()'s updating property, so the item must be set before this call.
	 */
	protected void bindTableView(Context context, TableView<DXRow> tableView) {
		if (tableView != null) {

			for (TableColumn<DXRow, ?> column : tableView.getColumns()) {
				bindTableColumn(column);
			}

			// Remember the selection while the item updates and restore it by row key afterwards
			getItem().updatingProperty().addListener((ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) -> {
				// Update starting: record the first selected cell and the key of the selected row.
				if (newValue) {
					DXRow selectedItem = tableView.getSelectionModel().getSelectedItem();
					selectedKey = selectedItem != null ? selectedItem.getKey() : null;
					List<TablePosition> selectedCells = tableView.getSelectionModel().getSelectedCells();
					selectedTablePosition = selectedCells.isEmpty() ? null : selectedCells.get(0);
				} else if (selectedTablePosition != null) {
					if (selectedKey != null) {
						List<DXRow> items = tableView.getItems();
						int selectedRow = selectedTablePosition.getRow();
						// The bounds check covers a list that has shrunk below the recorded row.
						DXRow row = selectedRow >= 0 && selectedRow < items.size() ? items.get(selectedRow) : null;
						if (row == null || !selectedKey.equals(row.getKey())) {
							boolean found = false;
							for (int i = 0; i < items.size(); i++) {
								if (selectedKey.equals(items.get(i).getKey())) {
									tableView.getSelectionModel().select(i, selectedTablePosition.getTableColumn());
									found = true;
									break;
								}
							}
							if (!found) {
								tableView.getSelectionModel().clearSelection();
							}
						} else {
							tableView.getSelectionModel().select(selectedTablePosition.getRow(),
									selectedTablePosition.getTableColumn());
						}
					} else {
						// No key was recorded, so the row cannot be found again and the selection
						// is cleared.
						tableView.getSelectionModel().clearSelection();
					}
					// Cleared so the next update starts from a fresh snapshot.
					selectedTablePosition = null;
					selectedKey = null;
				}
			});
		}
	}

	/**
	 * Only top-level columns reach here, from getColumns. The cell value is looked up in the DXRow
	 * by the factory's value column.
	 */
	private void bindTableColumn(TableColumn<DXRow, ?> column) {
		TableCellFactory<TableCell<DXRow, Object>> cellFactory = getCellFactory((TableColumn<DXRow, Object>) column);
		if (cellFactory instanceof AbstractCellFactory) {
			((TableColumn<DXRow, Object>) column)
					.setCellValueFactory(features -> features.getValue().get(cellFactory.getValueColumn()));
		}
	}

	/**
	 * Uses the first selected cell only; nothing happens when there is no selection.
	 */
	private void showSelectedCellContextMenu(ContextMenuEvent contextMenuEvent) {
		ObservableList<TablePosition> selectedCells = tableView.getSelectionModel().getSelectedCells();
		if (!selectedCells.isEmpty()) {
			TablePosition<DXRow, ?> tablePosition = selectedCells.get(0);
			TableColumn<DXRow, ?> tableColumn = tablePosition.getTableColumn();
			// With cell selection off, the column can be null, since a whole row is selected; then
			// the first visible column stands in. The menu is shown for the first selected cell only.
			if (tableColumn == null) {
				tableColumn = tableView.getVisibleLeafColumn(0);
			}
			if (tableColumn == null) {
				return;
			}
			TableCell<DXRow, Object> cell = getCellFactory((TableColumn<DXRow, Object>) tableColumn)
					.getCell(tablePosition.getRow());
			double x, y;
			// A mouse request supplies its screen position. The keyboard path passes null, so the
			// menu opens at the cell's bottom-left corner, converted to screen coordinates.
			if (contextMenuEvent != null) {
				x = contextMenuEvent.getScreenX();
				y = contextMenuEvent.getScreenY();
			} else {
				Point2D point = cell.localToScreen(0d, cell.getBoundsInLocal().getHeight());
				x = point.getX();
				y = point.getY();
			}
			// The cell's own menu takes precedence; showContextMenu falls back to the monitor's
			// menu when the cell has none.
			showContextMenu(cell.getContextMenu(), cell, x, y);
		}
	}

	/**
	 * Keyboard-triggered requests are skipped here; the key-release handler set in onOpen covers
	 * the keyboard path.
	 */
	private final EventHandler<ContextMenuEvent> contextMenuHandler = (ContextMenuEvent event) -> {
		if (!event.isKeyboardTrigger()) {
			showSelectedCellContextMenu(event);
		}
	};

	protected abstract class Listener implements InstanceListener {

		@Override
		public void onOpen(Context context) {
			tableView = context.getLinkedTarget(TableView.class, AbstractTableViewMonitor.this);
			if (tableView != null) {
				// The flag is copied once at open, not bound, so later changes to
				// cellSelectionEnabled do not reach the table until the next open.
				tableView.getSelectionModel().setCellSelectionEnabled(isCellSelectionEnabled());

				for (TableColumn<DXRow, ?> tableColumn : tableView.getColumns()) {
					TableCellFactory<TableCell<DXRow, Object>> cellFactory = getCellFactory(
							(TableColumn<DXRow, Object>) tableColumn);
					// Each top-level column is expected to carry a TableCellFactory, which is told
					// which monitor owns it.
					cellFactory.initCellFactory(AbstractTableViewMonitor.this);
				}

				// The one handler is removed first, so repeated opens of the table do not stack it.
				tableView.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
				tableView.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);

				// setOnKeyReleased replaces any earlier handler, so repeated opens leave exactly
				// one.
				tableView.setOnKeyReleased((KeyEvent keyEvent) -> {
					if (isShowContextMenuEvent(keyEvent)) {
						showSelectedCellContextMenu(null);
					}
				});

			}
		}

	}

}

/*
 * Base for monitors over a table-like control, generic in column type C, cell type L and
 * feature-set type F. It holds the BoundListDataObject item, selection and keyboard flags, and a
 * default context menu. It reports the item as its only data object. Subclasses supply the control
 * and map a cell to its row, column and cell factory. showContextMenu and isShowContextMenuEvent
 * give those subclasses a common way to open menus with the mouse or the keyboard.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundListDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * A child element written in FXML under this monitor becomes the item.
 */
@DefaultProperty("item")
public abstract class AbstractTableMonitor<C extends TableColumnBase<?, Object>, L extends IndexedCell<?>, F extends AbstractTableFeatureSet>
		implements Monitor {

	private final ObjectProperty<BoundListDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

	public BoundListDataObject getItem() {
		return itemProperty.get();
	}

	public void setItem(BoundListDataObject item) {
		itemProperty.set(item);
	}

	public ObjectProperty<BoundListDataObject> itemProperty() {
		return itemProperty;
	}

	/**
	 * Defaults to false, so row selection is used unless a subclass applies this flag to its
	 * control.
	 */
	private final BooleanProperty cellSelectionEnabledProperty = new SimpleBooleanProperty(this,
			"cellSelectionEnabled");

	public boolean isCellSelectionEnabled() {
		return cellSelectionEnabledProperty.get();
	}

	public void setCellSelectionEnabled(boolean cellSelectionEnabled) {
		cellSelectionEnabledProperty.set(cellSelectionEnabled);
	}

	public BooleanProperty cellSelectionEnabledProperty() {
		return cellSelectionEnabledProperty;
	}

	/**
	 * When true, isShowContextMenuEvent always returns false, which turns the keyboard shortcut
	 * off.
	 */
	private final BooleanProperty keyboardContextMenuDisabledProperty = new SimpleBooleanProperty(this,
			"keyboardContextMenuDisabled");

	public boolean isKeyboardContextMenuDisabled() {
		return keyboardContextMenuDisabledProperty.get();
	}

	public void setKeyboardContextMenuDisabled(boolean keyboardContextMenuDisabled) {
		keyboardContextMenuDisabledProperty.set(keyboardContextMenuDisabled);
	}

	public BooleanProperty keyboardContextMenuDisabledProperty() {
		return keyboardContextMenuDisabledProperty;
	}

	public abstract ObservableList<TableFeatureSetSelector<F>> getFeatureSetSelectors();

	private final ObjectProperty<ContextMenu> contextMenuProperty = new SimpleObjectProperty<>(this, "contextMenu");

	public ContextMenu getContextMenu() {
		return contextMenuProperty.get();
	}

	public void setContextMenu(ContextMenu contextMenu) {
		contextMenuProperty.set(contextMenu);
	}

	public ObjectProperty<ContextMenu> contextMenuProperty() {
		return contextMenuProperty;
	}

	@Override
	public List<DataObject<?>> getDataObjects(Context context) {
		// The list is immutable and holds exactly one entry, which is null if no item was set.
		return Collections.<DataObject<?>> singletonList(itemProperty.get());
	}

	public abstract Control getTableView();

	protected abstract DXRow getRow(L cell);

	protected abstract C getColumn(L cell);

	protected abstract AbstractCellFactory<C, L> getCellFactory(C column);

	/**
	 * A null menu argument falls back to the monitor's own menu, and if both are null nothing is
	 * shown. The cell is stored as the menu's user data, so menu actions can find the cell they
	 * were opened on.
	 */
	protected void showContextMenu(ContextMenu contextMenu, L cell, double screenX, double screenY) {
		if (contextMenu == null) {
			contextMenu = getContextMenu();
		}
		if (contextMenu != null) {
			contextMenu.setUserData(cell);
			contextMenu.show(cell, screenX, screenY);
		}
	}

	/**
	 * Matches only F10 pressed with both Alt and Ctrl held, and only while the keyboard menu is
	 * not disabled.
	 */
	protected boolean isShowContextMenuEvent(KeyEvent keyEvent) {
		return !isKeyboardContextMenuDisabled() && keyEvent.getCode() == KeyCode.F10 && keyEvent.isAltDown()
				&& keyEvent.isControlDown();
	}

}

/*
 * Lays out the metrics console: a tree of elements on the left and, for the selected node, a
 * vertical split of an attribute table above a child-attribute table. A grey label is stacked over
 * everything and is hidden and shown by the root element's hooks as its children come and go.
 * Selecting a tree item rebuilds both tables from that element. Removing the selected object from
 * the model's map clears the selection, which swaps the empty placeholder back in. Each tree cell
 * has a context menu that opens a blocking edit dialog, whose OK button is enabled only while the
 * editor reports a change.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.util.Pair;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXService;

public class ConsolePane extends StackPane
{
	/**
	 * Index 0 holds the tree; index 1 holds either the detail view or the empty placeholder, and
	 * onSelectItem swaps between them.
	 */
	private final SplitPane splitPane = new SplitPane();
	private final Label notRunningLabel = new Label(MetricsResources.getString("METRICS_CONSOLE_NOTHING_RUNNING"));
	private final TreeView<Element<?>> tree;
	private final SplitPane detailView;
	/**
	 * Each row pairs a label binding with a live value; the first column shows the pair's key and
	 * the second its value.
	 */
	private final TableView<Pair<ObservableStringValue,ObservableStringValue>> attributeView;
	private final TableView<AttributeRow> childAttributeView;
	private final Pane emptyDetailView;
	/**
	 * The last item passed to onSelectItem; onRemoveObjectFromTree uses it to tell whether the
	 * removed object is the one on display.
	 */
	private TreeItem<Element<?>> selectedItem;

	public ConsolePane(ConsoleModel model)
	{
		notRunningLabel.setStyle("-fx-background-color:GAINSBORO");
		notRunningLabel.setAlignment(Pos.CENTER);
		notRunningLabel.setMaxWidth(Double.MAX_VALUE);
		notRunningLabel.setMaxHeight(Double.MAX_VALUE);
		// Later StackPane children are drawn on top, so this order makes the label cover the split
		// pane while it is visible.
		getChildren().setAll(splitPane, notRunningLabel);
		
		tree = new TreeView<Element<?>>();
		setTreeCellFactory();
		setSelectedItemListener();
		// beforeAddChildItem runs before the child is attached, so an empty child list there means
		// the first child is arriving. afterRemoveChildItem runs after detaching, so an empty list
		// means the last child is gone.
		new ModelElement(model)
		{
			@Override
			void beforeAddChildItem()
			{
				if (getTreeItem().getChildren().isEmpty())
					notRunningLabel.setVisible(false);
			}

			@Override
			void afterRemoveChildItem()
			{
				if (getTreeItem().getChildren().isEmpty())
					notRunningLabel.setVisible(true);
			}
			
		}.setAsRoot(tree);
		
		emptyDetailView = new Pane();
		detailView = new SplitPane();
		detailView.setOrientation(Orientation.VERTICAL);
		// The divider sits at 30% of the height: the element's own attributes on top and one row
		// per child below.
		detailView.setDividerPositions(0.3);
		attributeView = new TableView<>();
		childAttributeView = new TableView<>();
		detailView.getItems().setAll(attributeView, childAttributeView);
		
		// The placeholder stays at index 1 until something is selected.
		splitPane.setDividerPositions(0.1);
		splitPane.getItems().setAll(tree, emptyDetailView);
		
		// Only removals matter; clearing the selection fires the selection listener with null,
		// which restores the empty placeholder.
		model.getObjectMap().addListener((MapChangeListener.Change<? extends URI, ? extends ViewObject<?>> change) ->
		{
			if (change.wasRemoved())
				onRemoveObjectFromTree(change.getValueRemoved());
		});
		
		// An event filter sees the click before child controls can consume it; middle button plus
		// Alt triggers diagnostics, with the Ctrl state passed as the flag.
		addEventFilter(MouseEvent.MOUSE_CLICKED, event ->
		{
			if (event.getButton() == MouseButton.MIDDLE && event.isAltDown())
				DXService.diagnostics(event.isControlDown());
		});
	}
	

	private void setTreeCellFactory()
	{
		// Each cell owns one context menu with an Edit item; the action reads the cell's tree item
		// at click time, so a reused cell edits whatever element it currently shows.
		tree.setCellFactory(cellView -> new TreeCell<Element<?>>()
		{
			private final ContextMenu addMenu = new ContextMenu();
			
			{
				MenuItem menuItem = new MenuItem(MetricsResources.getString("METRICS_CONSOLE_MENU_EDIT"));
				addMenu.getItems().add(menuItem);
				menuItem.setOnAction(event -> onEditElement(getTreeItem().getValue()));
			}

			@Override
			public void updateItem(Element<?> item, boolean empty)
			{
				super.updateItem(item, empty);

				if (item == null || empty)
				{
					setText(null);
					setGraphic(null);
				}
				else
				{
					setText(item.toString());
					// The icon comes from the TreeItem, where Element.addToTree stored it, so no
					// image is loaded per cell update.
					setGraphic(getTreeItem().getGraphic());
				}

				// Cells are reused; the menu is removed again when a cell becomes empty.
				setContextMenu(item == null || empty ? null : addMenu);
			}
		});
	}
	
	private void setSelectedItemListener()
	{
		tree.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
		{
			onSelectItem(newValue);
		});
	}
	
	/**
	 * A new dialog and editor are built on each call; OK starts disabled and then follows the
	 * editor's modified flag.
	 */
	private void onEditElement(Element<?> element)
	{
		Window window = getScene().getWindow();
		Dialog<ButtonType> dialog = new Dialog<>();
		dialog.initOwner(window);
		dialog.setTitle(MetricsResources.getString("METRICS_CONSOLE_EDIT_DIALOG_TITLE"));
		dialog.setHeaderText(element.toString());
		dialog.setGraphic(element.createIconImage());
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		Node okButton = dialog.getDialogPane().lookupButton(ButtonType.OK);
		okButton.setDisable(true);
		ElementEditor editor = new ElementEditor(element);
		editor.modifiedProperty().addListener((property, oldValue, newValue) -> okButton.setDisable(!newValue));
		dialog.getDialogPane().setContent(editor);
		// showAndWait blocks until the dialog closes; changes are applied, with the owner window
		// passed on, only when the result is OK.
		dialog.showAndWait().ifPresent(buttonType ->
		{
			if (buttonType == ButtonType.OK)
				editor.applyChanges(window);
		});
	}
	
	/**
	 * Both tables get fresh columns and items on every selection; a null item, as after a cleared
	 * selection, shows the empty placeholder instead.
	 */
	private void onSelectItem(TreeItem<Element<?>> treeItem)
	{
		if (treeItem != null)
		{
			Element<?> element = treeItem.getValue();
			populateAttributes(element);
			populateChildAttributes(element);
			splitPane.getItems().set(1, detailView);
		}
		else
			splitPane.getItems().set(1, emptyDetailView);
		selectedItem = treeItem;
	}
	
	private void onRemoveObjectFromTree(ViewObject<?> removedObject)
	{
		// Compares by path rather than by identity, since the map holds view objects while the
		// tree holds elements.
		if (selectedItem != null && removedObject.getPath().equals(selectedItem.getValue().getPath()))
			tree.getSelectionModel().clearSelection();
	}
	
	private void populateAttributes(Element<?> element)
	{
		List<MetaAttribute> metaAttributes = element.getMetaAttributes();
		
		List<TableColumn<Pair<ObservableStringValue,ObservableStringValue>,?>> columns = new ArrayList<>();
		
		columns.add(createAttributeTableColumn(MetricsResources.getString("METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE"), HPos.LEFT, 250,
				attributePair -> attributePair.getKey()));

		columns.add(createAttributeTableColumn(MetricsResources.getString("METRICS_CONSOLE_TABLE_HEADER_VALUE"), HPos.CENTER, 250,
				attributePair -> attributePair.getValue()));
		attributeView.getColumns().setAll(columns);

		// The i-th meta attribute pairs with the i-th value, so both lists must share order and
		// the value list must be at least as long as the meta list.
		AttributeRow attributeRow = element.getAttributeRow();

		ObservableList<Pair<ObservableStringValue,ObservableStringValue>> items = FXCollections.observableArrayList();

		for (int i = 0, size = metaAttributes.size(); i < size; i++)
		{
			MetaAttribute metaAttribute = metaAttributes.get(i);
			// The binding has no dependencies, so the label is computed when first read and never
			// refreshed afterwards.
			StringBinding labelValue = Bindings.createStringBinding(() ->
			{
				return metaAttribute.getLabel();
			});

			ObservableStringValue attributeValue = attributeRow.getValues().get(i);
			// Null values are skipped: with three meta attributes and values [a, null, c], the
			// table shows two rows, for the first and third labels.
			if (attributeValue != null)
				items.add(new Pair<>(labelValue, attributeValue));
		}

		attributeView.setItems(items);
	}
	
	private void populateChildAttributes(Element<?> element)
	{
		List<MetaAttribute> childMetaAttributes = element.getChildMetaAttributes();
		
		List<TableColumn<AttributeRow,?>> columns = new ArrayList<>();
		
		
		for (int i = 0, size = childMetaAttributes.size(); i < size; i++)
		{
			MetaAttribute metaAttribute = childMetaAttributes.get(i);
			// Column i reads value i of each row, so each child row needs at least as many values
			// as there are child meta attributes; the first column is 250 wide and the rest 135.
			columns.add(createChildAttributeTableColumn(i, metaAttribute.getLabel(), metaAttribute.getAlignment(), i == 0 ? 250 : 135));
		}

		childAttributeView.getColumns().setAll(columns);
		// The element's own observable list is shown directly, so child rows added or removed
		// later appear without reselecting.
		childAttributeView.setItems(element.getChildAttributeRows());

	}
	
	private TableColumn<Pair<ObservableStringValue,ObservableStringValue>,String> createAttributeTableColumn(String label, HPos alignment, int width,
			Function<Pair<ObservableStringValue,ObservableStringValue>,ObservableStringValue> function)
	{
		TableColumn<Pair<ObservableStringValue,ObservableStringValue>,String> column = new TableColumn<>(label);
		column.setMinWidth(width);

		// Returning the observable itself, rather than its current string, lets the cell update
		// when the value changes.
		column.setCellValueFactory(features -> function.apply(features.getValue()));
		setTableColumnAlignment(column, alignment);
		
		return column;
	}
	
	private TableColumn<AttributeRow,String> createChildAttributeTableColumn(int index, String label, HPos alignment, int width)
	{
		TableColumn<AttributeRow,String> column = new TableColumn<>(label);
		column.setMinWidth(width);
		
		column.setCellValueFactory(features -> features.getValue().getValues().get(index));
		
		setTableColumnAlignment(column, alignment);
		
		return column;
	}
	
	/**
	 * Every option centres vertically and only the horizontal position varies.
	 */
	private void setTableColumnAlignment(TableColumn<?,?> column, HPos alignment)
	{
		switch (alignment)
		{
			case LEFT:
				column.setStyle("-fx-alignment: CENTER-LEFT;");
				break;
			case CENTER:
				column.setStyle("-fx-alignment: CENTER;");
				break;
			case RIGHT:
				column.setStyle("-fx-alignment: CENTER-RIGHT;");
				break;
		}
	}
}

/*
 * Base for nodes in the console tree. Each element owns a TreeItem holding itself and, when given
 * an observable set of child view objects, listens to it to add or remove child tree items and
 * child attribute rows together. Subclasses supply the data through overridable hooks, most of
 * which throw UnsupportedOperationException here. maintainChildTreeItems and
 * maintainChildAttributeRows let a subclass turn off either half. Child tree items are matched for
 * removal by label, and child rows by the child's path.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.List;

import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

abstract class Element<C extends ViewObject<?>>
{
	/**
	 * Created empty; its value and icon are set only when addToTree attaches it to a parent.
	 */
	private final TreeItem<Element<?>> treeItem;
	private final String label;
	private final ObservableList<AttributeRow> childAttributeRows = FXCollections.observableArrayList();

	Element(ObservableSet<C> viewSet)
	{
		this(null, viewSet);
	}

	Element(String label, ObservableSet<C> viewSet)
	{
		this.label = label;
		treeItem = new TreeItem<>();
		// A null set leaves the element with no child tracking at all.
		monitorChildViewSet(viewSet);
	}
	
	@Override
	public String toString()
	{
		// Null for elements built without a label.
		return label;
	}
	
	URI getId()
	{
		throw new UnsupportedOperationException();
	}
	
	String getPath()
	{
		throw new UnsupportedOperationException();
	}

	ImageView createIconImage()
	{
		ImageView image = null;
		String iconPath = getIconPath();
		if (iconPath != null)
			image = new ImageView(new Image(getClass().getClassLoader().getResource(iconPath).toExternalForm()));
		return image;
	}

	List<MetaAttribute> getMetaAttributes()
	{
		throw new UnsupportedOperationException();

	}

	AttributeRow getAttributeRow()
	{
		// A new row keyed by the label is built on every call, taking its values fresh from
		// createAttributeValues.
		return new AttributeRow(label, createAttributeValues());
	}

	List<MetaAttribute> getChildMetaAttributes()
	{
		throw new UnsupportedOperationException();
	}

	ObservableList<AttributeRow> getChildAttributeRows()
	{
		return childAttributeRows;
	}

	List<? extends ViewProperty<?>> getProperties()
	{
		throw new UnsupportedOperationException();
	}
	
	List<? extends ViewProperty<?>> getDefaultProperties()
	{
		throw new UnsupportedOperationException();
	}

	boolean maintainChildTreeItems()
	{
		return true;
	}

	boolean maintainChildAttributeRows()
	{
		return true;
	}
	

	List<ObservableStringValue> createAttributeValues()
	{
		throw new UnsupportedOperationException();
	}
	
	List<ObservableStringValue> createChildAttributeValues(C object)
	{
		throw new UnsupportedOperationException();
	}
	
	Element<?> createChildElement(C childView)
	{
		throw new UnsupportedOperationException();
	}
	
	String getIconPath()
	{
		throw new UnsupportedOperationException();
	}
	
	TreeItem<Element<?>> getTreeItem()
	{
		return treeItem;
	}
	
	void beforeAddChildItem()
	{
	}
	
	void afterRemoveChildItem()
	{
	}
	
	<T> void addUseDefaultPropertyCall(Operations operations, ViewProperty<T> property)
	{
		throw new UnsupportedOperationException();
	}
	
	<T> void addSetPropertyCall(Operations operations, ViewProperty<T> property, T value)
	{
		throw new UnsupportedOperationException();
	}

	<T> void addUseDefaultTypePropertyCall(Operations operations, ViewProperty<T> property)
	{
		throw new UnsupportedOperationException();
	}
	
	<T> void addSetTypePropertyCall(Operations operations, ViewProperty<T> property, T value)
	{
		throw new UnsupportedOperationException();
	}
	
	private void addToTree(TreeItem<Element<?>> parentTreeItem)
	{
		// Elements without a label get no icon, so getIconPath is not called for them here.
		if (label != null)
			treeItem.setGraphic(createIconImage());
		treeItem.setValue(this);
		// The value is set before the item joins the parent, so cells rendering the new item
		// already see this element.
		parentTreeItem.getChildren().add(treeItem);
	}
	
	private void monitorChildViewSet(ObservableSet<C> viewSet)
	{
		if (viewSet != null)
		{
			viewSet.addListener((SetChangeListener.Change<? extends C> change) ->
			{
				// Tree items are handled before attribute rows, each only if the matching maintain
				// flag allows it.
				if (change.wasAdded())
				{
					if (maintainChildTreeItems())
						addChildObject(change.getElementAdded());
					if (maintainChildAttributeRows())
						addChildAttributeRow(change.getElementAdded());
				}
				else if (change.wasRemoved())
				{
					if (maintainChildTreeItems())
						removeChildObject(change.getElementRemoved());
					if (maintainChildAttributeRows())
						removeChildAttributeRow(change.getElementRemoved());
				}
			});
		}
	}
	
	private void addChildObject(C childView)
	{
		Element<?> childElement = createChildElement(childView);
		// The hook runs before attaching, so it still sees the old child count.
		beforeAddChildItem();
		childElement.addToTree(treeItem);
	}
	
	private void removeChildObject(C childView)
	{
		TreeItem<Element<?>> childItem = null;
		for (TreeItem<Element<?>> otherChildItem : treeItem.getChildren())
		{
			Element<?> element = otherChildItem.getValue();
			// An element is matched when its label equals the view object's toString; only the
			// first match is removed, and with no match neither the tree nor the after-remove hook
			// is touched.
			if (element.toString().equals(childView.toString()))
			{
				childItem = otherChildItem;
				break;
			}
		}
		if (childItem != null)
		{
			treeItem.getChildren().remove(childItem);
			afterRemoveChildItem();
		}
	}

	private void addChildAttributeRow(C childView)
	{
		List<ObservableStringValue> attributeValues = createChildAttributeValues(childView);
		childAttributeRows.add(new AttributeRow(childView.getPath(), attributeValues));
	}

	private void removeChildAttributeRow(C childView)
	{
		int removeIndex = -1;
		int index = 0;
		// The scan runs to the end, so with duplicate paths the last match is removed: for rows
		// keyed [a, b, a], removing a drops index 2.
		for (AttributeRow row : childAttributeRows)
		{
			if (row.getKey().equals(childView.getPath()))
				removeIndex = index;
			index++;
		}
		if (removeIndex >= 0)
			childAttributeRows.remove(removeIndex);
	}
}

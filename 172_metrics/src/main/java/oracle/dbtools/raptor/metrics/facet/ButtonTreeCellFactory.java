/*
 * Supplies tree-table cells that carry an action button, shown only for rows whose enabled column
 * is true. The four properties declared here live in a helper, whose selectCell override selects
 * the clicked cell in the tree table before the configured handler is called. Each created cell
 * owns one button. Each item update sets the text, adds or removes the button, and mirrors the
 * cell tooltip onto it.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link TreeTableColumn}</DD>
 * </DL>
 */
public class ButtonTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, Object>>
{
    protected class Listener extends AbstractCellFactory<TreeTableColumn<DXRow,Object>, TreeTableCell<DXRow,Object>>.Listener
    {
        protected Listener()
        {
            super();
        }
    }

    
    /**
     * Constructor
     */
    public ButtonTreeCellFactory()
    {
        init(new ButtonTreeCellFactory.Listener());
    }


    /**
     * The text and image path are read when each cell is built, so later changes reach only new
     * cells. The handler is read on each click and the enabled column on each update.
     */
    private final ButtonCellHelper<TableColumnBase<?, Object>, TreeTableCell<DXRow, Object>> helper = 
        new ButtonCellHelper<TableColumnBase<?, Object>, TreeTableCell<DXRow, Object>>()
        {
            @Override
            void selectCell(TreeTableCell<DXRow, Object> cell)
            {
                // Replaces the tree table's selection with just this cell, found by its tree-table
                // row index and column.
                cell.getTreeTableView().getSelectionModel().clearAndSelect(cell.getTreeTableRow().getIndex(), cell.getTableColumn());
            }
        };

    public String getEnabledColumn()
    {
        return helper.enabledColumnProperty().get();
    }

    public void setEnabledColumn(String value)
    {
        helper.enabledColumnProperty().set(value);
    }

    public StringProperty enabledColumnProperty()
    {
        return helper.enabledColumnProperty();
    }


    public String getText()
    {
        return helper.textProperty().get();
    }

    public void setText(String value)
    {
        helper.textProperty().set(value);
    }

    public StringProperty textProperty()
    {
        return helper.textProperty();
    }


    public String getImagePath()
    {
        return helper.imagePathProperty().get();
    }

    public void setImagePath(String value)
    {
        helper.imagePathProperty().set(value);
    }

    public StringProperty imagePathProperty()
    {
        return helper.imagePathProperty();
    }


    public EventHandler<ActionEvent> getOnAction()
    {
        return helper.onActionProperty().get();
    }

    public void setOnAction(EventHandler<ActionEvent> value)
    {
        helper.onActionProperty().set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
    {
        return helper.onActionProperty();
    }


    @Override
    protected TreeTableCell<DXRow, Object> createCell()
    {
        // Creates one button per cell and reuses it across item updates. Its icon is loaded
        // through the context's class loader when an image path is set.
        final Button button = helper.createButton(getContext().getClassLoader());
        return new TreeTableCell<DXRow, Object>()
        {
            @Override
            public void updateItem(Object item, boolean empty)
            {
                super.updateItem(item, empty);
                updateCellText(this, empty);
                // The button shows only when isEnabled finds a true value in the row's enabled
                // column; otherwise the graphic is cleared.
                setGraphic(helper.isEnabled(getRow(this)) ? button : null);
                updateCellTooltip(this, empty);
                // Must follow updateCellTooltip, because it reads the cell tooltip that call has
                // just set.
                helper.updateButtonTooltip(this, button);
            }
        };
    }

    /**
     * Methods returns {@code true} since value columns of this cell factory do hold text value.
     */
    @Override
    protected boolean useValueColumnAsDefaultTextColumn()
    {
        return true;
    }
}

/*
 * Supplies table cells that show an action button for rows whose enabled column holds true. The
 * four properties declared here live in a helper, whose selectCell override selects the clicked
 * cell in the table before the configured handler runs. createCell builds one button per cell.
 * Each item update refreshes the text, shows or removes the button, and copies the cell tooltip
 * onto it.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link javafx.scene.control.TableColumn}</DD>
 * </DL>
 */
public class ButtonCellFactory extends TableCellFactory<TableCell<DXRow, Object>>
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
    public ButtonCellFactory()
    {
        init(new ButtonCellFactory.Listener());
    }


    /**
     * The text and image path are read when each cell is created, so later changes affect only new
     * cells. onAction and enabledColumn are read at click time and update time.
     */
    private final ButtonCellHelper<TableColumnBase<?, Object>, TableCell<DXRow, Object>> helper = 
        new ButtonCellHelper<TableColumnBase<?, Object>, TableCell<DXRow, Object>>()
        {
            @Override
            void selectCell(TableCell<DXRow, Object> cell)
            {
                // Clears any earlier selection and selects only this cell, identified by its row
                // index and column.
                cell.getTableView().getSelectionModel().clearAndSelect(cell.getTableRow().getIndex(), cell.getTableColumn());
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
    protected TableCell<DXRow, Object> createCell()
    {
        // The image path is resolved through the context's class loader. The button is created
        // once and reused for every item the cell shows.
        final Button button = helper.createButton(getContext().getClassLoader());
        return new TableCell<DXRow, Object>()
        {
            @Override
            public void updateItem(Object item, boolean empty)
            {
                super.updateItem(item, empty);
                updateCellText(this, empty);
                // When there is no row, or the enabled value is not true, the graphic is removed
                // and no button shows.
                setGraphic(helper.isEnabled(getRow(this)) ? button : null);
                updateCellTooltip(this, empty);
                // Runs after updateCellTooltip so that it copies the tooltip just set on the cell.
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

/*
 * Builds cells for a table column and supplies each cell's text, tooltip and context menu from its
 * DXRow. onInit must run before call: it records the context, the containing control and its table
 * monitor, and decides whether values are swapped for feature-set labels. Each call creates a cell
 * through the subclass, fills the column-list cache once, attaches a tooltip when a tooltip format
 * exists, and defers monitor lookup and context-menu handling until the cell first enters a scene.
 * Subclasses supply the cell, the row lookup and whether the value column is the fallback text,
 * and the protected update methods refresh a cell's text and tooltip.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.dataobject.Formatter;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public abstract class AbstractCellFactory<C extends TableColumnBase<?, Object>, L extends IndexedCell<?>>
    extends AbstractNonfacetObject implements Callback<C, L>
{
    public String getValueColumn()
    {
        return valueColumnProperty.get();
    }

    public void setValueColumn(String value)
    {
        valueColumnProperty.set(value);
    }

    public StringProperty valueColumnProperty()
    {
        return valueColumnProperty;
    }

    public String getTextFormat()
    {
        return textFormatProperty.get();
    }

    public void setTextFormat(String value)
    {
        textFormatProperty.set(value);
    }

    public StringProperty textFormatProperty()
    {
        return textFormatProperty;
    }

    public String getTextColumn()
    {
        return textColumnProperty.get();
    }

    public void setTextColumn(String value)
    {
        textColumnProperty.set(value);
    }

    public StringProperty textColumnProperty()
    {
        return textColumnProperty;
    }

    public String getTooltipFormat()
    {
        return tooltipFormatProperty.get();
    }

    public void setTooltipFormat(String value)
    {
        tooltipFormatProperty.set(value);
    }

    public StringProperty tooltipFormatProperty()
    {
        return tooltipFormatProperty;
    }

    public String getTooltipColumn()
    {
        return tooltipColumnProperty.get();
    }

    public void setTooltipColumn(String value)
    {
        tooltipColumnProperty.set(value);
    }

    public StringProperty tooltipColumnProperty()
    {
        return tooltipColumnProperty;
    }

    public ContextMenu getContextMenu()
    {
        return contextMenuProperty.get();
    }

    public void setContextMenu(ContextMenu menu)
    {
        contextMenuProperty.set(menu);
    }

    public ObjectProperty<ContextMenu> contextMenuProperty()
    {
        return contextMenuProperty;
    }

    /**
     * Selectors local to this factory; onInit passes them together with the monitor's selectors to
     * the TableFeatureSetHelper.
     */
    public ObservableList<TableFeatureSetSelector<TableFeatureSet>> getFeatureSetSelectors()
    {
        return featureSetSelectors;
    }

    @Override
    public L call(C column)
    {
        final L cell = createCell();

        // The cache is built from the column properties on the first call and then kept, so later
        // changes to textColumn or the tooltip settings do not reach this factory.
        ensureCacheInitialized();
        // Must come after the cache step, because it only creates a tooltip when
        // cachedTooltipFormat has been set.
        ensureTooltipsInitialized(cell);

        // The cell's parent chain only exists once it is in a scene, so monitor lookup and the
        // menu handler wait for the first scene change; the listener removes itself, so this runs
        // once per cell.
        cell.sceneProperty().addListener(new ChangeListener<Scene>()
        {
            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue)
            {
                cell.sceneProperty().removeListener(this);

                ensureMonitorDependenciesInitialized(cell);

                cell.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event ->
                {
                    showContextMenu(cell, event.getScreenX(), event.getScreenY());
                    // Consumed so the request does not propagate to handlers on parent nodes.
                    event.consume();
                });
            }
        });

        // Looked up on the table's properties. A reused cell can get a new item or a new index
        // alone, so both changes notify the facet.
        CellChangeIndicator facet = context.getFacet(CellChangeIndicator.class, tableView.getProperties());

        if (facet != null)
        {
            cell.itemProperty().addListener((ChangeListener<Object>)(observable, oldValue, newValue) ->
            {
                facet.onCellUpdate(cell);
            });

            cell.indexProperty().addListener((observable, oldValue, newValue) ->
            {
                facet.onCellUpdate(cell);
            });
        }

        return cell;
    }

    /**
     * Reads the value column from the cell's row, formats it when textFormat is set, else uses
     * toString, then optionally swaps in a feature-set label. A missing row returns null; a
     * missing column gives a null value, which is still passed to Formatter.format when a format
     * exists.
     */
    public String getValueAsText(L cell)
    {
        String text = null;
        String format = getTextFormat();

        DXRow row = getRow(cell);

        if (row != null)
        {
            // A null property is treated as a null value rather than an error.
            ObjectProperty<?> property = row.get(getValueColumn(), Comparable.class);
            Object value = (property != null) ? property.get() : null;

            if (format != null)
            {
                text = Formatter.format(format, value);
            }
            else
            {
                if (value != null)
                {
                    text = value.toString();
                }
            }

            // The label is found from the row and value column, so the formatted text only
            // survives when no feature set matches.
            if (translateTextValues)
            {
                text = translateTextValue(row, text);
            }
        }

        return text;
    }

    /**
     * Collects one value per cached text column, in order, into an Object array for
     * Formatter.format with textFormat. With textColumn " name , status " the cache holds [name,
     * status], so values[0] is the name value and values[1] the status value. Returns null when
     * there is no row, no format or no text columns, which lets updateCellText fall back to the
     * value column.
     */
    public String getColumnText(L cell)
    {
        String text = null;
        String format = getTextFormat();

        DXRow row = getRow(cell);

        if ((row != null) && (format != null) && (cachedTextColumns != null))
        {
            Object[] values = new Object[cachedTextColumns.size()];

            for (int i = 0; i < cachedTextColumns.size(); i++)
            {
                ObjectProperty<?> property = row.get(cachedTextColumns.get(i), Comparable.class);
                Object value = (property != null) ? property.get() : null;

                if ((value != null) && (value instanceof String) && translateTextValues)
                {
                    // The label comes from the feature set matched on the row and the value
                    // column, not on this text column; this String value is only the fallback.
                    values[i] = translateTextValue(getRow(cell), value.toString());
                }
                else
                {
                    // As-is value
                    values[i] = value;
                }
            }

            text = Formatter.format(format, values);
        }

        return text;
    }

    /**
     * Same scheme as getColumnText, using the cached tooltip format and columns;
     * cachedTooltipColumns is always set whenever cachedTooltipFormat is. Unlike getColumnText it
     * reads the row and each column without null checks, so a caller needs a row that holds every
     * tooltip column. Before the first call has built the cache it returns null.
     */
    public String getTooltipText(L cell)
    {
        String text = null;

        if (cachedTooltipFormat != null)
        {
            Object[] values = new Object[cachedTooltipColumns.size()];

            for (int i = 0; i < cachedTooltipColumns.size(); i++)
            {
                String column = cachedTooltipColumns.get(i);
                Object value = getRow(cell).get(column, Comparable.class).get();

                if ((value != null) && (value instanceof String) && translateTextValues)
                {
                    values[i] = translateTextValue(getRow(cell), value.toString());
                }
                else
                {
                    // As-is value
                    values[i] = value;
                }
            }

            text = Formatter.format(cachedTooltipFormat, values);
        }

        return text;
    }

    /**
     * Must run before call, since later methods read the context, control and monitor set here.
     * The monitor on the control's properties must exist because its selectors are read at once;
     * ensureMonitorDependenciesInitialized may later replace it with one found on a cell ancestor.
     */
    @Override
    protected void onInit(Context context)
    {
        this.context = context;

        tableView = context.getContainer(Control.class);
        monitor = context.getFacet(AbstractTableMonitor.class, tableView.getProperties());

        featureSetHelper = new TableFeatureSetHelper<>(featureSetSelectors, monitor.getFeatureSetSelectors());
        // Translation is on only when the helper reports a candidate feature set with a non-null
        // label; otherwise no per-value label lookup happens.
        translateTextValues = featureSetHelper.containsCandidateFeatureSets(
            (AbstractTableFeatureSet tableFeatureSet) -> tableFeatureSet.getLabel() != null
        );
    }

    protected abstract L createCell();

    /**
     * When true, updateCellText falls back to getValueAsText whenever getColumnText yields null.
     */
    protected abstract boolean useValueColumnAsDefaultTextColumn();

    protected List<String> getSecondaryChangeColumns()
    {
        return Collections.emptyList();
    }

    /**
     * Empty cells get null text so recycled cells show nothing. Newlines become spaces to keep one
     * line, e.g. "a\nb" shows as "a b".
     */
    protected void updateCellText(L cell, boolean empty)
    {
        if (empty)
        {
            cell.setText(null);
        }
        else
        {
            String text = getColumnText(cell);

            if ((text == null) && useValueColumnAsDefaultTextColumn())
            {
               text = getValueAsText(cell);
            }

            cell.setText((text != null) ? text.replace('\n', ' ') : null);
        }
    }

    /**
     * With no tooltip format no tooltip is ever created, so nothing happens. An empty cell loses
     * its tooltip, and the next non-empty update creates a fresh one through
     * ensureTooltipsInitialized.
     */
    protected void updateCellTooltip(L cell, boolean empty)
    {
        ensureTooltipsInitialized(cell);

        Tooltip tooltip = cell.getTooltip();

        if (tooltip != null)
        {
            if (empty)
            {
                cell.setTooltip(null);
            }
            else
            {
                tooltip.setText(getTooltipText(cell));
            }
        }
    }

    protected abstract DXRow getRow(L cell);

    /**
     * The matching feature set must have both a selector value and a label; with none, the given
     * text is returned unchanged.
     */
    private String translateTextValue(DXRow row, String textValue)
    {
        AbstractTableFeatureSet tableFeatureSet2 = featureSetHelper.find(
            row,
            getValueColumn(),
            (AbstractTableFeatureSet tableFeatureSet) -> tableFeatureSet.getSelectorValue() != null && tableFeatureSet.getLabel() != null
        );

        return (tableFeatureSet2 != null) ? tableFeatureSet2.getLabel() : textValue;
    }

    /**
     * Menu precedence: a feature set matched on the row and value column that has its own menu,
     * then this factory's menu, then the monitor's. The cell is stored as the menu's user data,
     * where menu items can read which cell opened it.
     */
    private void showContextMenu(L cell, double x, double y)
    {
        ContextMenu menu;

        AbstractTableFeatureSet tableFeatureSet = featureSetHelper.find(
            getRow(cell),
            getValueColumn(),
            (AbstractTableFeatureSet candidate) -> candidate.getContextMenu() != null
        );

        if (tableFeatureSet != null)
        {
            menu = tableFeatureSet.getContextMenu();
        }
        else
        {
            menu = getContextMenu();

            if (menu == null)
            {
                menu = monitor.getContextMenu();
            }
        }

        if (menu != null)
        {
            menu.setUserData(cell);
            menu.show(cell, x, y);
        }
    }

    /**
     * Runs once per factory. Column lists are trimmed and split on commas with any surrounding
     * whitespace: " a , b " gives [a, b]. Tooltip columns come from tooltipColumn, else the text
     * columns, else just the value column, and are only computed when a tooltip format exists.
     */
    private void ensureCacheInitialized()
    {
        if (!cacheInitialized)
        {
            String columnSetSpec = getTextColumn();

            if (columnSetSpec != null)
            {
                cachedTextColumns = Arrays.asList(columnSetSpec.trim().split("\\s*,\\s*"));
            }

            cachedTooltipFormat = getTooltipFormat();

            if (cachedTooltipFormat != null)
            {
                columnSetSpec = getTooltipColumn();

                if (columnSetSpec != null)
                {
                    cachedTooltipColumns = Arrays.asList(columnSetSpec.trim().split("\\s*,\\s*"));
                }
                else if (cachedTextColumns != null)
                {
                    cachedTooltipColumns = cachedTextColumns;
                }
                else
                {
                    cachedTooltipColumns = Collections.singletonList(getValueColumn());
                }
            }

            cacheInitialized = true;
        }
    }

    /**
     * Walks up from the cell's parent to the first node whose properties carry an
     * AbstractTableMonitor facet and uses it in place of the one from onInit; if none is found the
     * original stays. The flag is per factory, so the first cell to enter a scene decides this for
     * all later cells.
     */
    private void ensureMonitorDependenciesInitialized(L cell)
    {
        if (!monitorDependenciesInitialized)
        {
            Parent node = cell.getParent();
            AbstractTableMonitor monitor = null;

            while ((node != null) && (monitor == null))
            {
                monitor = context.getFacet(AbstractTableMonitor.class, node.getProperties());
                node = node.getParent();
            }

            if (monitor != null)
            {
                this.monitor = monitor;
            }

            monitorDependenciesInitialized = true;
        }
    }

    /**
     * Creates a wrapping tooltip capped at 500 pixels wide only when a tooltip format is cached
     * and the cell has none, so repeated calls keep the existing tooltip.
     */
    private void ensureTooltipsInitialized(L cell)
    {
        if ((cachedTooltipFormat != null) && (cell.getTooltip() == null))
        {
            Tooltip tooltip = new Tooltip();

            tooltip.setWrapText(true);
            tooltip.setMaxWidth(500);

            cell.setTooltip(tooltip);
        }
    }

    private final StringProperty valueColumnProperty = new SimpleStringProperty(this, "valueColumn");
    private final StringProperty textColumnProperty = new SimpleStringProperty(this, "textColumn");
    /**
     * textFormat and tooltipFormat default to "%s", so formatting happens unless a format is
     * explicitly set to null.
     */
    private final StringProperty textFormatProperty = new SimpleStringProperty(this, "textFormat", "%s");
    private final StringProperty tooltipColumnProperty = new SimpleStringProperty(this, "tooltipColumn");
    private final StringProperty tooltipFormatProperty = new SimpleStringProperty(this, "tooltipFormat", "%s");

    /**
     * Factory-level menu, used when no feature set supplies one and ahead of the monitor's menu.
     */
    private final ObjectProperty<ContextMenu> contextMenuProperty = new SimpleObjectProperty<>(this, "contextMenu");

    private final ObservableList<TableFeatureSetSelector<TableFeatureSet>> featureSetSelectors =
        FXCollections.observableArrayList();

    private Context context;
    private Control tableView;
    private AbstractTableMonitor monitor;

    /**
     * Both flags belong to the factory, not to individual cells.
     */
    private boolean monitorDependenciesInitialized = false;
    private boolean cacheInitialized = false;

    private List<String> cachedTextColumns;
    private String cachedTooltipFormat;
    private List<String> cachedTooltipColumns;

    private TableFeatureSetHelper<AbstractTableFeatureSet> featureSetHelper;
    /**
     * Set once in onInit; when false, text and tooltip values are never swapped for labels.
     */
    private boolean translateTextValues;
}

/*
 * Builds table cells for a column and gives them text, tooltips and context menus drawn from the
 * row data. Each call to call creates a cell through the subclass and parses the comma-separated
 * text and tooltip column lists the first time. It then attaches a tooltip when a tooltip format
 * exists and reports every item or index change to a change indicator linked to the table.
 * initCellFactory sets the table, the feature-set helper and whether string values are replaced by
 * feature-set labels. The Listener supplies the context on load, before cells are created.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Formatter;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.TemplateObject;

/**
 * Base class for various types of factories which create formatted cells for
 * table-like controls.
 *
 */
public abstract class AbstractCellFactory<C extends TableColumnBase<?, Object>, L extends IndexedCell<?>>
    implements Callback<C, L>, TemplateObject {

  private final StringProperty valueColumnProperty =
      new SimpleStringProperty(this, "valueColumn");

  public String getValueColumn() {
    return valueColumnProperty.get();
  }

  public void setValueColumn(String _valueColumn) {
    valueColumnProperty.set(_valueColumn);
  }

  public StringProperty valueColumnProperty() {
    return valueColumnProperty;
  }

  private final StringProperty textColumnProperty =
      new SimpleStringProperty(this, "textColumn");

  /**
   * Defaults to %s; getValueAsText passes the single value column, and getColumnText passes the
   * text columns in list order as the format arguments.
   */
  private final StringProperty textFormatProperty =
      new SimpleStringProperty(this, "textFormat", "%s");

  public String getTextFormat() {
    return textFormatProperty.get();
  }

  public void setTextFormat(String _textFormat) {
    textFormatProperty.set(_textFormat);
  }

  public StringProperty textFormatProperty() {
    return textFormatProperty;
  }

  public String getTextColumn() {
    return textColumnProperty.get();
  }

  public void setTextColumn(String _textColumn) {
    textColumnProperty.set(_textColumn);
  }

  public StringProperty textColumnProperty() {
    return textColumnProperty;
  }

  /**
   * Non-null by default, so tooltips are created unless this is set to null before the first cell.
   */
  private final StringProperty tooltipFormatProperty =
      new SimpleStringProperty(this, "tooltipFormat", "%s");

  public String getTooltipFormat() {
    return tooltipFormatProperty.get();
  }

  public void setTooltipFormat(String _tooltipFormat) {
    tooltipFormatProperty.set(_tooltipFormat);
  }

  public StringProperty tooltipFormatProperty() {
    return tooltipFormatProperty;
  }

  private final StringProperty tooltipColumnProperty =
      new SimpleStringProperty(this, "tooltipColumn");

  public String getTooltipColumn() {
    return tooltipColumnProperty.get();
  }

  public void setTooltipColumn(String _tooltipColumn) {
    tooltipColumnProperty.set(_tooltipColumn);
  }

  public StringProperty tooltipColumnProperty() {
    return tooltipColumnProperty;
  }

  private final ObjectProperty<ContextMenu> contextMenuProperty =
      new SimpleObjectProperty<>(this, "contextMenu");

  public ContextMenu getContextMenu() {
    return contextMenuProperty.get();
  }

  public void setContextMenu(ContextMenu _contextMenu) {
    contextMenuProperty.set(_contextMenu);
  }

  public ObjectProperty<ContextMenu> contextMenuProperty() {
    return contextMenuProperty;
  }

  private final ObservableList<TableFeatureSetSelector<TableFeatureSet>> featureSetSelectors =
      FXCollections.observableArrayList();

  public ObservableList<TableFeatureSetSelector<TableFeatureSet>> getFeatureSetSelectors() {
    return featureSetSelectors;
  }

  private Control tableView;

  /**
   * The cache is filled once, so later changes to the column and format properties do not reach
   * cells built afterwards.
   */
  private boolean cacheInitialized = false;

  /**
   * Null when no text column is set, which makes getColumnText return null.
   */
  private List<String> cachedTextColumns;
  private String cachedTooltipFormat;
  /**
   * Set only when a tooltip format exists; the fallback order is the tooltip column, then the text
   * columns, then the value column, then an empty list.
   */
  private List<String> cachedTooltipColumns;

  private TableFeatureSetHelper<AbstractTableFeatureSet> featureSetHelper;

  /**
   * True when any candidate feature set has a label; String values are then shown as the label of
   * the matching feature set.
   */
  private boolean translateTextValues;

  @Override
  public L call(C _column) {

    L cell = createCell();

    // Must come before the tooltip setup, because ensureTooltipsInitialized checks
    // cachedTooltipFormat.
    ensureCacheInitialized();
    ensureTooltipsInitialized(cell);

    initCell(cell);

    // Uses the table set by initCellFactory and the context stored by the Listener on load.
    CellChangeIndicator cellChangeIndicator =
        context.getLinkedTarget(CellChangeIndicator.class, tableView);

    if (cellChangeIndicator != null) {

      // Index changes are reported as well as item changes, since a reused cell can move to
      // another row while holding an equal item.
      cell.itemProperty().addListener((_observable, _oldValue, _newValue) -> cellChangeIndicator.onCellUpdate(cell));
      cell.indexProperty().addListener((_observable, _oldValue, _newValue) -> cellChangeIndicator.onCellUpdate(cell));

    }

    return cell;
  }

  /**
   * Formats the value-column value of the cell's row, using toString when the format is null. A
   * null value gives null text unless translation supplies a label.
   */
  public String getValueAsText(L _cell) {

    String text = null;

    String textFormat = getTextFormat();

    DXRow dxRow = getRow(_cell);

    if (dxRow != null) {

      ObjectProperty<Object> objectProperty = dxRow.get(getValueColumn());
      Object value = objectProperty != null ? objectProperty.get() : null;

      if (value != null) {

        if (textFormat != null) {
          text = Formatter.format(textFormat, value);
        } else {
          text = value.toString();
        }

      }

      if (translateTextValues) {
        text = translateTextValue(dxRow, text);
      }

    }

    return text;
  }

  /**
   * Fills one argument for each cached text column, in order; a missing column or a null value
   * becomes a null argument. Returns null when there is no row, no format or no text columns,
   * which lets updateCellText fall back to getValueAsText.
   */
  public String getColumnText(L _cell) {

    String text = null;

    String textFormat = getTextFormat();

    DXRow dxRow = getRow(_cell);

    if (dxRow != null && textFormat != null && cachedTextColumns != null) {

      Object[] values = new Object[cachedTextColumns.size()];

      for (int i = 0; i < cachedTextColumns.size(); i++) {

        ObjectProperty<Object> objectProperty = dxRow.get(cachedTextColumns.get(i));
        Object value = (objectProperty != null) ? objectProperty.get() : null;

        // Only String values are translated, and the label is chosen by the row and the value
        // column, not by this column's own value.
        if (value != null && value instanceof String && translateTextValues) {
          values[i] = translateTextValue(getRow(_cell), value.toString());
        } else {
          values[i] = value;
        }

      }

      text = Formatter.format(textFormat, values);

    }

    return text;
  }

  /**
   * Works like getColumnText, but uses the cached tooltip columns and tooltip format.
   */
  public String getTooltipText(L _cell) {

    String text = null;

    if (cachedTooltipFormat != null) {

      Object[] parameters = new Object[cachedTooltipColumns.size()];

      for (int i = 0; i < cachedTooltipColumns.size(); i++) {
        String column = cachedTooltipColumns.get(i);
        Object value = getRow(_cell).get(column).get();

        if (value != null && value instanceof String && translateTextValues) {
          parameters[i] = translateTextValue(getRow(_cell), value.toString());
        } else {
          parameters[i] = value;
        }

      }

      text = Formatter.format(cachedTooltipFormat, parameters);

    }
    return text;
  }

  private Context context;

  protected Context getContext() {
    return context;
  }

  protected abstract L createCell();

  /**
   * Hook called once for each new cell, after its tooltip is set up and before the change
   * listeners are added.
   */
  protected void initCell(L _cell) {
    // default nothing to do in super
  }

  /**
   * When true, updateCellText shows the value-column text whenever getColumnText yields null.
   */
  protected abstract boolean useValueColumnAsDefaultTextColumn();

  protected List<String> getSecondaryChangeColumns() {
    return Collections.emptyList();
  }

  protected void updateCellText(L _cell, boolean _empty) {

    if (_empty) {

      _cell.setText(null);

    } else {

      String text = getColumnText(_cell);

      if (text == null && useValueColumnAsDefaultTextColumn()) {
        text = getValueAsText(_cell);
      }

      // Line breaks become spaces, so "a\nb" is shown as "a b" on one line.
      _cell.setText(text != null ? text.replace('\n', ' ') : null);

    }

  }

  protected void updateCellTooltip(L _cell, boolean _empty) {

    // An empty update removes the tooltip, so this creates a fresh one before the next non-empty
    // update sets its text.
    ensureTooltipsInitialized(_cell);

    Tooltip cellTooltip = _cell.getTooltip();

    if (cellTooltip != null) {

      if (_empty) {
        _cell.setTooltip(null);
      } else {

        cellTooltip.setText(getTooltipText(_cell));

      }

    }

  }

  protected abstract DXRow getRow(L _cell);

  protected abstract int getRowIndex(L _cell);

  protected abstract int getSelectedIndex(L _cell);

  protected abstract L getCell(int _rowIndex);

  void initCellFactory(AbstractTableMonitor<?, ?, ?> _tableMonitor) {
    tableView = _tableMonitor.getTableView();
    // The helper receives both this factory's selectors and the table monitor's selectors.
    featureSetHelper =
        new TableFeatureSetHelper(featureSetSelectors, _tableMonitor.getFeatureSetSelectors());
    // Computed once here, so translation is switched on or off for the life of the factory.
    translateTextValues =
        featureSetHelper.containsCandidateFeatureSets(abstractTableFeatureSet -> abstractTableFeatureSet.getLabel() != null);
  }

  ContextMenu getContextMenu(L _cell) {

    ContextMenu result;

    // A matching feature set's menu takes priority; otherwise the factory-wide menu is returned,
    // which may be null.
    AbstractTableFeatureSet featureSet =
        featureSetHelper.find(getRow(_cell), getValueColumn(),
            _featureSet -> _featureSet.getContextMenu() != null);

    result = featureSet != null ? featureSet.getContextMenu() : getContextMenu();

    return result;
  }

  /**
   * The label replaces the text only when a feature set matching the row and value column has both
   * a selector value and a label; otherwise the text is returned unchanged.
   */
  private String translateTextValue(DXRow _row, String _text) {

    AbstractTableFeatureSet featureSet =
        featureSetHelper.find(_row, getValueColumn(),
            _featureSet -> _featureSet.getSelectorValue() != null && _featureSet.getLabel() != null);

    return featureSet != null ? featureSet.getLabel() : _text;
  }

  private void ensureCacheInitialized() {

    if (!cacheInitialized) {

      String columnText = getTextColumn();
      if (columnText != null) {
        // Splitting on commas and the whitespace around them turns " a , b " into [a, b].
        cachedTextColumns = Arrays.asList(columnText.trim().split("\\s*,\\s*")); //$NON-NLS-1$
      }

      cachedTooltipFormat = getTooltipFormat();
      if (cachedTooltipFormat != null) {

        String tooltipColumn = getTooltipColumn();
        if (tooltipColumn != null) {
          cachedTooltipColumns = Arrays.asList(tooltipColumn.trim().split("\\s*,\\s*")); //$NON-NLS-1$
        } else if (cachedTextColumns != null) {
          cachedTooltipColumns = cachedTextColumns;
        } else if (getValueColumn() != null) {
          cachedTooltipColumns = Collections.singletonList(getValueColumn());
        } else {
          cachedTooltipColumns = Collections.emptyList();
        }

      }

      cacheInitialized = true;

    }

  }

  private void ensureTooltipsInitialized(L _cell) {

    if (cachedTooltipFormat != null) {

      Tooltip cellTooltip = _cell.getTooltip();

      if (cellTooltip == null) {
        cellTooltip = new Tooltip();
        cellTooltip.setWrapText(true);
        // A maximum width of 500 pixels with wrapping keeps long tooltip texts from producing a
        // very wide popup.
        cellTooltip.setMaxWidth(500d);
        _cell.setTooltip(cellTooltip);
      }

    }

  }

  /**
   * Stores the context on load, which call and getContext read later.
   */
  protected abstract class Listener implements InstanceListener {

    @Override
    public void onLoad(Context _context) {
      context = _context;
    }

  }

}

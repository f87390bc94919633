/*
 * Holds the state of the new-query dialog: title, query text, label column, styling colors, sizes
 * and marker style. It also holds helpers built during construction: the combo loader, the editor
 * document, the highlight and gutter plugins, and the help info. The maps table model passed in
 * must be a SpatialReorderableTableModel, because construction casts it to read its SRID. Marker
 * styles are int codes from 0 to 3. Localized names map to these codes through markerNames, and
 * the public marker-style setter takes a name rather than a code.
 */
package oracle.dbtools.spatial.dialogs.newquery.model;

import java.awt.Color;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.model.SpatialComboBoxLoader;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.help.HelpInfo;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class NewQueryModel {
    private BasicDocument basicDoc;
    private Connection mapConnection;
    private TableModel mapsTableModel;

    public final static Color DEFAULT_AREA_FILL_COLOR = Color.yellow;
    public final static Color DEFAULT_AREA_BORDER_COLOR = Color.gray;
    public final static Color DEFAULT_LINE_COLOR = Color.black;
    public final static Color DEFAULT_MARKER_COLOR = Color.black;
    public final static Color DEFAULT_MARKER_FILL_COLOR = Color.red;
    public final static int DEFAULT_LINE_WIDTH = 1;
    public final static int DEFAULT_MARKER_SIZE = 8;
    public final static int DEFAULT_MARKER_STYLE = 0;

  /**
   * The style codes also serve as indices into markerKeys, so code and list position must stay
   * equal.
   */
  public final static int      MARKER_STYLE_CIRCLE = 0;
  public final static int      MARKER_STYLE_STAR = 1;
  public final static int      MARKER_STYLE_RECT = 2;
  public final static int      MARKER_STYLE_ARROW = 3;
  private Color area_fill_color = DEFAULT_AREA_FILL_COLOR;
  private Color area_border_color = DEFAULT_AREA_BORDER_COLOR;
  private Color marker_border = DEFAULT_MARKER_COLOR;
  private Color marker_fill = DEFAULT_MARKER_FILL_COLOR;
  private Color line_color = DEFAULT_LINE_COLOR;
  /**
   * Label text starts with the default line color.
   */
  private Color labelColor = DEFAULT_LINE_COLOR;

  /**
   * The width, size and style are set by initModel, not by field initializers.
   */
  private int line_width;
  private int marker_size;
  private int markerStyle;
  private String queryTitle;
  private String queryText;
  private String labelColumn;
  private Map< String, Integer> markerNames;
  private String[] markerKeys;
  private SpatialComboBoxLoader comboLoader;
  private HelpInfo helpInfo;
  private LineHighlightPlugin m_sqlHighlite;
  private LineGutterPlugin    m_sqlGutter;
  /**
   * Replaced during construction by the maps table's SRID, and later by validateQuery in the
   * controller.
   */
  private int                 currentTableSRID = -10;

    public NewQueryModel(Connection mapConnection, TableModel mapsTableModel) {
        this.mapConnection = mapConnection;
        this.mapsTableModel = mapsTableModel;
        // The loader is built once, from the constructor's connection. setMapConnection replaces
        // only the field and does not rebuild the loader.
        comboLoader = new SpatialComboBoxLoader(this.mapConnection);
        initModel();
    }

    /**
     * The int overload of setMarkerStyle is used because markerNames is built only by initMap,
     * which runs last. Calling the String overload here would throw a NullPointerException. The
     * SRID cast throws ClassCastException for any other table model type.
     */
    private void initModel() {
        basicDoc = new BasicDocument("foo.plsql");
        helpInfo = new HelpInfo("f1_mapquery_html");
        m_sqlGutter = new LineGutterPlugin();
        m_sqlHighlite = new LineHighlightPlugin();
        setLabelColumn("");
        setMarkerStyle(MARKER_STYLE_CIRCLE);
        setQueryText("");
        setQueryTitle("");
        setMarker_size(DEFAULT_MARKER_SIZE);
        setLine_width(DEFAULT_LINE_WIDTH);
        // the current SRID starts as the maps table's SRID
        currentTableSRID = ((SpatialReorderableTableModel)mapsTableModel).getTableSRID();        
        initMap();
    }

    public HelpInfo getHelpInfo() {
        return helpInfo;
    }
    public BasicDocument getDocument() {
        return basicDoc;
    }
    private void initMap()
    {
    // The entries must follow the MARKER_STYLE_* order, because the map below reads them by those
    // codes.
    markerKeys = new String[]
                    {
                        SpatialArb.getString("Circle"),
                        SpatialArb.getString("Star"),
                        SpatialArb.getString("Rect"),
                        SpatialArb.getString("Arrow")
                    };
  

        // Maps each localized name back to its style code. If two localized names were equal, the
        // later put would overwrite the earlier one.
        markerNames = new HashMap< String, Integer>();
        markerNames.put(markerKeys[MARKER_STYLE_CIRCLE], MARKER_STYLE_CIRCLE);
        markerNames.put(markerKeys[MARKER_STYLE_STAR], MARKER_STYLE_STAR);
        markerNames.put(markerKeys[MARKER_STYLE_RECT], MARKER_STYLE_RECT);
        markerNames.put(markerKeys[MARKER_STYLE_ARROW], MARKER_STYLE_ARROW);
    }

    public void setMapConnection(Connection mapConnection) {
        this.mapConnection = mapConnection;
    }

    public Connection getMapConnection() {
        return mapConnection;
    }

    public void setQueryTitle(String queryTitle) {
        this.queryTitle = queryTitle;
    }

    public String getQueryTitle() {
        return queryTitle;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setLabelColumn(String labelColumn) {
        this.labelColumn = labelColumn;
    }

    public String getLabelColumn() {
        return labelColumn;
    }

    public void setArea_fill_color(Color area_fill_color) {
        this.area_fill_color = area_fill_color;
    }

    public Color getArea_fill_color() {
      return area_fill_color;
    }

    public void setArea_border_color(Color area_border_color) {
      this.area_border_color = area_border_color;
    }

    public Color getArea_border_color() {
      return area_border_color;
    }

    public void setLine_color(Color line_color) {
      this.line_color = line_color;
    }

    public Color getLine_color() {
      return line_color;
    }

    public void setLine_width(int line_width) {
      this.line_width = line_width;
    }

    public int getLine_width() {
      return line_width;
    }

    public void setMarker_size(int marker_size) {
      this.marker_size = marker_size;
    }

    public int getMarker_size() {
      return marker_size;
    }

    /**
     * An unknown name makes get return null, and intValue then throws a NullPointerException.
     */
    public void setMarkerStyle(String markerName) {
      setMarkerStyle(markerNames.get(markerName).intValue());
    }

    private void setMarkerStyle(int markerStyle) {
      this.markerStyle = markerStyle;
    }
    
    public int getMarkerStyle() {
      return markerStyle;
    }

    public void setMarkerFillColor(Color marker_fill) {
      this.marker_fill = marker_fill;
    }

    public Color getMarkerFillColor() {
      return marker_fill;
    }
    public Color getMarker_color() {
      return marker_border;
    }

    /**
     * Returns the internal array, whose position i names style code i.
     */
    public String[] getMarkerItems() {
      return markerKeys;
    }

    public void setMarkerBorder(Color marker_border) {
      this.marker_border = marker_border;
    }

    public TableModel getMapsTableModel() {
        return mapsTableModel;
    }

    public SpatialComboBoxLoader getComboLoader() {
        return comboLoader;
    }

    public LineHighlightPlugin getHighLightPlugin() {
        return m_sqlHighlite;
    }
    public LineGutterPlugin getLineGutterPlugin() {
        return m_sqlGutter;
    }

    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public Color getLabelColor() {
        return labelColor;
    }

    /**
     * Set by the controller to the first SRID of a valid query. The OK path then copies it to the
     * maps table model.
     */
    public void setCurrentTableSRID(int currentTableSRID) {
        this.currentTableSRID = currentTableSRID;
    }

    public int getCurrentTableSRID() {
        return currentTableSRID;
    }

}

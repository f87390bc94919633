/*
 * Backs a tab's table of spatial query layers: each row is a QueryObject whose query, title, label
 * column, colors, marker and line settings become one layer in the tab's map viewer. Row
 * additions, edits, moves and removals go through this model, which pushes each change to the
 * viewer returned by SpatialUtil.getMapViewer for the model's UUID string and records it through a
 * QueryHistoryManager, renumbering layers to row position plus one after inserts, moves and
 * removals. The table SRID starts at -10, meaning none yet, and is taken from the first row added
 * or from the restored rows. setTable installs the inner renderers and editors, whose results come
 * back through setValueAt, so the custom editing only exists once it has run; replaceHistoryTask
 * rebuilds the rows from stored history.
 */
package oracle.dbtools.spatial.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.ui.table.ListReorderableTableModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.MapGeometry;
import oracle.dbtools.spatial.mapviewer.components.MapGeometryCache;
import oracle.dbtools.spatial.mapviewer.components.MapViewerGeometryResultSet;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.persistence.QueryHistoryManager;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.ui.table.TableToolbar;
import oracle.spatial.geometry.JGeometry;

/**
 * Each row is one QueryObject, that is one map layer; the model's UUID string doubles as the tab
 * identifier used to find the map viewer, to filter which rows may join, and to key history
 * records.
 */
public class SpatialReorderableTableModel extends ListReorderableTableModel<QueryObject> {

    private static final long serialVersionUID = 1L;
    /**
     * Header labels, in the same order as the index constants below and the case numbers in
     * getValueAt, setValueAt and isCellEditable; adding or reordering a column means changing all
     * of them together.
     */
    private static final String[] cols  = { SpatialArb.getString("SPATIAL_TABLE_ACTIVE"), SpatialArb.getString("SPATIAL_TABLE_MAP_TITLE"), SpatialArb.getString("SPATIAL_TABLE_SQL_SENTENCE"),
                                            SpatialArb.getString("SPATIAL_TABLE_ANNOTATION"), SpatialArb.getString("NewQueryDialogLabelColorLabel"), SpatialArb.getString("SPATIAL_TABLE_MARKER_TYPE"),
                                            SpatialArb.getString("SPATIAL_TABLE_MARKER_BORDER_COLOR"), SpatialArb.getString("SPATIAL_TABLE_MARKER_FILL_COLOR"), SpatialArb.getString("SPATIAL_TABLE_MARKER_WIDTH"),
                                            SpatialArb.getString("SPATIAL_TABLE_CURVE_COLOR"), SpatialArb.getString("SPATIAL_TABLE_CURVE_WIDTH"), SpatialArb.getString("SPATIAL_TABLE_AREA_LINE"),
                                            SpatialArb.getString("SPATIAL_TABLE_AREA_FILL")
                                           }; 
    /**
     * Tooltips, one per entry of cols and in the same order; the label color entry reuses the key
     * of its header label.
     */
    private static final String[] ttps = {  SpatialArb.getString("SPATIAL_TABLE_ACTIVE_TTP"), SpatialArb.getString("SPATIAL_TABLE_MAP_TITLE_TTP"), SpatialArb.getString("SPATIAL_TABLE_SQL_SENTENCE_TTP"), 
                                            SpatialArb.getString("SPATIAL_TABLE_ANNOTATION_TTP"), SpatialArb.getString("NewQueryDialogLabelColorLabel"), 
                                            SpatialArb.getString("SPATIAL_TABLE_MARKER_TYPE_TTP"),SpatialArb.getString("SPATIAL_TABLE_MARKER_BORDER_COLOR_TTP"), SpatialArb.getString("SPATIAL_TABLE_MARKER_FILL_COLOR_TTP"), 
                                            SpatialArb.getString("SPATIAL_TABLE_MARKER_WIDTH_TTP"),SpatialArb.getString("SPATIAL_TABLE_CURVE_COLOR_TTP"), 
                                            SpatialArb.getString("SPATIAL_TABLE_CURVE_WIDTH_TTP"), SpatialArb.getString("SPATIAL_TABLE_AREA_LINE_TTP"),
                                            SpatialArb.getString("SPATIAL_TABLE_AREA_FILL_TTP")
                                         };
    // Columns mapped to their index, for readability
    private static final int      ACTIVE                        = 0;
    private static final int      NAME                          = 1;
    private static final int      SQL_SENTENCE                  = 2;
    private static final int      ANNOTATION                    = 3;
    private static final int      LABEL_COLOR                   = 4;
    private static final int      MARKER_TYPE                   = 5;
    private static final int      MARKER_BORDER_COLOR           = 6;
    private static final int      MARKER_FILL_COLOR             = 7;
    private static final int      MARKER_WIDTH                  = 8;
    private static final int      CURVE_COLOR                   = 9;
    private static final int      CURVE_WIDTH                   = 10;
    /**
     * AREA_FILL is declared before AREA_LINE but carries the higher index, matching cols where the
     * area line label sits at 11 and the area fill label at 12.
     */
    private static final int      AREA_FILL                     = 12;
    private static final int      AREA_LINE                     = 11;

    
    private TableToolbar _toolbar;
    /**
     * The table handed to setTable, kept as a GenericTable.
     */
    private GenericTable _table;
    
    /**
     * Last array given to setCurrentGeometries; the same array is also fed into geometryCache.
     */
    MapGeometry[] currentGeometries = null;
    /**
     * Holds the current geometries for the image map view.
     */
    private MapGeometryCache geometryCache = new MapGeometryCache();
    
    /**
     * One history manager per model; every add, edit, delete and tab record made by this class
     * passes through it.
     */
    private QueryHistoryManager historyManager;
    /**
     * Result of the last history lookup made by replaceHistoryTask.
     */
    private QueryObject[] restoredObjects;
    
    //Identifiers
    private String rTabId;
    /**
     * Connection name last passed to replaceHistoryTask, used with rTabId to load that tab's
     * history.
     */
    private String rQCnx;
    /**
     * Fixed per model: random in the default constructor, supplied in the other, and turned into a
     * string wherever a tab identifier is needed.
     */
    private UUID modelId;
    
    /**
     * -10 means no table SRID yet; addRow and addRowAt adopt the incoming row's SRID while it
     * holds -10, and removeRow puts it back when the last row goes.
     */
    private int srid = -10;
    /**
     * Highlighted geometries kept for the map; setValueAt replaces them with an empty array
     * whenever a row's query text changes.
     */
    JGeometry[] hiliteGeoms;
    
    /**
     * Starts a brand-new tab: a random identifier, an empty row list and an empty highlight array.
     */
    public SpatialReorderableTableModel() {
        super(cols,ttps);
        setRowList(new ArrayList<QueryObject>());
        hiliteGeoms = new JGeometry[0]; 
        historyManager = new QueryHistoryManager();
        modelId = UUID.randomUUID();
    }
    
    /**
     * Reuses a given identifier so history records and the viewer lookup match an existing tab;
     * hiliteGeoms stays null here until saveHiliteGeoms is called.
     */
    public SpatialReorderableTableModel(UUID id) {
        super(cols, ttps);
        setRowList(new ArrayList<QueryObject>());
        historyManager = new QueryHistoryManager();
        this.modelId = id;
    }
    
    public void setToolbar(TableToolbar tableToolbar) {
        _toolbar = tableToolbar;
    }
    
    /**
     * Configures selection and installs one editor, and for color and marker columns one renderer,
     * per column; every column gets its own renderer and editor instances.
     */
    @Override
    public void setTable(JTable jTable) {
        super.setTable(jTable);
         // The table must be a GenericTable, because this cast happens before the instanceof check
         // further down is reached.
         this._table = (GenericTable)jTable;
        this._table.setName("Spatial query layer table");
        this.setEditable(true);
        // With this set, a keystroke that starts editing hands focus to the editor component; the
        // editors' holding panels override requestFocus to focus and click their edit button, so
        // typing opens the editing control at once.
        jTable.setSurrendersFocusOnKeystroke(true);
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable.setCellSelectionEnabled(false);
        jTable.setRowSelectionAllowed(true);
        if(jTable instanceof GenericTable){ 
            GenericTable gt = (GenericTable) jTable;
            gt.setSelectAllEnabled(true);
            gt.setColumnSelectorAvailable(true);
        }
        
        // Renderers and editors
        jTable.getColumnModel().getColumn(AREA_LINE).setCellRenderer(new ColorCellRenderer());
        // The five color columns and the label color column all use the ColorCellRenderer and
        // ColorCellEditor pair, which expect the cell value to be a Color.
        jTable.getColumnModel().getColumn(AREA_LINE).setCellEditor(new ColorCellEditor());
        jTable.getColumnModel().getColumn(AREA_FILL).setCellRenderer(new ColorCellRenderer());
        jTable.getColumnModel().getColumn(AREA_FILL).setCellEditor(new ColorCellEditor());
        jTable.getColumnModel().getColumn(CURVE_COLOR).setCellRenderer(new ColorCellRenderer());
        jTable.getColumnModel().getColumn(CURVE_COLOR).setCellEditor(new ColorCellEditor());
        jTable.getColumnModel().getColumn(MARKER_TYPE).setCellRenderer(new MarkerCellRenderer());
        jTable.getColumnModel().getColumn(MARKER_TYPE).setCellEditor(new MarkerCellEditor());
        jTable.getColumnModel().getColumn(MARKER_BORDER_COLOR).setCellRenderer(new ColorCellRenderer());
        jTable.getColumnModel().getColumn(MARKER_BORDER_COLOR).setCellEditor(new ColorCellEditor());
        jTable.getColumnModel().getColumn(MARKER_FILL_COLOR).setCellRenderer(new ColorCellRenderer());
        jTable.getColumnModel().getColumn(MARKER_FILL_COLOR).setCellEditor(new ColorCellEditor());
        // The query and title columns get only editors, so their cells show plain text through the
        // table's default renderer.
        jTable.getColumnModel().getColumn(SQL_SENTENCE).setCellEditor(new QueryCellEditor());
        jTable.getColumnModel().getColumn(ANNOTATION).setCellEditor(new AnnotationCellEditor());
        jTable.getColumnModel().getColumn(LABEL_COLOR).setCellRenderer(new ColorCellRenderer());
        jTable.getColumnModel().getColumn(LABEL_COLOR).setCellEditor(new ColorCellEditor());
        jTable.getColumnModel().getColumn(NAME).setCellEditor(new TitleCellEditor());
        jTable.getColumnModel().getColumn(CURVE_WIDTH).setCellEditor(new CurveWidthEditor());
        jTable.getColumnModel().getColumn(MARKER_WIDTH).setCellEditor(new MarkerSizeEditor());
        
        // Other listeners
        jTable.addMouseListener(new MouseAdapter() {
            // Any click anywhere on the table asks the view controller to toggle its toolbar.
            public void mouseClicked(MouseEvent evt) {
                SpatialViewController.getInstance().toggleToolbar();
            }
        });
    }

    /**
     * Maps a column index to the matching QueryObject getter; indices outside 0 to 12 give null.
     */
    @Override
    protected Object getValueAt(QueryObject row, int col) {
        
        switch(col){
        // Reading the Active column also toggles the toolbar, so each render of that cell, which
        // goes through getValueAt, triggers a toggle.
        case 0: SpatialViewController.getInstance().toggleToolbar();
                return row.isPreselected();			
        case 1: return row.getQueryTitle();
        case 2: return row.getQueryText();
        case 3: return row.getAnnotatedColumn();
        case 4: return row.getLabelColor();
        case 5: return row.getMarkerType();
        case 6: return row.getMarkerColor();
        case 7: return row.getMarkerFillColor();
        case 8: return row.getMarkerSize();
        case 9: return row.getCurvesColor();
        case 10: return row.getCurveLineWidth();
        case 11: return row.getAreaBorderColor();
        case 12:return row.getAreaFillColor();
              
      }
        return null;
    }

    /**
     * Writes a value only when it differs from the row's current one; the map layer update and the
     * history edit at the end run only when something actually changed. Example: setting a marker
     * size of 8 on a row already at 8 marks noUpdateRequired and neither the viewer nor history is
     * called.
     */
    @Override
    protected void setValueAt(Object value, QueryObject row, int col) {       
        boolean noUpdateRequired = false;
        // Taken before the switch; this selected row index, not the row object's position, is what
        // updateLayer receives below.
        int rowHilite = getSelectedRow();
        switch(col){
        case 0:
             // The value must be a Boolean; the selection clear queued next runs whether or not
             // the flag changed.
             if (!(row.isPreselected() == ((Boolean)value))) { row.setPreselected((Boolean)value); } 
             else { noUpdateRequired = true; }
             // Deferred to the event thread so the map viewer's selections are cleared after the
             // current edit event has finished.
             SwingUtilities.invokeLater(new Runnable()
             {
                 public void run()
                 {
                    // Clear the current selections in the map viewer
                     SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().clearAllSelections();
                 }
             });
             break;
        case 1: if (!row.getQueryTitle().equals(value)) { row.setNewTitle((String) value); } 
                else { noUpdateRequired = true; }
                break;
        // A new query text also discards the saved highlight geometries by storing an empty array.
        case 2: if (!row.getQueryText().equals(value)) { row.setQueryText((String) value);
                                                         saveHiliteGeoms(new JGeometry[0]);}
                else { noUpdateRequired = true; }
                break;
        // An annotation change also marks the row's label as changed.
        case 3: if (!row.getAnnotatedColumn().equals(value)) { row.setAnnotatedColumn((String) value); row.setLabelChanged(true);}
                else { noUpdateRequired = true; }
                break;
        case 4: if (!row.getLabelColor().equals(value)) { row.setLabelColor((Color) value); }
                else { noUpdateRequired = true; }
                break;
        // Integer columns compare by int value, so the editor must hand back an Integer or the
        // cast fails.
        case 5: if (!(row.getMarkerType()==((Integer) value).intValue())) { row.setMarkerType(((Integer) value).intValue()); }
                else { noUpdateRequired = true; }
                break;
        case 6: if (!(row.getMarkerColor().equals(value))) { row.setMarkerColor((Color) value); }
                else { noUpdateRequired = true; }
                break;
        case 7: if (!(row.getMarkerFillColor().equals(value))) { row.setMarkerFillColor((Color) value); }
                else { noUpdateRequired = true; }
                break;                
        case 8: if (!(row.getMarkerSize()==((Integer) value).intValue())) { row.setMarkerSize(((Integer) value).intValue()); }
                else { noUpdateRequired = true; }                
                break;
        case 9: if (!(row.getCurvesColor().equals(value))) { row.setCurvesColor((Color) value); }
                else { noUpdateRequired = true; }                
                break;
        case 10: if (!(row.getCurveLineWidth()==((Integer) value).intValue())) { row.setCurveLineWidth(((Integer) value).intValue()); }
                else { noUpdateRequired = true; }                
                 break;
        case 11: if (!(row.getAreaBorderColor().equals(value))) { row.setAreaBorderColor((Color) value); }
                else { noUpdateRequired = true; }                
                 break;
        case 12: if (!(row.getAreaFillColor().equals(value))) { row.setAreaFillColor((Color) value); }
                else { noUpdateRequired = true; }               
                 break;
        // Any other column index changes nothing.
        default: noUpdateRequired = true;              
      }
        // Only a real change reaches the viewer and the history; the viewer receives the row index
        // taken at the start.
        if (noUpdateRequired == false) {
            //update the corresponding layer with modified queryobject
            SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().updateLayer(rowHilite,row);
            //persist the change in the history
            historyManager.editRecord(row);
        } 
    }

    /**
     * Every one of the 13 columns is editable for every row; any other index is not.
     */
    @Override
    protected boolean isCellEditable(QueryObject row, int col) {
        switch(col){
        case 0: return true;			
        case 1: return true;
        case 2: return true;
        case 3: return true;
        case 4: return true;
        case 5: return true;
        case 6: return true;
        case 7: return true;
        case 8: return true;        
        case 9: return true;
        case 10: return true;
        case 11: return true;
        case 12:return true;
                
      }
      return false;        
    }
  
    // Adds the query object as the last layer when it belongs to this tab and its geometries are loaded
    public List<QueryObject> addRow(QueryObject onerow) {
      // Steps in order: make the title unique (this renames onerow even if it is rejected later),
      // skip it if an equal row is already listed, skip it unless its tab identifier equals this
      // model's, skip it unless its geometries are loaded, then adopt its SRID if none is set,
      // append it, give it a layer number and add it to history and the viewer. The live row list
      // is returned in every case.
      int srid;
      // super.addRow takes an Object array, so the row is wrapped in a one-element array.
      Object[] obj = new Object[1];
      
      // Make sure name is unique
      onerow = getUniqueTitle(onerow);
      srid = onerow.getSRID();
      
      // A copy of the rows, used only for the duplicate check through QueryObject.equals.
      ArrayList<QueryObject> lst = new ArrayList<QueryObject>(getRowList());
      // Check if previously in the table
      if (!lst.contains(onerow)) 
      { // CAN THIS QUERYOBJECT BE ADDED TO THIS TAB MODEL
          if (getIdentifier().toString().equals(onerow.getTabIdentifier())) {   
              if (onerow.areGeomsLoaded()) {
                 obj[0] = onerow;
                 // Only the first accepted row sets the table SRID; later rows do not change it
                 // here.
                 if (getTableSRID() == -10) {
                     setTableSRID(srid);
                 } 
                 super.addRow(obj); 
          
                 // add the QueryObject as the last rendered layer in the map viewer 
                 // Layer numbers are always ordered, i.e. are upward moving
                 int clayer = getRowCount();
                 onerow.setLayerNumber(clayer);
                 historyManager.addRecord((QueryObject)obj[0]);
                 // Selections are cleared before the new layer is drawn.
                 SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().clearAllSelections(); 
                 SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().addLayerToCanvas(onerow,clayer);
              }
          }
      } 
      return getRowList();
    }
    
    // add a row at position where dnd put it
    public void addRowAt(QueryObject onerow, int position) {
        // Puts a dropped row at the given index; unlike addRow it does not check whether the row's
        // geometries are loaded. The index must lie between 0 and the row count, or List.add
        // throws IndexOutOfBoundsException. Example: with 3 rows and position 1, the new row gets
        // layer 2, and renumberLayers then moves the rows now at indices 2 and 3 to layers 3 and
        // 4.
        int srid;
        QueryObject modRow;
        // Make sure name is unique
        modRow = getUniqueTitle(onerow);
        srid = modRow.getSRID();
        
        ArrayList<QueryObject> lst = new ArrayList<QueryObject>(getRowList());
        // Check if previously in the table
        if (!lst.contains(modRow)) 
        { // CAN THIS QUERYOBJECT BE ADDED TO THIS TAB MODEL
          if (getIdentifier().toString().equals(modRow.getTabIdentifier())) {
              if (getTableSRID() == -10) {
                     setTableSRID(srid);
              }              
              // Inserts straight into the backing list instead of going through super.addRow,
              // which is why the insert event is fired by hand on the next line.
              super.getRowList().add(position, modRow);
              fireTableRowsInserted(position, position);

              int clayer = (position + 1);
              modRow.setLayerNumber(clayer);
              // Recorded before renumbering; the new row already holds position + 1, so
              // renumberLayers rewrites only the rows after it.
              historyManager.addRecord(modRow);
              renumberLayers();
              SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().clearAllSelections(); 
              SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().addLayerToCanvas(modRow,(position + 1));
          }
      }
    }
    
    public boolean isEmpty() {
        // Reads the inherited backing list directly rather than through getRowList.
        boolean result = _rowList.isEmpty();
        return result;
    }
    
    // Map titles must be unique within this model; a numeric suffix is appended when needed
    private synchronized QueryObject getUniqueTitle(QueryObject onerow) {
        // Tries the bare title first, then title_0, title_1 and so on until one is not among the
        // current titles. Example: rows titled Q and Q_0 and an incoming Q give Q_0 (taken) then
        // Q_1 (free), so the row becomes Q_1; a title not yet used stays as it is. Both title
        // setters are called on the row, which is changed in place and returned.
        boolean present;
        int alt = 0;
        String currentName = onerow.getQueryTitle();
        String objName = currentName;
        ArrayList<String> titleList = new ArrayList<String>();
        for(Iterator<QueryObject> it = (getRowList()).iterator();it.hasNext();) {
            QueryObject queryObject = it.next(); 
            titleList.add(queryObject.getQueryTitle()) ;
        }
        // The suffix is always added to the original title, so candidates are Q_0, Q_1 and never
        // Q_0_0.
        present = titleList.contains(onerow.getQueryTitle());
        // while the name is taken, try the next numeric suffix
        while(present) {
            objName = currentName +'_'+ alt;
            present = titleList.contains(objName);
            alt = alt + 1;
        }
        onerow.setNewTitle(objName);
        onerow.setQueryTitle(objName);
        return onerow;
    }
    
    /**
     * Exact, case-sensitive match against every row's title; TitleCellEditor uses it to refuse a
     * rename to a title already in the table.
     */
    private synchronized boolean isTitleInTable(String mapTitle) {
        for(Iterator<QueryObject> it = (getRowList()).iterator();it.hasNext();) {
            QueryObject onerow = it.next(); 
            if(onerow.getQueryTitle().equals(mapTitle)) {
                return true;
            }
        }
        return false;
    }
  
    /**
     * The row index must be valid, since get throws before anything is removed. History is updated
     * first, then the row is removed and layers are renumbered; the table SRID then becomes -10
     * for an empty table or the SRID of the new first row.
     */
    @Override
    public void removeRow(int row) {
        QueryObject rowObj = getRowList().get(row);
        if (rowObj != null) {
            historyManager.deleteRecord(rowObj); 
            super.removeRow(row);
            renumberLayers();
            if (getRowCount()==0) {setTableSRID(-10);} else { setTableSRID((getRowList().get(0)).getSRID());}
        }
    }
    
    /**
     * After the superclass moves the rows, the viewer moves its layer by the same fromIndex and
     * delta, then every row gets layer index + 1 and is written to history, whether or not its
     * number changed.
     */
    @Override
    public void moveRow(int fromIndex, int toIndex, int deltaIndex) {
        super.moveRow(fromIndex, toIndex, deltaIndex);

        List<QueryObject> rowList = this.getRowList();

        // Move the layer in the viewer
        SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().moveLayer(fromIndex,deltaIndex);
        
        // Refresh the layers in the data table and in the history
        for (int i = 0; i < rowList.size(); i++)
        {
            int newLayers = i+1;
            QueryObject updObj = rowList.get(i);
            updObj.setLayerNumber(newLayers);
            historyManager.editRecord(updObj);
        }
    }
  
    /** The later rows' layer numbers after a row is removed or put in: each row's place plus one, as moveRow keeps them. */
    private void renumberLayers() {
        // Only rows whose number is off are rewritten and saved. Example: removing the row at
        // index 1 of 4 leaves rows with layers 1, 3, 4; the last two become 2 and 3 and get two
        // history edits.
        List<QueryObject> rowList = getRowList();
        for (int i = 0; i < rowList.size(); i++) {
            if (rowList.get(i).getLayerNumber() != i + 1) {
                rowList.get(i).setLayerNumber(i + 1);
                historyManager.editRecord(rowList.get(i));
            }
        }
    }

    /**
     * Only delegates to the superclass; no history record or viewer call is made here.
     */
    @Override
    public void removeAll() {
        super.removeAll();
    }
    
  // Loads the tab's query objects from history and refreshes their candidate columns
  private QueryObject[] getQueryObjectsFromHistoryEasy(String tabId, String activeCnx) {
        // Returns whatever the history manager gives, which may be null or empty. Candidate
        // columns are refreshed only when there are objects and the tab's combobox shows the same
        // connection name as activeCnx; a DBException while opening that connection stops the
        // refresh but the objects are still returned.
        QueryObject[] qObjs = null;
        String[] colNames = null;
        String cCnx;
        Connection newCnx;
        qObjs = historyManager.getQueryObjectsFromTab(tabId, activeCnx);
        // The tab page for tabId must exist, since its combobox is read without a null check.
        cCnx = SpatialUtil.getPanel().getTabPageByTabId(tabId).getCombobox().getCurrentConnectionName();
        if(qObjs != null && qObjs.length > 0 && cCnx.equals(activeCnx)) {
            try {
              newCnx = Connections.getInstance().getConnection(cCnx);
              for(int i = 0;i<qObjs.length;i++) {
                QueryObject qObj = qObjs[i];
                try {
                    colNames = MapViewerHelper.getColumnNames(qObj.getQueryText(),newCnx);
                } catch (Exception ex) {
                    colNames = new String[1];
                    colNames[0] = "";
                    qObj.setCandidateColumns(colNames);
        
                } finally {
                    // Runs on both paths, so a successful lookup's column names are stored here.
                    if (colNames != null && colNames.length>0) { qObj.setCandidateColumns(colNames);}
                }
              }
            } catch (DBException ex) {
                // Reported on standard error only; the caller receives the objects with their
                // stored candidates.
                System.err.println("Cannot restore history: " + ex.getMessage());
            }
        }

        return qObjs;
    }

    public List<QueryObject> getActiveItemList() {
    // Returns a new list of the rows marked active, in row order, which is layer order after
    // renumbering.
    List<QueryObject> items = getRowList();
    List<QueryObject> retList = new ArrayList<QueryObject>();
    QueryObject item;
    // Make one pass through the queried objects, add only active ones = themes to be rendered
    for (Iterator<QueryObject> it = items.iterator(); it.hasNext();) {
        item = it.next();
        if (item.isPreselected()) {
            retList.add(item);
        }
    }
    return retList;
}
    
    /**
     * Returns -10 while no SRID has been set.
     */
    public int getTableSRID() {
        return this.srid;
    }
    
    public void setTableSRID(int srid) {
        this.srid = srid;
    }
    
    /**
     * An empty table adopts the given SRID and accepts it; otherwise only an equal SRID is
     * accepted. Example: a table at 10 accepts 10 and rejects 20, while an empty one accepts 20
     * and keeps it.
     */
    public boolean checkTableSRID(int srid) {
        if (getRowCount() < 1) { this.srid = srid; return true; } 
        if (this.srid == srid) {  return true;  }
        else { return false; }
    }

    public MapGeometry[] getCurrentGeometries() {
        return currentGeometries;
    }

    /**
     * The cache receives the same array, so the geometries and the cache are replaced together.
     */
    public void setCurrentGeometries(MapGeometry[] geoms) {
        currentGeometries = geoms;
        geometryCache.setMapCache(geoms);
    }

    public MapGeometryCache getGeometryCache() {
        return geometryCache;
    }

    /**
     * A geometry reader over the selected tab's connection; without one it has no connection and
     * reports that when used.
     */
    public MapViewerGeometryResultSet getMapViewerResultSet() {
        // Built on every call; each call returns a new reader.
        MapViewerGeometryResultSet mvrs = new MapViewerGeometryResultSet();
        try {
            mvrs.setDatabaseConnection(MapViewerHelper.getCurrentTabCnx());
        } catch (Exception e) {
            // Logged at FINE only, so the caller cannot tell from the return value that setting
            // the connection failed.
            Logger.getLogger(getClass().getName()).log(Level.FINE, e.getMessage(), e);
        }
        return mvrs;
    }

    /**
     * The tab identifier used by the viewer lookup and by history.
     */
    public UUID getIdentifier() {
        return modelId;
    }
    
    /**
     * Deletes all history records of the given tab id, which need not be this model's own.
     */
    public void eraseTabHistory(String tabId) {
        historyManager.deleteAllTabRecords(tabId);
    }
    
    /* Remove old objects in the model and restore the replacements from the tab history for the given connection */
    public void replaceHistoryTask(String qCnx) {
        
        // Order matters: the identifier and connection are stored, the current rows are dropped,
        // and only then is history loaded; results are sorted by QueryObject's natural order and
        // restored, and an empty or null history leaves the table empty.
        rTabId = getIdentifier().toString();
        this.rQCnx = qCnx;
        this.removeAll();

        restoredObjects = getQueryObjectsFromHistoryEasy(rTabId,rQCnx);
        
        if (restoredObjects != null && restoredObjects.length > 0) {
            Arrays.sort(restoredObjects);
            restoreHistory(restoredObjects);
        }
    }
    
    /**
     * Finds the table SRID from the restored rows, swaps in the whole row list, then adds each row
     * to the viewer at its stored layer number.
     */
    private void restoreHistory(QueryObject [] qObjs) {
        // -100 means no row inspected yet; -10 is the row-level no-SRID marker.
        int cSrid = -100;
        int sIter = 1; 
        List<QueryObject> storeQObjs;
        
        if (qObjs.length > 0 && qObjs != null) { Arrays.sort(qObjs); }
        for (QueryObject qObj : qObjs) {
            if (cSrid == -100) { cSrid = qObj.getSRID(); }
            if (cSrid == -10) { cSrid = qObj.getSRID(); } 
            // The scan stops at the first row with a different, real SRID; all rows are still
            // restored. Example: SRIDs -10, 5, 5 give a table SRID of 5, since the first row's -10
            // is replaced by the second row's 5; SRIDs 5, 7 stop at 7 and keep 5.
            if (!(cSrid == qObj.getSRID()) && (qObj.getSRID() != -10)) { sIter = 0; break; }
          }
            setTableSRID(cSrid);
            // The row list becomes a modifiable copy of the array.
            storeQObjs = new ArrayList<QueryObject>(Arrays.asList(qObjs));
            // The list wraps a copy of the array's entries, so later adds and removes do not touch
            // qObjs.
            this.setRowList(storeQObjs);            
        
        // add each qo to viewer
        for (QueryObject qObj : qObjs) {
          // A failure on one layer is printed and the remaining layers are still added.
          try {
          SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().addLayerToCanvas(qObj,qObj.getLayerNumber());  
          } catch (Exception e) {
          e.printStackTrace();
                  } 
        }
    }

    /**
     * Deactivates every row, not only the lower ones, and pushes each row to the viewer under its
     * row index; history is not updated.
     */
    public void hideBottomLayers() {
        List<QueryObject> lst = this.getRowList();
        for(int i=0; i < lst.size(); i++) {
            lst.get(i).setPreselected(false);
            SpatialUtil.getMapViewer(getIdentifier().toString()).getMapViewerContoller().updateLayer(i,lst.get(i));
        }
    }
    
    /**
     * Stores this tab's identifier with the given display name.
     */
    public void saveTabInSession(String tabName) {

      // record the tab in history
      historyManager.addTabRecord(getIdentifier().toString(), tabName);
  }
    
    /**
     * Passes this tab's identifier and the connection name to the history manager.
     */
    public void toggleActiveConnectionHistory(String ac) {
        historyManager.toggleActiveConnectionInTab(getIdentifier().toString(),ac);
    }
    
      /**
       * Reuses one panel and one label for every cell it paints, so the returned component
       * reflects only the latest call; the value must be a non-null Color.
       */
      class ColorCellRenderer extends Component implements TableCellRenderer {
  private static final long serialVersionUID = 1L;
  private JPanel holdingPanel = new JPanel(new BorderLayout());
  private JLabel colorLabel;
  
  public ColorCellRenderer() {
    holdingPanel.setName("Color panel (renderer)");
    colorLabel = new JLabel();
    colorLabel.setName("Color label (renderer)");
    // Opaque so the label's background, which carries the color, is painted.
    colorLabel.setOpaque(true);
} // end constructor ColorCellRenderer  

public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
  Color colorValue = (Color) value;
  colorLabel.setBackground(colorValue);
  // Adding the same label again moves it within its own parent, so the panel keeps a single child.
  holdingPanel.add(BorderLayout.CENTER, colorLabel);
  // The tooltip shows Color.toString, which includes the red, green and blue values.
  holdingPanel.setToolTipText(colorValue.toString());
  return holdingPanel;
} // end getTableCellRendererComponent

}
      
    // This editor pops up a color chooser when the button is clicked, otherwise it
    // acts just like a renderer
 class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
  /**
   * Each edit builds a fresh swatch, edit button, color chooser and modal dialog; the cell keeps
   * its color unless the chooser's OK button is pressed.
   */
  private static final long serialVersionUID = 1473864321417753465L;
  private JFrame dialogContainer;
  private JButton delegateButton;
  private JPanel holdingPanel;
  private JLabel colorLabel;
  private JTable theTable;
  private Color selectedColor;
  private JDialog chooserDialog;
  private JColorChooser colorChooser;

  public ColorCellEditor() {} // end constructor ColorCellEditor

  public Object getCellEditorValue() {
    return selectedColor;
  }

  /**
   * selectedColor starts as the cell's color and is what getCellEditorValue returns, so setValueAt
   * sees no change if the color is not altered.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,  int row, int column) {
    selectedColor = (Color) value;
    theTable = table;
    delegateButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
    delegateButton.setFocusable(true);
    delegateButton.setMargin(new Insets(2, 2, 2, 2));
    // Disposes the dialog and hidden parent frame of the previous edit before new ones are made.
    if (chooserDialog != null) { chooserDialog.dispose(); }
    if (dialogContainer != null) { dialogContainer.dispose(); }
    dialogContainer = new JFrame();
    colorLabel = new JLabel();
    colorLabel.setName("Color label (editor)");
    colorChooser = new JColorChooser(selectedColor);
    // When the table passes focus to the editor, the button takes focus and clicks itself, opening
    // the chooser without a mouse click.
    holdingPanel = new JPanel(new BorderLayout()) {
        private static final long serialVersionUID = 1L;

          public void requestFocus() {   
            delegateButton.requestFocusInWindow();
            if(delegateButton.isFocusOwner()){
              delegateButton.doClick();  
          }
        }
    };   

      holdingPanel.setName("Color panel (editor)");
      colorLabel.setBackground(selectedColor);
      holdingPanel.setBackground(selectedColor);
      // Deferred to the event thread, then the chosen color is copied into the swatch and editing
      // stops, sending the color to setValueAt.
      ActionListener okListener = new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent ev) {
        // take over the chosen color and finish editing
          SwingUtilities.invokeLater(new Runnable() { 
              public void run() {
                  
                selectedColor = colorChooser.getColor();
                colorLabel.setBackground(selectedColor);
                holdingPanel.setBackground(selectedColor);
                stopCellEditing();
              }});
        }
      } ;
      // Cancel only closes the dialog; selectedColor keeps the color from the start of the edit.
      ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent ev) {
        }
      };
      // Returns focus to the table, then shows the modal dialog, which blocks until it is closed.
      ActionListener openListener = new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent ev) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (theTable.isVisible()) { theTable.requestFocusInWindow(); }
              chooserDialog.setVisible(true);
            }});
        }
      };
      
      delegateButton.addActionListener( openListener );
      // Parented to the hidden frame and modal; the chooser passed in is the one read by
      // okListener.
      chooserDialog = JColorChooser.createDialog(
        dialogContainer, 
        SpatialArb.getString("NewQueryDialogColorLabel"),
        true,
        colorChooser,
        okListener,
        cancelListener
      );
      // Returns focus to the table after the editor component has been put into the cell.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (theTable.isVisible()) { theTable.requestFocusInWindow(); }
        }});
      holdingPanel.add(BorderLayout.CENTER, colorLabel);
      holdingPanel.add(BorderLayout.EAST, delegateButton); 
      return holdingPanel;
   } // end getTableCellEditorComponent

} 
    
/**
 * Keeps the given array itself; callers and this model share it.
 */
public void saveHiliteGeoms(JGeometry[] hGeoms) {
    this.hiliteGeoms = hGeoms;
}
public JGeometry[] getHiliteGeoms() { return hiliteGeoms; }

 // This editor pops up a spinner when the button is clicked, otherwise it
  // acts just like a text label

  class CurveWidthEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Shows the width beside an edit button; pressing the button swaps the label for a spinner
     * from 1 to 250 in steps of 1. The cell value must lie in that range, since SpinnerNumberModel
     * throws IllegalArgumentException for a start value outside its bounds; a value that is not an
     * Integer starts at 1.
     */
    JLabel   holdingLabel; 
    JButton  pencilButton;
    JSpinner spinner;
    JPanel   holdingPanel;
    /**
     * Tracks the spinner through its change listener and is what the editor returns. Example: a
     * width of 3 raised once with the arrow returns 4.
     */
    int      value;

    public CurveWidthEditor() {} // end constructor CurveWidthEditor

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {
      SpinnerNumberModel model;
      holdingPanel = new JPanel(new BorderLayout()) {
                            private static final long serialVersionUID = 1L;

                            public void requestFocus() 
                            { 
                                pencilButton.requestFocusInWindow();
                                    if(pencilButton.isFocusOwner()) 
                                    {
                                        pencilButton.doClick(); 
                                     }
                                }
                            };
      holdingLabel = new JLabel();
      holdingLabel.setName("label width label (cell editor)");
      pencilButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
      pencilButton.setFocusable(true);
      pencilButton.setMargin(new Insets(2, 2, 2, 2));
      pencilButton.setName("curve width edit button (cell editor)");
      if (value instanceof Integer) { 
          this.value = ((Integer) value).intValue();
          model = new SpinnerNumberModel(this.value,1,250,1);
          holdingLabel.setText(Integer.toString(((Integer) value).intValue()));
      }
      else { model = new SpinnerNumberModel(1,1,250,1); 
             holdingLabel.setText("1");
             this.value = 1;
      }
      spinner = new JSpinner(model);
      spinner.addChangeListener(
              new ChangeListener() {
                  public void stateChanged(ChangeEvent event) { 
                      CurveWidthEditor.this.value=((Integer) spinner.getValue()).intValue(); 
                  }
              });
     spinner.addFocusListener(
             new FocusAdapter() { 
                public void focusLost(FocusEvent evt){ 
             }
              });
      spinner.setName("curve width spinner (cell editor)");

      // The swap happens later on the event thread; add with no constraint puts the spinner in the
      // BorderLayout center the label just left.
      pencilButton.addActionListener(new ActionListener() {
                                         public void actionPerformed(java.awt.event.ActionEvent ev) {
                                                SwingUtilities.invokeLater(new Runnable() { 
                                                                               public void run() {
                                                                                   holdingPanel.remove(holdingLabel);
                                                                                   holdingPanel.add(spinner);
                                                                                   spinner.requestFocus();
                                                                                   holdingPanel.revalidate();
                                                                               }});
                                         }
                                         });
      holdingPanel.add(BorderLayout.CENTER, holdingLabel);
      holdingPanel.add(BorderLayout.EAST, pencilButton);      
      holdingPanel.setName("curve width holding panel (cell editor)");
      return holdingPanel;
    } // end getTableCellEditorComponent

    public Object  getCellEditorValue() 
    { 
        // Boxed for setValueAt, which casts the value to Integer; an untouched spinner returns the
        // starting width.
        return Integer.valueOf(value);
    }
  } 
  
  /******************************************************************************************
   * Invoked when the Marker Size table cell is clicked;
   * creates a holding panel with the current size and an edit button, which swaps in
   * a spinner; the spinner value is returned as the edited size
   *
   */
  
  class MarkerSizeEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Built like the curve width editor with the same 1 to 250 range, but a value that is not an
     * Integer starts at 8.
     */
    JLabel   holdingLabel; 
    JButton  pencilButton;
    JSpinner spinner;
    JPanel   holdingPanel;
    JTable   theTable;    
    int      value;

    public MarkerSizeEditor() {} // end constructor MarkerSizeEditor

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {
      SpinnerNumberModel model;

      holdingPanel = new JPanel(new BorderLayout()) {

        private static final long serialVersionUID = 1L;

        public void requestFocus() { 
              pencilButton.requestFocusInWindow();
              if(pencilButton.isFocusOwner()){
                  pencilButton.doClick(); }
          }
      };
      holdingLabel = new JLabel();
      holdingLabel.setName("marker size label (cell editor)");
      pencilButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
      pencilButton.setFocusable(true);
      pencilButton.setMargin(new Insets(2, 2, 2, 2));
      pencilButton.setName("marker size edit button (cell editor)");

      if (value instanceof Integer) { 
          this.value = ((Integer) value).intValue();
          model = new SpinnerNumberModel(this.value,1,250,1);
          holdingLabel.setText(Integer.toString(((Integer) value).intValue()));
      }
      else { model = new SpinnerNumberModel(8,1,250,1); 
             holdingLabel.setText("8");
             this.value = 8;
      }
      spinner = new JSpinner(model);
      spinner.addChangeListener(
              new ChangeListener() {
                  public void stateChanged(ChangeEvent event) { 
                      // Keeps the returned size in step with the spinner.
                      MarkerSizeEditor.this.value=((Integer) spinner.getValue()).intValue(); 
                  }
              });

      spinner.setName("marker size spinner (cell editor)");

      pencilButton.addActionListener(new ActionListener() {
                                         public void actionPerformed(java.awt.event.ActionEvent ev) {
                                                SwingUtilities.invokeLater(new Runnable() { 
                                                                               public void run() {
                                                                                   holdingPanel.remove(holdingLabel);
                                                                                   holdingPanel.add(spinner);
                                                                                   spinner.requestFocus();
                                                                                   holdingPanel.revalidate();

                                                                               }});
                                         }
                                         });
      holdingPanel.add(BorderLayout.CENTER, holdingLabel);
      holdingPanel.add(BorderLayout.EAST, pencilButton);      
      holdingPanel.setName("marker size holding panel (cell editor)");
      return holdingPanel;
    } // end getTableCellEditorComponent

    public Object  getCellEditorValue() 
    { 
        return Integer.valueOf(value);
    }
  } 
  
    /**
     * Shows the title beside an edit button; pressing it swaps the label for a text field, but
     * only while the table is visible.
     */
    class TitleCellEditor extends AbstractCellEditor implements TableCellEditor {
    JPanel holdingPanel; 
    JButton pencilButton;
    JLabel editorLabel;
    JTextField editingField;
    String value;
    JTable theTable;

    public TitleCellEditor() {} // end constructor TitleCellEditor

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {
      this.theTable = table;
      // The cell value must be a String; it is also the fallback result of getCellEditorValue.
      this.value = (String)value;
      editorLabel = new JLabel((String)value);
      editorLabel.setName("map title label (cell editor)");
      holdingPanel = new JPanel(new BorderLayout())  {

        private static final long serialVersionUID = 1L;

        public void requestFocus() { 
            pencilButton.requestFocusInWindow();
              if(pencilButton.isFocusOwner()) pencilButton.doClick(); 
          }
      };
      holdingPanel.setName("map title panel (cell editor)");
      // Prefilled with the current title, so returning its text unchanged keeps the old title.
      editingField = new JTextField((String)value);
      editingField.setName("map title editing field (cell editor)");
      pencilButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
      pencilButton.setFocusable(true);
      pencilButton.setMargin(new java.awt.Insets(2,2,2,2));
      pencilButton.setName("map title edit button (cell editor)");
      pencilButton.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent ev) {
          SwingUtilities.invokeLater(new Runnable() { 
              public void run() {
              // Nothing is swapped if the table is not visible.
              if (theTable.isVisible()) { 
                  theTable.requestFocusInWindow(); 
                  holdingPanel.remove(editorLabel);
                  holdingPanel.add(editingField);
                  editingField.requestFocus();
                  holdingPanel.revalidate();
                  }
                  }});
        }
      });
      holdingPanel.add(editorLabel, BorderLayout.CENTER);
      holdingPanel.add(pencilButton, BorderLayout.LINE_END);
      return holdingPanel;
    } // end getTableCellEditorComponent

    public Object  getCellEditorValue() { 
          // A trimmed, non-empty title not used by any row replaces the value; anything else
          // returns the original title, which setValueAt then sees as unchanged. Example: with
          // rows A and B, renaming A to B returns A, and renaming it to " C " returns C.
          String tmpTitle = editingField.getText().trim();
              if (!(tmpTitle == null) &&
          tmpTitle.length() > 0 &&
          !tmpTitle.equals("") &&
          !isTitleInTable(tmpTitle)) { value = tmpTitle; }
       return value;
    }
    
  } 

  /**
   * Shows the query text beside an edit button; the button opens a popup SQL editor dialog, whose
   * accepted text lands in revisitedQuery and ends editing, after which getCellEditorValue decides
   * whether the new query is taken.
   */
  class QueryCellEditor extends AbstractCellEditor implements TableCellEditor {
  String revisitedQuery;
  JLabel holdingLabel;
  String prevQuery;
    PopupCellEditor popupEditor;
    JButton editBtn;
  JTable theTable;
  Connection cnx;
  Boolean stopClose;

  public QueryCellEditor() {}
  
  /**
   * An unchanged query is returned at once. A changed one must be a valid spatial query on the
   * current tab's connection with SRIDs that fit the table SRID; then the row's candidate columns
   * are refreshed, its annotation cleared and the new text returned. On any rejection an error
   * dialog is shown and the stored query is returned, so setValueAt finds nothing to change.
   */
  public Object getCellEditorValue() {  
      // Requires an edit in progress on the table given to setTable.
      int tRow = getTable().getEditingRow();
      String chkAgainstQuery = (getRowList().get(tRow)).getQueryText();
      int curSrid = getTableSRID();
      
      
    if (revisitedQuery.equals(chkAgainstQuery)) { return revisitedQuery; } 
      
      
      try {
          Connection currentTabCnx = MapViewerHelper.getCurrentTabCnx();
          if (MapViewerHelper.isValidSpatialQuery(revisitedQuery, currentTabCnx)) {
              String[] candidateColumns = MapViewerHelper.getColumnNames(revisitedQuery, currentTabCnx);
              // Checked against the table's SRID, so a query whose SRIDs differ from the layers
              // already shown is refused.
              if (MapViewerHelper.areQuerySRIDsValid(curSrid,MapViewerHelper.getQuerySRIDS(revisitedQuery, currentTabCnx))) {
                  (getRowList().get(tRow)).setCandidateColumns(candidateColumns);
                  (getRowList().get(tRow)).setAnnotatedColumn("");
                  return revisitedQuery;
              } else {
                  MessageDialog.error(Ide.getMainWindow(),
                                      SpatialArb.getString("NonUniqueSRIDException"),
                                      SpatialArb.getString("SPATIAL_NEW_QUERY_DLG_ERR_TITLE"), null);
              }
        } else
          if (revisitedQuery != null) {
            MessageDialog.error(Ide.getMainWindow(),
                                SpatialArb.getString("SPATIAL_NEW_QUERY_DLG_ERR_TEXT"),
                                SpatialArb.getString("SPATIAL_NEW_QUERY_DLG_ERR_TITLE"),
                                null);
            revisitedQuery = null;
            }
        
      } catch (OutOfMemoryError e) {
          // Only logged: no dialog appears and the stored query is returned.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } catch (Exception e) {
          MessageDialog.error(Ide.getMainWindow(), e.getMessage(),
                              SpatialArb.getString("SPATIAL_NEW_QUERY_DLG_ERR_TEXT"), null);
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally { 
          // Runs on every path past the unchanged-query check, including a successful return.
          System.gc();
      }
      return chkAgainstQuery;
}

/**
 * The cell value must be non-null because of toString below. The popup editor is created for the
 * connection named in the selected tab's combobox and given the current tab's connection; if any
 * of this fails, the error is logged and the panel comes back without the label and button, which
 * are added inside the try.
 */
public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
{
    editBtn = new SquareIconButton(OracleIcons.getIcon("edit.png"));
    theTable = table;
    JPanel panel = new JPanel(new BorderLayout()) {
        private static final long serialVersionUID = 1L;

            public void requestFocus() { 
                editBtn.requestFocusInWindow();
                    if(editBtn.isFocusOwner()){
                        editBtn.doClick(); }
                }
    };
    panel.setName("Query text panel (editor)");
    // prevQuery stays the cell's text for this edit; the popup is reset to it each time the button
    // is pressed.
    prevQuery = value.toString(); 
    holdingLabel = new JLabel(prevQuery);
    revisitedQuery = prevQuery;
    try {
            cnx = MapViewerHelper.getCurrentTabCnx();
            
            // The factory is keyed by the selected connection name and the VARCHAR column type.
            popupEditor = PopupCellEditorFactory.getPopupCellEditor((String)SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getJComboBox().getSelectedItem(),Types.VARCHAR);
            popupEditor.setConnection(cnx);
            popupEditor.setEditable(true);
            popupEditor.setValue(prevQuery);
            editBtn.setName("EditCell");
            editBtn.setMargin(new Insets(2, 2, 2, 2));
            editBtn.setFocusable(true);
            editBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                              public void run() {
                                  popupEditor.setValue(prevQuery);
                                  handlePopupEdit(popupEditor);
                                  if (theTable.isVisible()) { theTable.requestFocusInWindow(); }
                              }});
                      }
                    });
            panel.add(BorderLayout.CENTER, holdingLabel);
            panel.add(BorderLayout.LINE_END, editBtn);
            holdingLabel.setText(prevQuery);
            holdingLabel.setName("Query text label (editor)");
    
        } catch(Exception ex) {
      ex.printStackTrace();
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        } 
      return panel;
}

    /**
     * Wraps the popup editor's component in a one-page dialog and runs it; closing the dialog is
     * checked before it completes, and only a close with the value TRUE is acted on.
     */
    public void handlePopupEdit(PopupCellEditor popupEditor) {

    JEWTDialog d;

        //"Edit Query"
    d =
       OnePageWizardDialogFactory.createJEWTDialog(popupEditor.getComponent(),
                                                   popupEditor.getDefaultComponent(), // dialog's default component
                                                   SpatialArb.getString("MapViewerPanelToolTipEditQuery")); //"Edit Query"
    d.addVetoableChangeListener(new VetoableChangeListener() {
                        public void vetoableChange(PropertyChangeEvent event) {
                            String error;
                            String value;
                            String propertyName = event.getPropertyName();
                            // Any other property or value leaves editing as it is.
                            if ("closed".equals(propertyName)) {
                                Object val = event.getNewValue();
                                if (Boolean.TRUE.equals(val)) {
                                  // A null error means the text is accepted: it is stripped,
                                  // stored in revisitedQuery and editing stops; any error message
                                  // cancels editing and the stored query stays.
                                  error = popupEditor.validateValue();
                                  value = (String)popupEditor.getValue();
                                  // the query coming from the popup editor may be semicolon terminated;
                                  // the stripped query is returned as the new cell value
                                  
                                  if (error == null) { 
                                      revisitedQuery = stripSemicolon(value);
                                      stopCellEditing(); 
                                  } else
                                    cancelCellEditing();
                                }
                            }
                        }
         
    });
    d.setOKButtonEnabled(true);
    popupEditor.setPopupDialog(d);
    WizardLauncher.runDialog(d);
    }
    
  /********************************************************************************
   * Queries come out of the pop-up editor with a trailing semicolon, which the
   * map viewer client rejects; this strips it off.
   * 
   * @param query
   * @returns the query stripped of a trailing delimiter (semicolon)
   *
   */
  private String stripSemicolon(String query) {
      String strippedQuery = query;
      int len = query.length();
      
      // Equivalent to an endsWith test; only one trailing semicolon goes. Example: "select x from
      // t;" becomes "select x from t", "x;;" becomes "x;", and "x; " keeps its semicolon because a
      // space follows it; an empty string is returned as it is.
      if (len > 0 && query.lastIndexOf(';') == len - 1) {
          strippedQuery = query.substring(0,len - 1);
      } 
      return strippedQuery;
  } 

}
  
  /**
   * Shows the current label column beside an edit button; pressing it swaps the label for a combo
   * box of the edited row's candidate annotation columns, and the chosen entry is the value
   * returned.
   */
  class AnnotationCellEditor extends AbstractCellEditor implements TableCellEditor {
    String annotatedColumn;
    JComboBox columnBox;
    String[] columns;
    JButton delegateButton;
    JLabel mapLabel;
    JPanel holdingPanel;

    public AnnotationCellEditor() {}

    public Object  getCellEditorValue() 
    {
      return annotatedColumn;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {

      delegateButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
      delegateButton.setFocusable(true);
      delegateButton.setMargin(new Insets(2, 2, 2, 2));
      holdingPanel = new JPanel(new BorderLayout())  {
        private static final long serialVersionUID = 1L;

    public void requestFocus() { 
        delegateButton.requestFocusInWindow();
          if (delegateButton.isFocusOwner()) { delegateButton.doClick(); }
      }
    };
    // A one-slot placeholder whose entry is null; when the row has no candidates the combo box
    // keeps it, and choosing it yields an empty string through the listener below.
    String[] fakeEntries = new String[1];
    if (value instanceof String) {mapLabel = new JLabel((String)value); }
    // Reset on every edit, so the result starts empty until the combo box reports a selection.
    annotatedColumn = "";
    QueryObject onerow;
    if (getRowList().get(row) instanceof QueryObject) {
          onerow = getRowList().get(row);
          columns = onerow.getCandidateAnnotation();
      }
      columnBox = new JComboBox(new DefaultComboBoxModel(fakeEntries));
      columnBox.setName("Map label combobox selector");
      columnBox.addActionListener(new ActionListener() 
      {
        public void actionPerformed(java.awt.event.ActionEvent ev) {         
          // A null selection becomes an empty string, so setValueAt always receives a String.
          annotatedColumn = (String)columnBox.getSelectedItem(); if (annotatedColumn == null) { annotatedColumn = ""; }
        }
        });
        
        delegateButton.addActionListener(new ActionListener() 
        {
          public void actionPerformed(java.awt.event.ActionEvent ev) {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                holdingPanel.remove(mapLabel);
                holdingPanel.add(columnBox);
                columnBox.requestFocus();
                holdingPanel.revalidate();
              }});
          }
        });
      // Only a non-empty candidate list replaces the placeholder, and the current label column is
      // then preselected.
      if (!(columns == null) && (columns.length > 0)) {
        columnBox.setModel(new DefaultComboBoxModel(columns));
        columnBox.setSelectedItem(value);
        }
      holdingPanel.setName("Label selector panel container (editor)");
      holdingPanel.add(BorderLayout.CENTER, mapLabel);
      holdingPanel.add(BorderLayout.EAST, delegateButton);
      return holdingPanel;
    }
  } 
    
        /**
         * The cell value is an index into the marker names from MapViewerHelper; a value that is
         * not an Integer shows the first name, and an Integer must be a valid index into that
         * array.
         */
        class MarkerCellRenderer extends DefaultTableCellRenderer {
        JLabel holdingTextLabel = new JLabel();
        
        public MarkerCellRenderer() {}

        public Component getTableCellRendererComponent(final JTable table, Object mType, final boolean selected, boolean hasFocus, final int row, int column)
        {
            String rendText = "";
            String[] markerNames = MapViewerHelper.getMarkerNamesArray();
            // A new panel per call, while the text label is shared by every cell this renderer
            // paints.
            JPanel holdingPanel = new JPanel(new BorderLayout()) {

       private static final long serialVersionUID = 1L;
              public void requestFocus(){
                  
                  holdingTextLabel.requestFocus();
              }
          };

          if (mType instanceof Integer) {
       rendText = markerNames[((Integer) mType).intValue()];
        } 
        else {
       rendText = markerNames[0];
        }
          holdingTextLabel.setText(rendText);
          holdingTextLabel.setName("Marker type label");
          holdingPanel.setName("Marker type panel container (renderer)");
          holdingPanel.add(BorderLayout.CENTER, holdingTextLabel);
          return holdingPanel;
        }
  }

  /**
   * Shows the marker name beside an edit button; pressing it swaps the name for a combo box of all
   * marker names, and the chosen position is returned as the marker type.
   */
  class MarkerCellEditor extends AbstractCellEditor implements TableCellEditor {
    int selectedType;
    JComboBox columnBox;
    String[] columns;
    JLabel markerNameLabel;
    JButton pencilButton;
    JPanel holdingPanel;
    
    public MarkerCellEditor() {}

    public Object  getCellEditorValue() 
    {
      // Autoboxed to an Integer, which setValueAt casts when it compares marker types.
      return selectedType;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {
      holdingPanel = new JPanel(new BorderLayout())  {
              private static final long serialVersionUID = 1L;

      public void requestFocus() { 
                pencilButton.requestFocusInWindow();
                  if(pencilButton.isFocusOwner()){
                pencilButton.doClick(); }
              }
      };

      pencilButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
      pencilButton.setFocusable(true);
      pencilButton.setMargin(new Insets(2, 2, 2, 2));
      markerNameLabel = new JLabel();
      String[] markerNames = MapViewerHelper.getMarkerNamesArray();
      // An Integer value must be a valid index into the marker names; any other value starts at
      // type 0.
      if (value instanceof Integer) { selectedType = ((Integer) value).intValue();
                                      markerNameLabel.setText(markerNames[((Integer) value).intValue()]);
      }
        else { selectedType = 0; 
               markerNameLabel.setText(markerNames[0]);
        }
      columnBox = new JComboBox(new DefaultComboBoxModel(markerNames));
      // Called before the listener below is added, so it moves the combo box to the current type
      // without touching selectedType.
      columnBox.setSelectedItem(markerNames[selectedType]);
      columnBox.addActionListener(new ActionListener() 
      {
        public void actionPerformed(java.awt.event.ActionEvent ev) {         
          // The combo box lists the names in array order, so its selected index is the marker type
          // number.
          selectedType = columnBox.getSelectedIndex();
        }
        });
        
        pencilButton.addActionListener(new ActionListener() 
        {
          public void actionPerformed(java.awt.event.ActionEvent ev) {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
          holdingPanel.remove(markerNameLabel);
          holdingPanel.add(columnBox);
          columnBox.requestFocus();
          holdingPanel.revalidate();
                }});
          }
        });
        holdingPanel.setName("Marker type container panel (editor)");
        columnBox.setName("Marker type selection combobox");
        holdingPanel.add(BorderLayout.CENTER, markerNameLabel);
        holdingPanel.add(BorderLayout.EAST, pencilButton);
      return holdingPanel;
    }
  } 
    
} // end of SpatialReorderableTableModel

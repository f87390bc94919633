/*
 * Builds a scratch worksheet for source SQL whose toolbar carries the translate actions, a
 * translator combo box and a captured-schema combo box, and writes each choice into the
 * ParserSetting returned by getParserSetting. The translator box maps its selected index to a
 * parser class name. The schema box lists a blank entry followed by the repository schemas read
 * from mgv_derived_details. A repository listener rebuilds the schema box whenever a migration
 * repository opens or closes. The constructor's call order matters: the action providers are
 * stored before the actions are built, and both boxes exist before the listener is registered.
 */
package oracle.dbtools.migration.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.migration.workbench.core.navigator.SchemaDetailsRenderer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.ide.controls.Toolbar;

public class SourceWorksheet extends AScratchWorksheet {
  protected ArrayList<ActionProvider> m_translateActionProviders = null;
  private JComboBox m_translatorSelectBox = null;
  /** This worksheet's capture model box, which its repository listener updates. */
  private JComboBox m_captureModelSelectBox = null;
  

  
  /**
   * Parallel arrays: index i of m_labels, m_icons and m_databases describes the same source
   * database. The translator box's item i and its parser branch use that same index, so all of
   * them must keep one order.
   */
  private final String[] m_labels = {SEMessages.getString("TSQL_TO_PLSQL"),SEMessages.getString("ACCESS_TO_PLSQL"),SEMessages.getString("SYBASE_TO_PLSQL"),
      SEMessages.getString("DB2_TO_PLSQL"),SEMessages.getString("TD_TO_PLSQL")};
  private final Icon[] m_icons = {SEMessages.getIcon("TSQL_ICON"), SEMessages.getIcon("ACCESS_ICON"), SEMessages.getIcon("SYBASE_ICON"), SEMessages.getIcon("DB2_ICON"), SEMessages.getIcon("TD_ICON")};
  private final String[] m_databases = {"SQLSERVER","ACCESS","SYBASE","DB2","TERADATA"};
  // maps a source database name to its translator label
  private HashMap<String,String> m_db_to_lbl = new HashMap<String,String>();
  
  public SourceWorksheet(ArrayList<ActionProvider> translateActionProviders, ParserSetting setting) {
    super(setting);
    MigrationRepositoryStateListener repositoryListener = new MigrationRepositoryStateListener() { // added once its box is made
      @Override
      public void repositoryOpened(String repName) {
        updateCaptureModelSelectBox();
      }
      @Override
      public void repositoryClosed() {
        updateCaptureModelSelectBox();
      }
      // Rebuilds the box the same way getCaptureModelSelector first fills it: a blank
      // SchemaDetails at index 0, then the repository's schemas only while one is open. Closing
      // the repository therefore leaves just the blank entry.
      private void updateCaptureModelSelectBox() {       
        Vector<SchemaDetails> schemas = new Vector<SchemaDetails>();
        schemas.add(new SchemaDetails());
        if (MigrationAddin.isRepositoryOpen()) { schemas.addAll(getSchemas());}
        Integer[] il = new Integer[schemas.size()];
        for (int i=0; i<schemas.size(); i++) {
          il[i] = new Integer(i);
        }
        // The renderer is swapped first, so whenever the new indexes are looked up, the matching
        // schema list is already in place.
        m_captureModelSelectBox.setRenderer(new SchemaDetailsRenderer(schemas));
        m_captureModelSelectBox.setModel(new DefaultComboBoxModel<Integer>(il));
        }      
    };
    // Must be stored before extraInitActions, whose addExtraActions hands this list to
    // addActionProvider.
    m_translateActionProviders = translateActionProviders;
    extraInitActions();
    initContext();
    // Creates both combo boxes; m_captureModelSelectBox stays null until this runs.
    extraInitGUI();
    // Registered only after extraInitGUI, so the listener never finds m_captureModelSelectBox
    // null.
    MigrationAddin.addMigrationRepositoryStateListener(repositoryListener);
    Toolbar toolbar = getToolbar();
    ((Container)this.getGUI()).add(toolbar,BorderLayout.NORTH);    
    // Fills the database-to-label map that setTranslator reads.
    initializeDBToLabel();
  }

  public void extraInitGUI() {
    getToolbar().add(getTranslatorSelector(), 2);
    getToolbar().add(getCaptureModelSelector(), 3);
  }
  
  /**
   * Creates a new box and overwrites m_captureModelSelectBox. The items are Integer indexes, and
   * SchemaDetailsRenderer maps each one back to its SchemaDetails. Example: with an open
   * repository holding schemas A and B, the items are 0, 1 and 2, and they render as blank, A and
   * B.
   */
  private JComboBox getCaptureModelSelector() {
    Vector<SchemaDetails> schemas = new Vector<SchemaDetails>();
    schemas.add(new SchemaDetails());
    if (MigrationAddin.isRepositoryOpen()) { schemas.addAll(getSchemas()); }
    Integer[] il = new Integer[schemas.size()];
    for (int i=0; i<schemas.size(); i++) {
      il[i] = new Integer(i);
    }
    m_captureModelSelectBox = new JComboBox(il);
    m_captureModelSelectBox.setRenderer(new SchemaDetailsRenderer(schemas));
    // Fixing the size, preferred size and maximum size to 40 by 20 keeps the toolbar layout from
    // stretching the box.
    m_captureModelSelectBox.setSize(new Dimension(40, 20));
    m_captureModelSelectBox.setPreferredSize(m_captureModelSelectBox.getSize());
    m_captureModelSelectBox.setMaximumSize(m_captureModelSelectBox.getPreferredSize());
    m_captureModelSelectBox.setToolTipText("Captured Schema");
    
    m_captureModelSelectBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Item events arrive for both deselection and selection. Because this reads the current
        // selection, the ParserSetting ends up with the selected schema either way, and index 0
        // passes the blank SchemaDetails.
        Integer index = (Integer)m_captureModelSelectBox.getSelectedItem();
        SchemaDetailsRenderer sdl = (SchemaDetailsRenderer)m_captureModelSelectBox.getRenderer();
        SchemaDetails sd = sdl.getSchemaDetails(index);
        getParserSetting().setSchemaDetails(sd);
      }
    });

    return m_captureModelSelectBox;
  }

  /**
   * Returns one SchemaDetails per captured schema that has a converted counterpart (conschemaid
   * not null), ordered by a label made of project, connection and qualified name joined with
   * colons. An exception while reading rows is printed, and the rows read so far are returned. A
   * null result set gives an empty list.
   */
  private Vector<SchemaDetails> getSchemas() {
    Vector<SchemaDetails> models = new Vector<SchemaDetails>();
    String query = "select capprojectname||':'||capconnname||':'||capqualifiedname label, capschemaid,capcatalogid,capconnid, "+
        " conschemaid,concatalogid,conconnid,capprojectid from mgv_derived_details"+
        " where capobjtype='MD_SCHEMAS' AND conschemaid IS NOT NULL ORDER BY label";
    String repository = MigrationAddin.getRepositoryConnectionName(); // given back under the name it was taken under
    DBUtil dbUtil = DBUtil.getInstance(repository);
    // The repository connection is locked before the query and unlocked in the outer finally
    // block, whether or not a result set came back.
    Connections.getInstance().lock(repository);
    try {
    ResultSet rs = dbUtil.executeOracleQuery(query, null);
    if (rs!=null) {
      try {
        while (rs.next()) {
          String label = rs.getString("label");
          @SuppressWarnings("unused")
          long capSchemaId = rs.getLong("capschemaid");
          long capCatalogId = rs.getLong("capcatalogid");
          long capConnId = rs.getLong("capconnid");
          long conSchemaId = rs.getLong("conschemaid");
          long conCatalogId = rs.getLong("concatalogid");
          long conConnId = rs.getLong("conconnid");
          long capProjectId = rs.getLong("capprojectid");
          capSchemaId = rs.getLong("capschemaid");
          // The constructor's argument order differs from the read order: project, captured
          // connection, catalog and schema, then converted connection, catalog and schema.
          models.add(new SchemaDetails(label, capProjectId, capConnId, capCatalogId, capSchemaId, conConnId, conCatalogId, conSchemaId));        
        }
      } 
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        DBUtil.closeResultSet(rs);
      }
    }
    } finally {
      Connections.getInstance().unlock(repository);
    }
    return models;
  }
  
  /**
   * Clears the inherited toolbar actions and replaces them with the translate action providers.
   */
  public void extraInitActions() {
    removeUnwantedActions();
    addExtraActions();
  }

  private void removeUnwantedActions() {
    m_toolbarActions.clear();
  }

  protected void addExtraActions() {
    addActionProvider(m_translateActionProviders);
  }

  private void initializeDBToLabel(){
    m_db_to_lbl.clear();
    // The length check makes the loop add nothing if the database and label arrays ever differ in
    // length, rather than index past the shorter one.
    for(int i = 0; i < m_databases.length && m_databases.length == m_labels.length; i++){
      m_db_to_lbl.put(m_databases[i], m_labels[i]);
    }
  }
  /**
   * Lazily creates the translator box once and returns the same instance afterward. Its items are
   * the indexes 0 to 4, drawn by LanguageComboBoxRenderer with the matching icon and label.
   */
  private JComboBox getTranslatorSelector() {
    if (m_translatorSelectBox == null) {
      Integer[] il = new Integer[m_labels.length];
      for (int i=0; i<m_labels.length; i++) {
        il[i] = new Integer(i);
      }
      JComboBox comboBox = new JComboBox(il);
      comboBox.setSize(new Dimension(40, 20));
      comboBox.setPreferredSize(comboBox.getSize());
      comboBox.setMaximumSize(comboBox.getPreferredSize());
      comboBox.setRenderer(new LanguageComboBoxRenderer(m_icons, m_labels));
      // Starts with the T-SQL parser because the new box selects item 0. The listener is added
      // only afterward, so it does not see that first selection.
      getParserSetting().setParserString("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
      m_translatorSelectBox = comboBox;
      m_translatorSelectBox.setToolTipText(SEMessages.getString("TRANSLATOR"));
      
      m_translatorSelectBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Index order follows m_labels: 0 is T-SQL, 1 Access, 2 Sybase, 3 DB2 and 4 Teradata. An
          // index with no branch, including -1 when the selection is cleared, sets the parser
          // string to null.
          if (m_translatorSelectBox.getSelectedIndex()==0) {
            getParserSetting().setParserString("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
          }
          else if (m_translatorSelectBox.getSelectedIndex()==1) {
            getParserSetting().setParserString("oracle.dbtools.migration.parser.msaccess.MSAccessParserMain");
          }
          else if (m_translatorSelectBox.getSelectedIndex()==2) {
            getParserSetting().setParserString("oracle.dbtools.migration.parser.sybase.SybaseParserMain");
          }
          else if (m_translatorSelectBox.getSelectedIndex()==3) {
            getParserSetting().setParserString("oracle.dbtools.migration.parser.db2.Db2ParserMain");
          }
          else if (m_translatorSelectBox.getSelectedIndex()==4) {
            getParserSetting().setParserString("oracle.dbtools.migration.teradata.parser.TeradataParserMain");
          }
          else if (m_translatorSelectBox.getSelectedIndex()==5) {
              getParserSetting().setParserString("oracle.dbtools.migration.mysql.parser.MySQLParserMain");
            }
            
          else {
            getParserSetting().setParserString(null);
          }
        }
      });
    }
    return m_translatorSelectBox;
  }

  @Override
  public WorksheetContext createWorksheetContext() {
    return super.createWorksheetContext();
  }

  /**
   * Upper-cases the database name, looks up its label and selects the item with that label.
   * Example: "sybase" becomes "SYBASE", maps to the Sybase label at index 2, and the item listener
   * then sets the Sybase parser. A name not in m_databases leaves the index at -1, which clears
   * the selection, and the listener sets the parser string to null.
   */
  public void setTranslator(String db) {
   String lbl = m_db_to_lbl.get(db.toUpperCase());
   int index = -1;
   for(int i = 0; i < m_labels.length; i++){
     if(m_labels[i].equals(lbl)){
       index = i;
       break;
     }
   }
   getTranslatorSelector().setSelectedIndex(index);
  }

  /**
   * Re-reads the schema list from the repository and selects the schema whose project id and
   * captured schema id both match. The box index is i+1 because index 0 holds the blank entry. If
   * several rows match, the last one is selected; if none match, the selection is unchanged.
   */
  public void setComboCapturedProject(long capProjectId, long capSchemaId) {
    Vector<SchemaDetails> v = getSchemas();
    for (int i=0; i<v.size(); i++) {
      SchemaDetails sd = v.get(i);
      if ((sd.getProjectId()==capProjectId)&&(sd.getCapSchemaId()==capSchemaId)) {
        m_captureModelSelectBox.setSelectedIndex(i+1);
      }
    }
  }

}

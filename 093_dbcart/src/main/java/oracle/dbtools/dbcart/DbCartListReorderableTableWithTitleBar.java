/*
 * Builds the cart's reorderable table with its title bar, wires the toolbar to five IDE actions
 * and wraps the result in a DbCartTabPanel. Each action is created lazily by its getter, which
 * registers this object as the action's controller, so the IDE sends invocations to handleEvent.
 * handleEvent edits the table model it gets from DbCartUtil by adding script or data-file rows,
 * deleting rows or selecting all rows. The add actions for the initial and final script are
 * disabled once their row exists, and enableScriptActions enables them again while rows 2 and 3
 * are empty.
 */
package oracle.dbtools.dbcart;

import java.awt.Component;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.data.DataWizard;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.table.ListReorderableTableModel;
import oracle.dbtools.raptor.ui.table.ListReorderableTableWithTitleBar;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;
import oracle.javatools.ui.table.TableToolbar;

public class DbCartListReorderableTableWithTitleBar<T> extends ListReorderableTableWithTitleBar<T> implements Controller
{
  protected static final String ADD_INITIAL_SCRIPT = "ADD_INITIAL_SCRIPT";
  protected static final String ADD_FINAL_SCRIPT = "ADD_FINAL_SCRIPT";
  protected static final String ADD_DATA_FILE = "ADD_DATA_FILE";
  protected static final String SELECT_ALL_CART = "SELECT_ALL_CART";
  /**
   * Command IDs are found or created by name once, when the class loads; handleEvent compares an
   * action's command id against these values.
   */
  public static int INITIAL_SCRIPT_ACTION = Ide.findOrCreateCmdID(ADD_INITIAL_SCRIPT);
  public static int FINAL_SCRIPT_ACTION = Ide.findOrCreateCmdID(ADD_FINAL_SCRIPT);
  public static int DATA_FILE_ACTION = Ide.findOrCreateCmdID(ADD_DATA_FILE);
  public static int DELETE_ROW_ACTION = Ide.findOrCreateCmdID("DELETE_ROW");
  public static int SELECT_ALL_CART_ACTION = Ide.findOrCreateCmdID(SELECT_ALL_CART);
  
  /**
   * Null until getInitialScriptAction first runs; the other action fields below follow the same
   * pattern.
   */
  private IdeAction _initialScriptAction;
  
  private IdeAction _finalScriptAction;
  
  private IdeAction _dataFileAction;
  private IdeAction _deleteRowAction;
  private IdeAction _selectAllAction;
  
  private static final long serialVersionUID = 1L;
  /**
   * The same model object as the one passed to super, held as the cart-specific type; the cast in
   * the constructor throws ClassCastException for any other model class.
   */
  private DBCartReorderableTableModel _model;
  private DbCartTabPanel _tabPanel;
  private String _tabLabel;
  
  public DbCartListReorderableTableWithTitleBar(ListReorderableTableModel<T> model, String tabLabel){
    super(model);
    _model = (DBCartReorderableTableModel)model;
    _tabLabel = tabLabel;
    _tabPanel.setTabLabel(_tabLabel);
  }

  /**
   * Sets up the toolbar actions, creates _tabPanel around the titled table, binds accelerators and
   * builds a combined tooltip, in that order.
   */
  @Override
  public void initTablePanel()
  {
    super.initTablePanel();
    
    TableToolbar tableToolbar = getReorderableTableWithTitleBar().getTableToolbar();
    tableToolbar.setLabel(DbCartAddinArb.getString("SELECTED_OBJECTS"));
    
    tableToolbar.setAddVisible(true);
    // Clicking Add runs the initial-script action, and the Add drop-down menu offers the
    // final-script and data-file actions.
    tableToolbar.setDefaultAddAction(getInitialScriptAction());
    tableToolbar.setAddMenuActions(new Action[]{getFinalScriptAction()});
    tableToolbar.setAddMenuActions(new Action[]{getFinalScriptAction(), getDataFileAction()});
    
    tableToolbar.setDeleteVisible(true);
    tableToolbar.setDefaultDeleteAction(getDeleteRowAction());
    // Called only to create _selectAllAction, because select-all has no toolbar button but the
    // accelerator setup below needs the action object.
    getSelectAllAction();
    ((DBCartReorderableTableModel)super.getListTableModel()).setToolbar(tableToolbar);
    
    ReorderableTableWithTitleBar reorderableTableWithTitleBar = getReorderableTableWithTitleBar();
    
    // wrap the table with title bar in a tab panel
    _tabPanel = new DbCartTabPanel( reorderableTableWithTitleBar);
    
    if (null != tableToolbar)
    {
      // All five actions take their key bindings from the same accelerator resource.
      UIUtils.setupAccelerator(_selectAllAction,  "oracle/dbtools/dbcart/accelerators2.xml");
      UIUtils.setupAccelerator(_initialScriptAction, "oracle/dbtools/dbcart/accelerators2.xml");
      UIUtils.setupAccelerator(_finalScriptAction, "oracle/dbtools/dbcart/accelerators2.xml");
      UIUtils.setupAccelerator(_dataFileAction, "oracle/dbtools/dbcart/accelerators2.xml");
      UIUtils.setupAccelerator(_deleteRowAction, "oracle/dbtools/dbcart/accelerators2.xml");
    }
    
    // set the tool tips for all the buttons
    try  
    {
    // Builds one tooltip for the whole toolbar by walking nested containers down to the JToolBar's
    // buttons. A plain JButton gets the delete label, and any other AbstractButton is labeled by
    // its action's command id. Each entry is the label followed by the action's
    // "last-tooltip-suffix" value, separated by spaces. Any exception during the walk, such as a
    // failed cast, is swallowed, and the tooltip is then never set.
    StringBuffer toolTip = new StringBuffer();
    for (Component tap1 : tableToolbar.getComponents())
    {
      for (Component tap2 : ((JPanel)tap1).getComponents())
      {
        if (tap1 instanceof JPanel)
        {
          for (Component tap3 : ((JPanel)tap2).getComponents())
          {
            // add button * menu
            if (tap3 instanceof JPanel) 
            {
              for (Component tap4 : ((JPanel)tap3).getComponents())
              {
              if (tap4 instanceof JToolBar)
              {
                for (Component tap5 : ((JToolBar)tap4).getComponents())
                {
                  if (tap5 instanceof JButton)
                  {
                    // delete button
                    toolTip.append(DbCartAddinArb.getString("DELETE_ROW") + " ");
                    toolTip.append((String)_deleteRowAction.getValue("last-tooltip-suffix") + " ");
                  }
                  else if (tap5 instanceof AbstractButton)
                  {
                    // add buttons * menu
                    IdeAction ide = (IdeAction)((AbstractButton)tap5).getAction();
                    // Any command id other than the initial or final script falls through to the
                    // data-file label.
                    if ( ide.getCommandId()== INITIAL_SCRIPT_ACTION)
                    {
                      toolTip.append(DbCartAddinArb.getString("ADD_INITIAL_SCRIPT") + " ");
                      toolTip.append((String)_initialScriptAction.getValue("last-tooltip-suffix") + " ");
                    }
                    else if ( ide.getCommandId()== FINAL_SCRIPT_ACTION)
                    {
                      toolTip.append(DbCartAddinArb.getString("ADD_FINAL_SCRIPT") + " ");
                      toolTip.append((String)_finalScriptAction.getValue("last-tooltip-suffix") + " ");
                    } else 
                    {
                      toolTip.append(DbCartAddinArb.getString("ADD_DATA_FILE") + " ");
                      toolTip.append((String)_dataFileAction.getValue("last-tooltip-suffix") + " ");
                    }
                  }
                }
              }
              }
            }
          }
        }
      }
    }
    tableToolbar.setToolTipText(toolTip.toString());
    }
    catch(Exception e) {
      
    }
  }
  
  /**
   * Lazy getter: IdeAction.get is given the command id and the localized name, with every other
   * option null. addController(this) routes the action's events to handleEvent and update, and
   * later calls return the same instance.
   */
  public IdeAction getInitialScriptAction() {
    if (_initialScriptAction == null) {
      _initialScriptAction = IdeAction.get(INITIAL_SCRIPT_ACTION,
                                           null, 
                                           DbCartAddinArb.getString(ADD_INITIAL_SCRIPT), 
                                           null, 
                                           null,
                                           null, 
                                           null, 
                                           true);
      
      _initialScriptAction.addController(this);
    }
    return _initialScriptAction;
  }
  public IdeAction getFinalScriptAction() {
    if (_finalScriptAction == null) {
        
       _finalScriptAction = IdeAction.get(FINAL_SCRIPT_ACTION,
          null, 
          DbCartAddinArb.getString(ADD_FINAL_SCRIPT), 
          null, 
          null,
          null, 
          null, 
          true);
      
      _finalScriptAction.addController(this);
    }
    return _finalScriptAction;
  }
  
  public IdeAction getDataFileAction() {
    if (_dataFileAction == null) {
        
      _dataFileAction = IdeAction.get(DATA_FILE_ACTION,
          null, 
          DbCartAddinArb.getString(ADD_DATA_FILE), 
          null, 
          null,
          null, 
          null, 
          true);
        _dataFileAction.addController(this);
    }
    return _dataFileAction;
  }
  /**
   * Same lazy pattern as the other action getters, except that the name key is the literal
   * "DELETE_ROW".
   */
  public IdeAction getDeleteRowAction() {

    if (_deleteRowAction == null) {
        
      _deleteRowAction = IdeAction.get(DELETE_ROW_ACTION,
          null, 
          DbCartAddinArb.getString("DELETE_ROW"), 
          null, 
          null,
          null, 
          null, 
          true);
        _deleteRowAction.addController(this);
    }
    return _deleteRowAction;
  }
  
  /**
   * Never placed on the toolbar; it is reached only through its accelerator, which handleEvent
   * turns into table.selectAll().
   */
  public IdeAction getSelectAllAction() {
    if (_selectAllAction == null) {
        
        _selectAllAction = IdeAction.get(SELECT_ALL_CART_ACTION,
          null, 
          DbCartAddinArb.getString(SELECT_ALL_CART), 
          null, 
          null,
          null, 
          null, 
          true);
        _selectAllAction.addController(this);
    }
    return _selectAllAction;
  }
  
  public DBCartReorderableTableModel getModel(){
    return _model;
  }
  
  /**
   * Reads the label from the tab panel rather than from _tabLabel, so it reflects any later
   * setTabLabel call.
   */
  public String getTabLabel(){
    return _tabPanel.getTabLabel();
  }
  
  public void setTabLabel(String label){
    _tabPanel.setTabLabel(label);
  }
  public DbCartTabPanel getTabPanel(){
    return _tabPanel;
  }
  
  /**
   * Works on the shared model and tab page from DbCartUtil, not on this instance's _model. For
   * example, if row 2 is null and row 3 holds a script, Add (initial script) is enabled and the
   * final-script menu item is disabled. The menu item is found by comparing its NAME with the
   * localized ADD_FINAL_SCRIPT string, and only the first match is changed.
   */
  public void enableScriptActions(){
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    // row 2 holds the initial script, row 3 the final script
    DbCartUtil.getTabPage().getReorderableTableWithTitleBar().getTableToolbar().getDefaultAddAction().setEnabled(model.getRow(2) == null ?true:false);
    for (Action act : DbCartUtil.getTabPage().getReorderableTableWithTitleBar().getTableToolbar().getAddMenuActions()){
      if (act.getValue(Action.NAME).equals(DbCartAddinArb.getString(DbCartListReorderableTableWithTitleBar.ADD_FINAL_SCRIPT))){
        act.setEnabled(model.getRow(3) == null ?true:false);
        break;
      }
    }
  }
  
  /**
   * Dispatches on command id and returns true for each of the five cart actions.
   */
  public boolean handleEvent(IdeAction action, Context context) {
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    if (action.getCommandId() == INITIAL_SCRIPT_ACTION){ // add initial script row to model
      // Disables the default Add action only when addPreScriptRow returns a row, so at most one
      // initial script can be added from the toolbar.
      if (model.addPreScriptRow() != null){
        DbCartUtil.getTabPage().getReorderableTableWithTitleBar().getTableToolbar().getDefaultAddAction().setEnabled(false);
      }
      return true; // handled
    } else if (action.getCommandId() == FINAL_SCRIPT_ACTION) {
        // add final script row to model
        if (model.addPostScriptRow() != null){
          // disable the actions for the drop menu
          for (Action act : DbCartUtil.getTabPage().getReorderableTableWithTitleBar().getTableToolbar().getAddMenuActions()){
            // The final-script item is found by its localized display name, the same way
            // enableScriptActions finds it.
            if (act.getValue(Action.NAME).equals(DbCartAddinArb.getString(DbCartListReorderableTableWithTitleBar.ADD_FINAL_SCRIPT))){
              act.setEnabled(false);
              break;
            }
          }
        }
        return true; // handled
      } else if (action.getCommandId() == DATA_FILE_ACTION){
        // Adds a placeholder row before the wizard opens, so the wizard can fill in this
        // ExtractObject. The row is removed again if the dialog is cancelled.
        ExtractObject eo = DbCartUtil.getTableModel().addDataFileRow(null);
        // The new row is taken to be the last one; for example, a row count of 5 after the add
        // gives index 4.
        int row = DbCartUtil.getTableModel().getRowCount()-1;
        eo.setConfigUrl(null);
        DataWizard wizard = new DataWizard();
        Context ctx = new Context();
        // Hands the extract object to the wizard and marks the run as a cart load rather than a
        // drop.
        ctx.setProperty("DATA_WIZARD_EXTRACT_OBJECT",eo);
        ctx.setProperty("DATA_WIZARD_IS_CART",true);
        ctx.setProperty("DATA_WIZARD_IS_DROP",false);
        wizard.setContext(ctx);
        if (wizard.runDialog()){
          //  + set flag existSource = true 
          //  + set extractMetaData / selectedMetaData 
          //  + set configURL
          //  + set DBObjectForMetaData
          ImportProperties prop = (ImportProperties) ctx.getProperty("IMPORT_PROPERTIES");
          
          // The URL constructions only check the source location: a malformed path throws, the
          // remaining updates to eo are skipped, and the row stays in the table.
          try{
            Object source = null;
            // validate the source location
            if (prop.getValueBoolean(ImportKeys.IS_SOURCE_OSS))
              new URL((String) prop.get(ImportKeys.OSS_PATH));
            else
              new File(((LoadFile) prop.get(ImportKeys.LOAD_FILE)).getName()).toURI().toURL();
            // Both metadata flags follow whether LOAD_METHOD equals 2.
            boolean drop = prop.getValueInteger(ImportKeys.LOAD_METHOD) == 2;
            eo.isSelectedMetaData(drop);
            eo.isExtractMetaData(drop);
            eo.isExistsSource(true);
            eo.setConfigUrl((URL) prop.get(ImportKeys.INITIAL_CONFIG_URL));
            URL u = DBURLFormatHelper.getURL("sqldev.nav",null,null,null,"TABLE");
            String name = (String) prop.get(ImportKeys.TABLE_NAME);
            // An unquoted table name is upper-cased, for example emp becomes EMP. A name that
            // starts with a double quote keeps its case.
            if (!name.startsWith("\"")){
              name = name.toUpperCase();
            }
            u = DBURLFormatHelper.getURL(u,name);
            eo.setDBObjectForMetaData(new DBObject(u));
            // Refreshes the toolbar state and the DDL checkbox header only after the row is fully
            // configured.
            DbCartController.getInstance().toggleToolbar();
            model.handleDDLCheckBoxHeader();
          } catch (Exception e){
            // there must have been an error
          }
          
        } else {
          DbCartUtil.getTableModel().removeRow(row); // remove the added row     
        }
        return true; // handled
      } else if (action.getCommandId() == DELETE_ROW_ACTION) {
        // Removes the row at the first selected index once for each selected row. Later rows shift
        // up after each removal, so a contiguous selection starting at row 2 with 3 rows removes
        // rows 2, 3 and 4.
        int row = model.getTable().getSelectedRow();
        if (row >= 0) {
          int count = model.getTable().getSelectedRowCount();
          
          for (int i = count; i > 0; i--){
            model.removeRow(row);
          }
        } // else no row was selected
        return true;
      } else if (action.getCommandId() == SELECT_ALL_CART_ACTION) {
        model.getTable().selectAll();
        return true;
      }
      // Returning false leaves commands this class does not own to other controllers.
      return false;  // not for us
  }

  /**
   * Returns false for every action, so this controller never updates action state here; enabling
   * is done directly in handleEvent and enableScriptActions.
   */
  public boolean update(IdeAction action, Context context) {
    // no checking for valid state
    return false;
  }
  
}

/*
 * Runs a comparison between the objects of the cart tab that is currently selected and a
 * destination, which is either another cart tab or a database connection, and passes the result to
 * DBDiffApi. showDialog builds a fresh dialog on each call, but reuses the radio buttons and combo
 * boxes held in fields, so their listeners are registered only once, guarded by _listenersAdded.
 * On "apply", the listener builds a DbCartDiffOptions from the chosen destination and DDL format.
 * It drops script-type objects, collects duplicate objects from both sides and asks for
 * confirmation before starting the diff. createValidator tests each chosen connection in a
 * background task, and openConfigOptions and saveConfigOptions move the destination and DDL
 * settings to and from an XML config tagged "diff_tool".
 */
package oracle.dbtools.dbcart.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.config.DbCartUserDiffConfig;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.dbdiff.DBDiffApi;
import oracle.dbtools.raptor.dbdiff.DbCartDiffOptions;
import oracle.dbtools.raptor.dbdiff.ui.DbDiffDdlOptionsPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.controls.WaitCursor;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

/**
 * Tool behind the cart "Diff" action; openConfigOptions reads _ddlFormat, _ddlOptions and
 * _actionDialog, so it relies on showDialog having built them first.
 */
public class DbCartDiffTool extends DbCartUtilityTool
                            implements LayoutControl{
    
    // the type of the tool
    public static final String TYPE             = "Diff";
    
    // the action id
    public static int ACTION = Ide.findOrCreateCmdID("cart_diff");
    
    // the main dialog
    private JEWTDialog _actionDialog;

    // diff parameters
    private DbCartDiffOptions _diffOptions;
    /**
     * Created anew by each showDialog call; a loaded config copies its DDL settings into it, and
     * the ignore-schema flag is rewritten whenever the destination cart changes.
     */
    private DDLFormat _ddlFormat;
    
    // ddl options panel
    private JPanel _ddlPanel;

    // the main panels
    private TitledPane  _titledDestPane;            // panel for destination
    private JPanel      _instructionPanel;          // first panel
    private JPanel      _configPanel;               // config panel
    private JPanel      _bottomPanel;               // bottom panel
    private JPanel      _mainPanel;                 // main panel
    private JMultiLineLabel _instructions;          // instructions

    // destination components
    private JLabel _destLab;                        // destination label         
    /**
     * The group, radio buttons and combo boxes below live as long as the tool instance and are
     * reused by every dialog opening, which is why their listeners must not be added twice.
     */
    private ButtonGroup _destGroup = new ButtonGroup(); // destination button gr
    private JRadioButton _destCart = new JRadioButton();    
    private JRadioButton _destConn = new JRadioButton();      

    private JComboBox _destCartCombo = new JComboBox();     // dest browser
    private OracleConnectionComboBox _destConnSelector = new OracleConnectionComboBox(); //dest conn

    /**
     * Static and replaced on every showDialog; the listeners read this field when they fire, so
     * they always act on the panel of the latest dialog.
     */
    private static DbDiffDdlOptionsPanel _ddlOptions;

    /**
     * Starts as an empty config; openConfigOptions replaces it with the imported one, and
     * saveConfigOptions writes into whichever instance is current.
     */
    private DbCartUserDiffConfig _config = new DbCartUserDiffConfig();

    private DBDiffApi _toolApi;

    /**
     * True when the destination holds a single schema; a connection destination or a single-tab
     * workspace forces it to true, and it decides whether the ignore-schema option can be used.
     */
    private boolean _isDestSingleSchema;

    // true once the validator and item listeners have been registered on the shared components
    private boolean _listenersAdded;

    //
    // Constructor.
    //
    public DbCartDiffTool(){
        super(TYPE, 3);
    }
        
    //
    // Get the action
    //
    public IdeAction getAction(){
        
        // Looks up or creates the IdeAction for ACTION with the diff label and icon, then
        // registers this tool as its controller so handleEvent receives the command.
        _action = IdeAction.get(ACTION, null, DbCartAddinArb.getString("DIFF_LABEL"),
                                null, null, OracleIcons.getIcon("showdifferences.png"), null, true);
        _action.addController(this);
        return _action;
    }

    //
    // override to handle events directed to us.
    //
    public boolean handleEvent(IdeAction action, Context context) {
        // Only the diff command opens the dialog; returning false for any other command leaves it
        // to other controllers.
        if (action.getCommandId() == ACTION) {
            
            showDialog();
            return true;
        }
        return false;
    }
    
    //show our dialog
    public void showDialog() {
        String title = DbCartAddinArb.getString("DIFF_DIALOG_TITLE");
        
        // The main panel and the dialog are rebuilt on every call, so state left over from an
        // earlier opening lives only in the reused fields.
        _mainPanel = new JPanel(new BorderLayout());
        
        // register help topic
        HelpSystem.getHelpSystem().registerTopic(_mainPanel, "f1_diffobjects_html");
        
        // Add the main panels
        _bottomPanel = new JPanel();
        _bottomPanel.setLayout( new GridBagLayout() );

        // The connection selector is reused, so without this guard every opening would add another
        // validator and each connection choice would start several checks.
        if ( !_listenersAdded )
            createValidator( _destConnSelector );
        
        // Each opening starts with no connection chosen; moving to index -1 fires only a
        // deselection, which the validator ignores.
        _destConnSelector.getJComboBox().setSelectedIndex(-1);
        
        // construct destination panel radio buttons
        ResourceUtils.resButton( _destCart, DbCartAddinArb.getString("CART_LABEL") );
        ResourceUtils.resButton( _destConn, DbCartAddinArb.getString("CONN_LABEL") );

        // create DDL format
        _ddlFormat = new DDLFormat();
        
        // Set the combo boxes initial state
        _ddlFormat.setDDLOptionsEnabled(false);
        // The DDL options start disabled and the compare options are shown; openConfigOptions may
        // later enable the options depending on the cart's DDL rows.
        _ddlFormat.setShowDDLOptionsEnabled(false);
        _ddlFormat.isExtractEnabled(true);
        _ddlFormat.setShowCompareOptionsEnabled(true);
        
        // The new panel is bound to the new _ddlFormat, so its getFormat() returns the object that
        // the listeners and openConfigOptions change.
        _ddlOptions = new DbDiffDdlOptionsPanel(_ddlFormat);

        //Group the radio buttons.
        _destGroup.add(_destCart);
        _destGroup.add(_destConn);
        
        // add item listener
        if ( !_listenersAdded ) {
        // Runs on both selection and deselection of the cart radio, since no state check is made.
        // With another cart available it enables the cart combo and takes the single-schema flag
        // from the chosen cart; otherwise it disables that combo, enables the connection selector
        // and treats the destination as single-schema.
        _destCart.addItemListener( new ItemListener(){
            
            public void itemStateChanged(ItemEvent e) {

                // More than one tab is needed because the source tab is excluded from the
                // destination list: with tabs "A" and "B", "A" selected, only "B" can be the
                // destination.
                if ( DbCartUtil.getPanel().getTabPageNames().size() > 1 ) {
                    
                    _destCartCombo.setEnabled( true );
                    
                    _isDestSingleSchema = DbCartUtil.isSingleSchema( 
                                (String)_destCartCombo.getSelectedItem() );
                    
                    _ddlOptions.enableIgnoreSchema(_isDestSingleSchema);
                    _ddlFormat.setIgnoreSchema(_isDestSingleSchema);
                    
                }else{
                    
                    _destCartCombo.setEnabled( false );
                    _destConnSelector.getJComboBox().setEnabled(true);
                    
                    _isDestSingleSchema = true;
                    
                    _ddlOptions.enableIgnoreSchema(_isDestSingleSchema);
                }
            }           
        });
        
        }
        // select the destination button
        if (  DbCartUtil.getPanel().getTabPageNames().size() > 1 ) {
            
            // Cart-to-cart comparison is the default whenever another cart exists; with a single
            // tab the cart option is disabled and a connection must be used.
            _destCart.setSelected(true);
            _destCart.setEnabled(true);
            
        }else{
            
            _destConn.setSelected(true);
            _isDestSingleSchema = true;
            _destCart.setEnabled(false);
        }

        // Default of true; when a cart destination is listed below, the combo listener replaces it
        // with that cart's single-schema value once a cart becomes selected.
        _ddlFormat.setIgnoreSchema(true);
        
        // add item listener to the cart combo
        if ( !_listenersAdded ) {
        _destCartCombo.addItemListener( new ItemListener(){
            
            public void itemStateChanged(ItemEvent e) {
                
                // Only SELECTED events are processed, so the deselection of the previous item does
                // not recompute the flag with a stale value.
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                if ( selected ) {
                    
                    _isDestSingleSchema = DbCartUtil.isSingleSchema( 
                        (String)_destCartCombo.getSelectedItem() );
                    
                    _ddlOptions.enableIgnoreSchema(_isDestSingleSchema);
                    _ddlFormat.setIgnoreSchema(_isDestSingleSchema);
                }
            }           
        });

        }
        // Set after both registrations so that later openings skip them.
        _listenersAdded = true;

        // The list is rebuilt each time because tabs may have been added, removed or renamed since
        // the last opening.
        _destCartCombo.removeAllItems();
        
        String selectedName = DbCartUtil.getPanel().getSelectedTabPageName();
        
        for ( String cartName:DbCartUtil.getPanel().getTabPageNames() ) {
            
            // The source tab is left out so that a cart is never compared with itself; tabs "A",
            // "B", "C" with "B" selected give the list "A", "C".
            if ( !selectedName.equals( cartName ) )
                _destCartCombo.addItem( cartName );
        }
        
        // The guard is needed because setSelectedIndex(0) on an empty combo throws
        // IllegalArgumentException, and an empty list is normal when only one tab exists.
        if ( _destCartCombo.getItemCount() > 0 ) {
            
            _destCartCombo.setSelectedIndex( 0 );
        }
        
        // destination label
        _destLab = new JLabel( StringUtils.stripMnemonic(DbCartAddinArb.getString("DEST_LABEL")) );
        // Both the label text and its mnemonic key come from the same resource string;
        // stripMnemonic removes the marker so it does not appear in the text.
        _destLab.setDisplayedMnemonic ( StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("DEST_LABEL")) );
        
        // instructions and destination panel
        _instructions = new JMultiLineLabel( DbCartAddinArb.getString("DIFF_INSTRUCTIONS") );
        // Row 0 holds the cart radio and its combo, row 1 the connection radio and selector, and a
        // horizontal spring in column 2 keeps the controls packed to the left.
        JPanel destPanel = GBC.createPanel();
        
        // Destination radio buttons and combo boxes
        destPanel.add( _destCart, GBC.gbc(0, 0, 1, 1, GBC.Inset.LINE_START_COMP) );
        destPanel.add( _destCartCombo, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, 
                                                GBC.Fill.X, GBC.Spring.NONE ) );
        
        destPanel.add( _destConn, GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP) );
        destPanel.add( _destConnSelector.getJComboBox(), GBC.gbc(1, 1, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, 
                                                                    GBC.Fill.X, GBC.Spring.NONE ));
        GBC.addHSpring(destPanel,2);
        // The destination controls sit in a titled sub-panel whose title is the mnemonic-bearing
        // label.
        _titledDestPane = new TitledPane( _destLab, GBC.createTitledSubPanel(null, destPanel) );
        
        // ddl panel
        _ddlPanel = _ddlOptions.getPanel();
        
        // Add destination and ddl panels
        _bottomPanel.add(_titledDestPane, GBC.gbc(0, 0, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X) );
        // The DDL options go below the destination pane, and the vertical spring in row 2 takes
        // any extra height.
        _bottomPanel.add(_ddlPanel, GBC.gbc(0, 1, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, 
                                            GBC.Fill.X, GBC.Spring.X));
        GBC.addVSpring(_bottomPanel,2);
        
        // Add first and config panels
        _instructionPanel = GBC.createPanel();
        // getConfigPanel supplies the load and save controls, placed above the instructions; the
        // instructions fill both directions.
        _configPanel = getConfigPanel();
        _instructionPanel.add( _configPanel, 
                            GBC.gbc(0, 0, 1, 1, GBC.Inset.LINE_START_COMP) );
        _instructionPanel.add( _instructions, 
                            GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, 
                            GBC.Fill.XY) );
        GBC.addSpring(_instructionPanel,2,1);
        
        // add the panels
        addPanels();
        
        // The panel takes the dialog background colour from the look-and-feel so it blends with
        // the EWT dialog around it.
        _mainPanel.setBackground( UIManager.getColor("EWTDialog.background") );
        
        _actionDialog = OnePageWizardDialogFactory.createJEWTDialog(
                                    _mainPanel, 
                                    null, 
                                    title, 
                                    14);
        
        // Packing first gives the panel a real preferred size for the minimum-size calculation
        // below.
        _actionDialog.pack();
        
        // listen whether we are cancelled or OK'ed
        ActionListener actionlistener = new ActionListener() {
            // Handles the dialog's buttons; any command other than "apply" (compared ignoring
            // case) returns at once, so cancel closes without running a diff.
            public void actionPerformed(ActionEvent event) {
                // Decides whether the diff runs: it stays true when no duplicates are found and
                // otherwise takes the user's answer to the confirmation.
                boolean showErrorMessage = true;
                if (!event.getActionCommand().equalsIgnoreCase("apply")) {
                    return;
                }

                // A new options object per apply, so nothing from an earlier attempt carries over.
                _diffOptions = new DbCartDiffOptions();
                _diffOptions.setDDLFormat(_ddlOptions.getFormat());
                _diffOptions.setSourceName(DbCartUtil.getPanel().getSelectedTabPageName());
                ArrayList sourceObjects = getClonedExtractObjects();
                List scriptObjects = new ArrayList();
                // Only objects that are not scripts are kept, so scripts take part in neither the
                // comparison nor the uniqueness check.
                for (ExtractObject object : (ArrayList<ExtractObject>) sourceObjects) {
                    if (!object.isTypeScript()) {
                        scriptObjects.add(object);
                    }
                }
                // Collects the repeated source objects; the generate-schema flag is passed along,
                // and the messages below differ on it (with or without schema).
                List sourceRepeats =
                        DbCartUtil.validateUniqueObjects(scriptObjects, _diffOptions.getDDLFormat().getGenerateSchema());


                _diffOptions.setSourceExtractObjectList(scriptObjects);

                // Records whether the destination is a cart so the diff side knows which kind of
                // destination name it receives.
                _diffOptions.isDestCart( _destCart.isSelected() );
                ArrayList destObjects = null;
                List destScriptObjects = new ArrayList();
                // Starts empty so that a connection destination counts as having no repeats in the
                // check below.
                List destRepeats = new ArrayList();

                if (_destCart.isSelected()) {

                    destObjects =
                            getClonedExtractObjects((String)_destCartCombo.getSelectedItem(), false);
                    _diffOptions.setDestName((String)_destCartCombo.getSelectedItem());

                    // The same script filter as on the source side, so both lists hold comparable
                    // objects.
                    for (ExtractObject object : (ArrayList<ExtractObject>) destObjects) {
                        if (!object.isTypeScript()) {
                            destScriptObjects.add(object);
                        }
                    }
                    _diffOptions.setDestExtractObjectList(destScriptObjects);
                    // Collect non-unique destination objects
                    destRepeats =
                            DbCartUtil.validateUniqueObjects(destScriptObjects,
                                                             _diffOptions.getDDLFormat().getGenerateSchema());
                } else {
                    // A connection destination needs a name; if it is null or empty, an error is
                    // shown and the method returns, leaving the dialog open for another choice.
                    _diffOptions.setDestName(_destConnSelector.getCurrentConnectionName());
                    if (_diffOptions.getDestName() == null ||
                        _diffOptions.getDestName().length() == 0) {
                        MessageDialog.error(Ide.getMainWindow(),
                                            DbCartAddinArb.getString("NOT_SELECTED_CONN"),
                                            DbCartAddinArb.getString("CART_WARNING_TITLE"),
                                            "DBCART_NO_CONNECTION_SELECTED_ERROR");
                        return;
                    }
                }
                // One message covers both sides, so the user sees every duplicate in a single
                // confirmation.
                if (!sourceRepeats.isEmpty() || !destRepeats.isEmpty()) {
                    StringBuilder errMsg = new StringBuilder();
                    // Starts empty so that the first object listed has no leading comma; it is
                    // shared by both lists.
                    String delim = "";
                    if (!sourceRepeats.isEmpty()) {
                        if (_diffOptions.getDDLFormat().getGenerateSchema()) {
                            errMsg.append(DbCartAddinArb.format("NON_UNIQUE_CART3",
                                                                DbCartAddinArb.getString("SOURCE_PARM")) +
                                          "\n\n");
                        } else {
                            errMsg.append(DbCartAddinArb.format("NON_UNIQUE_CART_NOSCHEMA2",
                                                                DbCartAddinArb.getString("SOURCE_PARM")) +
                                          "\n\n");
                        }
                        for (ExtractObject object : (List<ExtractObject>) sourceRepeats) {
                            // Each repeat appears as "connection: TYPE SCHEMA.NAME", e.g. "conn1:
                            // TABLE HR.EMP", with entries joined by ", ".
                            errMsg.append(delim + Connections.getDisplayName(object.getDBObject().getConnectionName()) +
                                          ": " + object.getDBObject().getObjectType() + " " +
                                          object.getDBObject().getSchemaName() + "." +
                                          object.getDBObject().getObjectName());
                            delim = ", ";
                        }
                        errMsg.append("\n");
                    }
                    if (!destRepeats.isEmpty()) {
                        // A blank line separates the destination section from a source section
                        // that came before it.
                        if (errMsg.length() > 0) {
                            errMsg.append("\n");
                        }
                        if (_diffOptions.getDDLFormat().getGenerateSchema()) {
                            errMsg.append(DbCartAddinArb.format("NON_UNIQUE_CART3",
                                                                DbCartAddinArb.getString("DEST_PARM")) +
                                          "\n\n");
                        } else {
                            errMsg.append(DbCartAddinArb.format("NON_UNIQUE_CART_NOSCHEMA2",
                                                                DbCartAddinArb.getString("DEST_PARM")) +
                                          "\n\n");
                        }
                        for (ExtractObject object : (List<ExtractObject>) destRepeats) {
                            errMsg.append(delim + Connections.getDisplayName(object.getDBObject().getConnectionName()) +
                                          ": " + object.getDBObject().getObjectType() + " " +
                                          object.getDBObject().getSchemaName() + "." +
                                          object.getDBObject().getObjectName());
                            delim = ", ";
                        }
                        errMsg.append("\n");
                    }
                    // The message ends with the question whose answer the confirmation returns.
                    errMsg.append(DbCartAddinArb.getString("CONTINUE"));


                    // Declining leaves showErrorMessage false, so the diff is skipped and the
                    // dialog stays open for changes.
                    showErrorMessage =
                            MessageDialog.confirm(Ide.getMainWindow(), errMsg.toString(),
                                                  DbCartAddinArb.getString("CART_WARNING_TITLE"),
                                                  "DBCART_NON_UNIQUE_OBJECT_ERROR");
                }
                if (showErrorMessage) {
                    // A new DBDiffApi per run takes the options and performs the diff with its own
                    // dialog.
                    _toolApi = new DBDiffApi();
                    _toolApi.setDeploy(_diffOptions);
                    _toolApi.doDiffWithDialog();
                    
                    // dispose of dialog
                    _actionDialog.setVisible( false );
                    // The dialog is hidden and disposed only after the diff has been handed off;
                    // every other path leaves it open.
                    _actionDialog.dispose();
                }
            }
        };
        // Registered after pack so the listener is in place before the dialog is run.
        _actionDialog.addActionListener( actionlistener );
        
        // minimum dialog size derived from the panel's preferred size
        Dimension dimension = _mainPanel.getPreferredSize();
        // The minimum size adds margin to the packed panel: a preferred size of 500x400 gives a
        // minimum of 528x450.
        int panelHeight = (int)dimension.getHeight();
        int panelWidth = (int)dimension.getWidth();

        panelHeight = panelHeight + 50;
        panelWidth = panelWidth+28;

        _actionDialog.setMinimumSize(panelWidth, panelHeight);
        
        // center the dialog in the window
        IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
                    
        // The prepared dialog is shown through the wizard launcher once sizing and centring are
        // done.
        WizardLauncher.runDialog( _actionDialog );
    }
    
    /*
     * Create the validator for the connection
     */
    private void createValidator( final DBConnectionComboBox connSelect ) {
        
        // Adds an item listener that, for each newly selected connection name, opens that
        // connection in a background task and clears the selection again if the task fails or is
        // cancelled.
        final JComboBox combo = connSelect.getJComboBox();
        
        combo.addItemListener( new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                
                // The event's item is the connection name that was just selected or deselected.
                final String cName = (String)event.getItem();
                boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
                // Deselections and empty names do nothing, so the -1 reset in cleanup does not
                // start another check.
                if ( selected && ModelUtil.hasLength( cName ) ) {
            
                    // Shows a wait cursor over the dialog while the connection is tested.
                    final WaitCursor wc = new WaitCursor( _actionDialog );
                    
                    // create a task to get the connection
                    RaptorTask getConnTsk = 
                            new RaptorTask<Void>( DbCartAddinArb.getString("CONN_CHECK"), 
                                    true,IRaptorTaskRunMode.TASKVIEWER ){
                        
                        // Runs off the event thread; a DBException is wrapped in TaskException so
                        // that the failure reaches taskFailed.
                        protected Void doWork() throws TaskException{
                            
                            try{
                                
                                // Get the connection or throw exception
                                Connections.getInstance().getConnection( cName );
                                
                            }catch( DBException ex ){
                                
                                throw new TaskException( ex );
                            }      
                                
                            // The task carries no result; success alone means the connection could
                            // be opened.
                            return null;
                        }
                    };

                    // Listen to the completion of the getConnection task.
                    getConnTsk.getDescriptor().addListener( new RaptorTaskAdapter(){
                        // A cancelled check counts as a failure, so the unverified connection is
                        // deselected.
                        public void taskCancelled(final RaptorTaskEvent evt){
                            cleanup(true);
                        }

                        // Reports the failure and then resets the selection.
                        public void taskFailed(final RaptorTaskEvent evt){
                            Throwable thw = evt.getThrowable();
                            
                            // Unwrap exception that task pushed up
                            while (thw instanceof DBException){
                                
                                // The loop moves down the cause chain while the current throwable
                                // is a DBException with an Exception cause; a DBException caused
                                // by, say, an SQLException ends on the SQLException.
                                Throwable t = thw.getCause();
                                if (t instanceof Exception)
                                    thw = (Exception)t;
                                else break;
                                
                            }
                            
                            // Implicit exception handling
                            ExceptionHandler.handleException( (Exception)thw );  
                            // Cleanup follows the error report so that the selection is cleared
                            // after the user has seen the cause.
                            cleanup(true);
                        }

                        public void taskFinished(final RaptorTaskEvent evt){
                            // On success the chosen connection stays selected.
                            cleanup(false);
                        }

                        private void cleanup( final boolean failure ){

                            // The task callbacks may run off the Swing thread, so the cursor and
                            // combo changes are posted to the event thread.
                            SwingUtilities.invokeLater( new Runnable(){
                                public void run(){
                                    
                                    // UI work
                                    wc.hide();
                                    if( failure ){
                                        // Clearing the choice makes the user pick a working
                                        // connection before applying.
                                        combo.setSelectedIndex(-1);
                                    }
                                }                
                            });
                        }
                    });

                    // This handler runs on the event thread, so the cleanup posted with
                    // invokeLater cannot hide the cursor before it is shown here.
                    wc.show();

                    // Schedule task
                    RaptorTaskManager.getInstance().addTask( getConnTsk );
                }
            }
        });
    }

    /**
     * The instructions and config panel go at the top of BorderLayout; the destination and DDL
     * panels go in the centre, which takes any extra space.
     */
    private void addPanels() {
        // add panels to dialog
        _mainPanel.add(_instructionPanel, "North");
        _mainPanel.add(_bottomPanel, "Center");
    }

    /*
     * Overridden to handle load of xml file
     */
    public void openConfigOptions() {
        
        // Loads the selected XML file, checks that it was saved by this tool, then applies its
        // destination and DDL settings to the open dialog.
        URL url = _chooser.getSelectedURL();
        try{
            // Import file.
            _config = new DbCartUserDiffConfig( DbCartUserDiffConfig.importFrom( url ) );
            
            // The "DbCartConfig" key must read "diff_tool"; when it is missing, a resource text
            // stands in for the value in the error message.
            String keyword = _config.getString("DbCartConfig");
            String title = "", message = "";
            if (keyword == null) {
                keyword = DbCartAddinArb.getString("XML_FILE_NO_KEY");
            }

            if (!keyword.equals("diff_tool")) {
                // The arguments are the file, the expected keyword and the keyword found, so the
                // user can see which kind of config was loaded by mistake.
                Object[] args = {url.getFile(), "\"diff_tool\"", keyword};
                title = DbCartAddinArb.getString("XML_FILE_ERROR_TITLE");
                message = DbCartAddinArb.format("XML_FILE_ERROR_MESSAGE", args);
                MessageDialog.error(Ide.getMainWindow(), message, title,
                                    "XML_FILE_ERROR_TITLE");
            } else {
                // Destination radio buttons
                boolean isCart = 
                    _config.getString("DEST_TYPE").equals("CART");
                String name = _config.getString("DEST_NAME");

                if (isCart) {
                    // radio button type
                    _destCart.setSelected(isCart);

                    // When setCombo returns false for the saved name, the user is told; one
                    // message names the cart, and another is used when the file holds no name.
                    if (!setCombo(name , _destCartCombo)) {
                        String errMsg = "";
                        if ((name != null) && (name.length() != 0)) {
                            errMsg =
                                DbCartAddinArb.format("XML_CART_ERROR_MESSAGE1", name);
                        } else {
                            errMsg =
                                DbCartAddinArb.getString("XML_CART_ERROR_MESSAGE2");
                        }
                        title = DbCartAddinArb.getString("XML_CART_ERROR_TITLE");
                        MessageDialog.error(Ide.getMainWindow(), errMsg, title, "XML_CART_ERROR_TITLE");
                    }
                } else {
                    // radio button type
                    _destConn.setSelected(!isCart);
                    
                    // The same check for a connection; selecting one here also triggers the
                    // connection validator.
                    if (!setCombo(name , _destConnSelector.getJComboBox())) {
                        String errMsg = "";
                        if ((name != null) && (name.length() != 0)) {
                            errMsg =
                                DbCartAddinArb.format("XML_CONN_ERROR_MESSAGE3", name);
                        } else {
                            errMsg =
                                DbCartAddinArb.getString("XML_CONN_ERROR_MESSAGE4");
                        }
                        title = DbCartAddinArb.getString("XML_CONN_ERROR_TITLE");
                        MessageDialog.error(Ide.getMainWindow(), errMsg, title, "XML_CONN_ERROR_TITLE");

                    }
                }

                // DDLOptions - set format from config
                _config.copyToDDLFormat( _ddlFormat );
                // Extraction is enabled only when the cart table has DDL rows, whatever the file
                // says.
                _ddlFormat.isExtractEnabled(DbCartUtil.getTableModel().isAnyDDLRows());

                _ddlOptions.setFormat(_ddlFormat);
                // The export-DDL checkbox follows whether DDL rows exist and is disabled so it
                // cannot be changed; the remaining options are enabled only when such rows exist.
                boolean isAnyDDLRows = DbCartUtil.getTableModel().isAnyDDLRows();
                _ddlOptions.getExportDDLComponent().setSelected(isAnyDDLRows);
                _ddlOptions.getExportDDLComponent().setEnabled(false);
                _ddlOptions.enableOptions(isAnyDDLRows);
                
                // repaint the dialog
                _actionDialog.repaint();
            }
        }catch( Exception e ){
            
            // Load errors are logged as warnings, using the first stack frame as the message.
            // They are also reported to the user.
            Logger.getLogger( this.getClass().getName() ).
                log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            // Any load failure, including a bad file, is logged at WARNING with the first stack
            // frame as the message and then reported to the user.
            ExceptionHandler.handleException( e );
        }
    }

    /*
     * Overridden to save xml
     */
    public void saveConfigOptions() {
        
        // get user specified file to save configuration parameters to.
        URL url = getConfigURL();
        
        // Writes the tool marker that openConfigOptions checks, then the destination type, the
        // destination name and the DDL settings, and exports them to the chosen URL.
        try {
            // Save the options.
            _config.putString( "DbCartConfig", "diff_tool" );
            
            _config.putString("DEST_TYPE", 
                                (_destCart.isSelected() ? "CART" 
                                                        : "CONN") );
            
            // The name comes from whichever combo matches the selected radio, and may be null when
            // nothing is selected there.
            String name = _destCart.isSelected() ? (String)_destCartCombo.getSelectedItem() : 
                                                   (String)_destConnSelector.getJComboBox().getSelectedItem();
                                                    
            _config.putString( "DEST_NAME", name);
            
            // DDLOptions - copy parameters from DDLFormat
            _config.copyFromDDLFormat( _ddlOptions.getFormat() );

            // Export properties to file.
            _config.exportTo( url);

        }catch( Exception e ){

            // As with loading, a save failure is logged at WARNING and reported to the user, and
            // no partial file is cleaned up here.
            Logger.getLogger( this.getClass().getName() ).
                log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            ExceptionHandler.handleException( e );

        }
    }
}

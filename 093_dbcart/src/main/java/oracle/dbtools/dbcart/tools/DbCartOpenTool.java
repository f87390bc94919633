/*
 * Lets the user pick a saved cart file (sdcart or xml) in a one-page dialog and load its objects
 * into either a newly added cart tab or the selected one, optionally clearing that cart first.
 * handleEvent opens the dialog through showDialog. The dialog's apply handler checks the file,
 * adds a tab when a new cart is chosen, queues a background DbCartTask, and records the file path,
 * encoding and tab name on the current table model. The task parses the file off the event thread,
 * checks which preselected objects exist in the source, and hands all rows back to the Swing
 * thread; a false result raises a warning from the finish listener.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.dbcart.DBCartReorderableTableModel;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.DbCartXMLUtil;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dbdiff.DBDiffApi;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class DbCartOpenTool extends DbCartTool {

  public static final String TYPE = "Open";
  public static int ACTION = Ide.findOrCreateCmdID("cart_open");
  private static final Logger LOGGER = Logger.getLogger(DBDiffApi.class.getName());
  /**
   * Limits the chooser to files ending in sdcart or xml; the same filter is reused by every dialog
   * this tool shows.
   */
  private final FileNameExtensionFilter _filter =
    new FileNameExtensionFilter(DbCartAddinArb.getString("SAVED_CART"), "sdcart", "xml");
  private final JLabel _openIn = new JLabel(DbCartAddinArb.getString("OPEN_IN"));
  /**
   * Rebuilt on each showDialog; the apply handler reads both the file and the encoding from it, so
   * it always refers to the dialog that is open.
   */
  private URLFileChooser.URLFileChooserPanel _chooser;

  private ButtonGroup _cartGroup = new ButtonGroup();

  /**
   * The two radio buttons and the check box are fields kept across dialogs: their group membership
   * and item listener are set up only on the first show, while their labels and selection are
   * reset on every show.
   */
  private JRadioButton _newCart = new JRadioButton();
  private JRadioButton _selectedCart = new JRadioButton();
  private JCheckBox _removeObjects = new JCheckBox();

  private JEWTDialog _actionDialog;

  /**
   * Set only when apply is pressed, from the chooser of the open dialog.
   */
  private File _file;

  public DbCartOpenTool() {
    super(TYPE, 0);
  }

  public DbCartOpenTool(final String label,
                        final int itemId) {
    super(label, itemId);
  }

  @Override
  public void saveConfigOptions() {
  }

  @Override
  public void openConfigOptions() {
  }

  @Override
  public IdeAction getAction() {
    if (_action == null) {
      _action =
              IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_OPEN_LABEL"), null, null,
              OracleIcons.getIcon("open.png"), null, true);
      _action.addController(this);
      setEnabled(true); //always enabled
    }
    return _action;
  }

  @Override
  public void toolWillEnable() {
      setEnabled(true);
  }

  @Override
  public void setEnabled(boolean state) {
      // Ignores the requested state: both the tool flag and the action end up enabled whatever is
      // passed, so opening a cart never depends on the selection.
      _isEnabled = true;
      _action.setEnabled(true);
  }


  /**
   * Handles events:
   * <ul>
   * <li>cartOpen
   * </ul>
   *
   * @param event the event to handle
   * @param ctx   context
   * @return Returns true if the event was handled by this controller, false otherwise.
   */

  public boolean handleEvent(final IdeAction event,
                             final Context ctx) {

    final int id = event.getCommandId();
    final boolean retValue;
    if (id == ACTION) {
      showDialog();
      retValue = true;
    } else {
      retValue = false;
    }

    return retValue;
  }

  public void showDialog() {
      // Get the title from the I18N resource File
    final String title = DbCartAddinArb.getString("OPEN_CART_DIALOG_TITLE");
   
      final JPanel panel = new JPanel(new GridBagLayout());
    HelpSystem.getHelpSystem().registerTopic(panel, "f1_opencartobjects_html");

   
    // Only the default directory of this single-file TargetFormat is used, as the chooser's
    // starting directory.
    final TargetFormat fmt = new TargetFormat(1, 3);
    fmt.setSaveAsType(TargetFormat.SINGLE_FILE);
    _chooser = URLFileChooser.createURLFileChooserPanel(0, DbCartAddinArb.getString("OPEN_CART_FILE"));
    _chooser.setCurrentDirectory(new File(fmt.getDefaultDirectory()));
    _chooser.setFileFilter(_filter);
    panel.add(_chooser,LayoutControl.GBC.gbc(0, 0, 0, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // An empty group means the dialog is being built for the first time; without this guard each
    // show would add the buttons to the group again and attach another listener.
    final boolean firstShow = _cartGroup.getButtonCount() == 0;
    if (firstShow) {
      _cartGroup.add(_newCart);
      _cartGroup.add(_selectedCart);
    }


    JPanel intoCartPanel = new JPanel(new GridBagLayout());
    JLabel intoCartLabel = new JLabel(DbCartAddinArb.getString("OPEN_IN"));
    Insets top = new Insets(6,0,0,0);
    Insets indentLevel3 = new Insets(6,16,0,0);
    ResourceUtils.resButton(_newCart, DbCartAddinArb.getString("NEW_CART"));
    // Labels are reapplied on every show because the selected-cart label embeds the current tab
    // page name, which can change between shows.
    ResourceUtils.resButton(_selectedCart, DbCartAddinArb.format("SELECTED_CART", DbCartUtil.getTabPageName()));
    ResourceUtils.resButton(_removeObjects, DbCartAddinArb.getString("REMOVE_OBJECTS"));

    if (firstShow)
    _selectedCart.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          boolean excep = e.getStateChange() == ItemEvent.SELECTED;
          if (excep) {
            _removeObjects.setEnabled(true);
          } else {
            _removeObjects.setEnabled(false);
          }
        }
      });

    // Every show starts on the new-cart option. The item listener fires only on a state change, so
    // when the selected-cart option was not already chosen no event disables the box, hence the
    // explicit call.
    _newCart.setSelected(true);
    _removeObjects.setEnabled(false);

    intoCartPanel.add(intoCartLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, top, 0,
            0));
    intoCartPanel.add(_newCart,
            new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, top, 0,
            0));
    intoCartPanel.add(_selectedCart,
            new GridBagConstraints(0, 2, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, top, 0,
            0));
    intoCartPanel.add(_removeObjects,
            new GridBagConstraints(0, 3, 1, 1, 0.7, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, indentLevel3, 0,
            0));
    panel.add(intoCartPanel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, top, 0, 0));
    panel.setBackground(UIManager.getColor("EWTDialog.background"));
    _actionDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, title,
            14);
    final ActionListener buttonListener = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        // Stays false for any command other than apply and for a valid apply, so the dialog closes
        // in those cases; only a missing or non-regular file keeps it open after the error
        // message.
        boolean error = false;
          if (evt.getActionCommand().equalsIgnoreCase("apply")) {
            _file = _chooser.getSelectedFile();
            // isFile is false both for directories and for paths that do not exist.
            if (_file == null || !_file.isFile()) {
              MessageDialog.error(Ide.getMainWindow(), DbCartAddinArb.getString("OPEN_CART_INSTRUCTIONS"), DbCartAddinArb.getString("CART_OPEN_ERROR_LABEL"), "DBCART_FILE_ERROR");
              error = true;
            } else {
              // The tab is added before the task is built, so the model the task reads from
              // DbCartUtil.getTableModel and the option flags it copies are taken after the new
              // tab exists.
              if (_newCart.isSelected()){
                  DbCartUtil.getPanel().addTab();
                }
              final DbCartTask task = new DbCartTask(_file, _chooser.getEncoding(), DbCartUtil.getReconciler());
              task.getDescriptor().addListener(new RaptorTaskAdapter() {
                @Override
                  public void taskFailed(RaptorTaskEvent raptorTaskEvent) {
                  Logger LOG = Logger.getLogger(getClass().getName());
                  LOG.log(Level.SEVERE,
                          raptorTaskEvent.getTaskDescriptor().getName() + " " + raptorTaskEvent.getTaskDescriptor().getMessage());
                }
                @Override
                public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
                  try {
                    // False when the existence check reported that not all checked objects exist,
                    // or when doWork failed before the check returned; the dialog is posted with
                    // invokeLater so it runs on the Swing event thread.
                    if( !task.getResult() ){
                      SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                          MessageDialog.information(Ide.getMainWindow(), DbCartAddinArb.getString("NOT_EXISTS_ERROR"), DbCartAddinArb.getString("CART_REFRESH_LABEL"),"DBCART_EXISTS_WARNING");
                        }
                      });
                    }
                  } catch( InterruptedException e ){
                    // interrupted while waiting for the result, nothing to report
                  } catch( ExecutionException e ){
                    LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                  }
                }
              });
              // addTask only queues the work. The lines after it run at once, so the save-as path,
              // encoding and tab name are recorded on the current table model while the load is
              // still running.
              RaptorTaskManager.getInstance().addTask(task);
              DbCartUtil.getTableModel().setSaveAs(_file.getPath());
              DbCartUtil.getTableModel().setSaveAsEncoding(_chooser.getEncoding());
              // Reads the tab name back from the table model only after the save-as values have
              // been set on it.
              DbCartUtil.setTabPageName(DbCartUtil.getTableModel().getSaveAsTabName());
            }
          }
              if( !error ) {
                _actionDialog.setVisible(false);
                _actionDialog.dispose();
              }
      }
    };
    _actionDialog.addActionListener(buttonListener);
    final Dimension size = panel.getPreferredSize();
    // The minimum size is the preferred size plus padding; for example, a 400 by 150 panel gives a
    // minimum of 600 wide and 250 high.
    int height = ( (int)size.getHeight() )+ 100;
    int width = ( (int)size.getWidth() ) + 200;
    _actionDialog.setMinimumSize(width, height);
    WizardLauncher.runDialog(_actionDialog);
  }

  /**
   * Loads one cart file in the background. Its fields are filled when it is built on the event
   * thread during apply, so later changes to the dialog's controls do not affect a running load.
   */
  private class DbCartTask extends RaptorTask<Boolean> {
    protected File _file;
    protected String _encoding;
    boolean _allExists;
    protected ExtractReconciler _reconciler;
    protected DBCartReorderableTableModel _model = DbCartUtil.getTableModel(); // the cart opened into, while the load runs
    protected boolean _removeFirst = !_newCart.isSelected() && _removeObjects.isSelected(); // existing rows are cleared once the load yields rows (a saved cart is never empty)

    public DbCartTask(File file, String encoding, ExtractReconciler reconciler) {
      super(DbCartAddinArb.getString("CART_OPEN_LABEL"), false, IRaptorTaskRunMode.MODAL_OPTIONAL);
      _file = file;
      _encoding = encoding;
      _reconciler = reconciler;
    }

    @Override
    protected Boolean doWork() {
      DbCartXMLUtil xmlUtil = new DbCartXMLUtil();
      xmlUtil.setImport(true);
      try {
        List<ExtractObject> preSelectedObjects;
        try (InputStream in = new FileInputStream(_file)) {
          // Import mode is set before parsing; the list returned holds every object in the file,
          // whether or not it is preselected.
          preSelectedObjects = xmlUtil.parseXML(in, true);
          in.close();
        }
        final List<ExtractObject> existList = new ArrayList<ExtractObject>();
        // Only objects that are both preselected and marked as existing in the source are sent for
        // checking, but every parsed object is still added to the cart below. For example, five
        // objects in the file with two of them preselected and existing send just those two.
        for (ExtractObject preselected : preSelectedObjects) {
          if (preselected.isPreSelected() && preselected.isExistsSource()) {
            existList.add(preselected);
          }
        }
        // Blocks this background thread while the reconciler runs, feeding progress to the task's
        // updater.
        _allExists = _reconciler.reconcileExistence(existList, getRaptorTaskProgressUpdater());
        // Model changes are handed to the Swing thread. Rows are cleared only when the user asked
        // for it and the file yielded at least one object, so an empty file leaves the existing
        // rows as they were.
        SwingUtilities.invokeLater(() -> {
          if (_removeFirst && !preSelectedObjects.isEmpty()) {
            _model.removeAll();
          }
          _model.addRows(preSelectedObjects);
        });
      } catch (ExecutionException e) {
        // ignored, the task then reports that not all objects exist
      } catch (Exception e) {
        // Exceptions caused by cancelling the task are not logged; others are logged, and the
        // method returns the flag as it stands, false if the check never completed.
        if (!(e.getCause() instanceof CancellationException)) {
          LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
      }
      return _allExists;
    }
  }
}

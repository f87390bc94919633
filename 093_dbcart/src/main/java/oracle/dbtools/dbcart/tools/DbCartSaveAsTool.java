/*
 * Offers the "save cart as" command. The action routes to showDialog, which builds a target-file
 * form prefilled with a .sdcart path in the default directory. The dialog's OK handler validates
 * the chosen file, calls saveCart to write the current cart as XML, and then records the path and
 * encoding on the cart's table model. saveCart reports failure through the _saveFailed field,
 * which the handler reads right after the call so that a failed write keeps the dialog open.
 * DbCartSaveTool reuses both methods and calls saveCart directly when a cart already has a file.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.format.Messages;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class DbCartSaveAsTool extends DbCartTool {
  public static final String TYPE = "Save_As";
  /**
   * Command id shared by the menu item and toolbar button; handleEvent matches on it, and a
   * subclass that declares its own ACTION hides this one.
   */
  public static int ACTION = Ide.findOrCreateCmdID("cart_save_as");

  private JEWTDialog _actionDialog;
  private TargetOptionsPanel _targetOptions;
  private TargetFormat _targetFormat;
  /**
   * Default path offered when the dialog opens; it is compared with the chosen path to decide
   * whether the tab is renamed.
   */
  private String _name;
  /**
   * Cleared at the start of saveCart and set on an IOException, so it only means something right
   * after a saveCart call.
   */
  private boolean _saveFailed;

  public DbCartSaveAsTool() {
    super(TYPE, FILE);
  }

  public DbCartSaveAsTool(String type, int group) {
    super(type, group);
  }

  @Override
  public IdeAction getAction() {
    // Created once and cached in the inherited _action, with this tool as its controller so that
    // handleEvent receives the command.
    if (_action == null) {
      // load action - same as menu
      _action =
          IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_SAVE_AS_LABEL"),
              null, null, RaptorImagesArb.getIcon("SAVEAS"), null, true);
      _action.addController(this);
    }
    return _action;
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    if (action.getCommandId() == ACTION) {
      showDialog();
      return true;
    }
    return false;
  }

  public void showDialog() {

    String title = DbCartAddinArb.getString("SAVE_AS_CART_DIALOG_TITLE");
    String promoString =
        DbCartAddinArb.format("SAVE_CART_INSTRUCTIONS",
            DbCartUtil.getTabPageName());
    JLabel promoLabel = new JLabel(promoString);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());
    HelpSystem.getHelpSystem().registerTopic(mainPanel, "f1_saveascartobjects_html");

    // Single-file output with the encoding choice shown and the compression and type choices
    // hidden, so the panel only asks for a path and an encoding.
    _targetFormat =
        new TargetFormat(1, 3);
    _targetFormat.setShowEncoding(true);
    _targetFormat.setShowCompression(false);
    _targetFormat.setShowSaveAsType(false);
    _targetFormat.isCompressed(false);
    _targetFormat.setSaveAsType(TargetFormat.SINGLE_FILE);
    String fileSep = File.separator;
    _name = _targetFormat.getDefaultDirectory();

    // Ensures exactly one separator before the file name; for example, directory "dir" and tab
    // "Cart1" give "dir/Cart1.sdcart" where the separator is a slash.
    if (!_name.endsWith(fileSep)) {
      _name += fileSep;
    }
    _name += DbCartUtil.getTabPageName() + ".sdcart";
    _targetFormat.setSaveAs(_name);

    _targetOptions = new TargetOptionsPanel(mainPanel, _targetFormat);

    mainPanel.add(promoLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(_targetOptions.getPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
    mainPanel.setBackground(UIManager.getColor("EWTDialog.background"));

    _actionDialog =
        OnePageWizardDialogFactory.createJEWTDialog(mainPanel, null, title,
            14);
    ActionListener al = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int result = 0;
        // Only the apply command validates and saves; any other command leaves result at 0 and so
        // just closes the dialog.
        if (e.getActionCommand().equalsIgnoreCase("apply")) { // for OK/apply.
          _targetFormat = _targetOptions.getFormat();

          // Result 0 means the file is acceptable and 1 means validation failed with a message;
          // any other value neither closes the dialog nor shows an error.
          result = _targetFormat.validateSaveAsFile(Ide.getMainWindow());
          if (result == 0) {
            File file = new File(_targetFormat.getSaveAs());
            saveCart(file, _targetFormat.getEncoding());
            // A failed write has already shown its own error, so the dialog stays open for another
            // try.
            if (_saveFailed) {
              return;
            }
            DbCartUtil.getTableModel().setSaveAs(_targetFormat.getSaveAs());
            DbCartUtil.getTableModel().setSaveAsEncoding(_targetFormat.getEncoding());
            // When the user picked a path other than the prefilled default, the tab takes the name
            // the model derives from the saved file.
            if (!_name.equals(_targetFormat.getSaveAs())) {
              DbCartUtil.setTabPageName(DbCartUtil.getTableModel().getSaveAsTabName());
            }
          }
        }
        if (result == 0) { // if value is valid , close the dialog.
          _actionDialog.setVisible(false);
          _actionDialog.dispose();
        } else if (result == 1) {
          MessageDialog.error(Ide.getMainWindow(), _targetFormat.getValidationMessage(),
              DbCartAddinArb.getString("CART_SAVE_AS_LABEL"), "DBCART_FILE_ERROR");
        }
      }
    };
    _actionDialog.addActionListener(al);

    // The minimum size is the form's preferred size plus 200 pixels wide and 100 high, so 400x300
    // becomes 600x400.
    Dimension d = mainPanel.getPreferredSize();
    int height = (int) d.getHeight() + 100;
    int width = (int) d.getWidth() + 200;
    _actionDialog.setMinimumSize(width, height);

    // position dialog
    IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);

    // display the dialog and wait for it to be closed
    WizardLauncher.runDialog(_actionDialog);
  }

  public void saveCart(File file, String encoding) {
    // Reset so that the flag reflects only this call.
    _saveFailed = false;
    FileOutputStream fos = null;
    try {
      // A null encoding falls back to the IDE encoding, which is also the one written into the XML
      // header.
      if (encoding == null) {
        encoding = IdeUtil.getIdeEncoding();
      }
      fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      OutputStreamWriter osw = new OutputStreamWriter(bos, encoding);

      osw.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>\n");
      osw.write("<cart>\n");

      ArrayList<ExtractObject> objectRows = DbCartUtil.getTableModel().getAllRows();
      // Maps each source connection name of a database-object row to its user; the first row seen
      // for a name decides the user, and HashMap order leaves the written connection order
      // unspecified.
      HashMap<String, String> connNames = new HashMap<String, String>();
      for (ExtractObject row : objectRows) {
        if (row.isTypeDBO()) {
          if (!connNames.containsKey(row.getSourceConnName())) {
            connNames.put(row.getSourceConnName(), row.getSourceConnUser(false));
          }
        }
      }
      Set<String> connSet = connNames.keySet();
      // The connections element is written only when at least one database-object row exists; a
      // cart without such rows gets only the objects element.
      if (!connSet.isEmpty()) {
        osw.write("<connections>\n");
      }
      for (String conn : connSet) {
        osw.write("<connection>\n");
        osw.write("<displayname><![CDATA[" + Connections.getDisplayName(conn) + "]]></displayname>\n");
        osw.write("<connectionname><![CDATA[" + conn + "]]></connectionname>\n");
        osw.write("<connectionuser><![CDATA[" + connNames.get(conn) + "]]></connectionuser>\n");
        osw.write("</connection>\n");
      }
      if (!connSet.isEmpty()) {
        osw.write("</connections>\n");
      }
      osw.write("<objects>\n");
      // Every row is written, not only database-object rows, in the table model's order.
      for (ExtractObject row : objectRows) {
        osw.write(row.toXML(0));
      }
      osw.write("</objects>\n");
      osw.write("</cart>");
      osw.flush();
      // The writer is closed on success. When a write throws, the error dialog is shown and
      // the underlying file stream is closed afterwards.
      osw.close();
    } catch (IOException iox) {
      // Callers such as the dialog handler read this flag after the call to tell success from
      // failure.
      _saveFailed = true;
      MessageDialog.error(Ide.getMainWindow(), Messages
          .getString("ReportNavigatorContextMenu.73"), Messages
          .getString("ReportNavigatorContextMenu.74"), "f1_exportbadfile_html");
    } finally {
      // Closing the file stream here covers the failure path; on success it repeats a close
      // already done through the writer.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  public void openConfigOptions() {
  }

  @Override
  public void saveConfigOptions() {
  }
}

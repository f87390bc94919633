/*
 * Adds an item to the validation result grid's context menu that explains a row's validation
 * status. canShow runs as the menu opens: it inspects the cell under the pointer and, only for a
 * STATUS cell, stores a localized message in errorString and lets the item appear. Choosing the
 * item reaches handleEvent, which shows the message stored by the latest canShow in a small
 * dialog. One instance is shared through getInstance.
 */
package oracle.dbtools.spatial.dialogs.validate.view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.validate.model.SpatialValidationGrid;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.sql.CHAR;

public class ValidateErrors extends GridContextMenuItem {
    
  /**
   * Created lazily by getInstance; because the constructor is private, getInstance is the only way
   * to obtain it.
   */
  private static ValidateErrors _instance;

  private ValidateErrors() {
    super();
    initAction();
  }

  protected static String VALIDATE_ERRORS_TITLE = "ValidateErrors";
  /**
   * The command id is found or registered by title once, when the class loads, and handleEvent
   * compares against it.
   */
  protected static int VALIDATE_ERRORS_ID = Ide.findOrCreateCmdID(VALIDATE_ERRORS_TITLE);
  protected IdeAction VALIDATE_ERRORS = null;
  
  /**
   * Builds the menu action once per instance, labeled with the localized "ValidateErrors" text
   * with its mnemonic marker removed.
   */
  private void initAction() {
    if (VALIDATE_ERRORS == null) {
      VALIDATE_ERRORS = createAction(VALIDATE_ERRORS_ID, StringUtils.stripMnemonic(SpatialArb.getString("ValidateErrors")), null);
    }
  }
  
  public static ValidateErrors getInstance() {
    if (_instance == null) {
      _instance = new ValidateErrors();
    }
    return _instance;
  }
  
  /**
   * Returns true, so the item is shown, for a STATUS cell holding a CHAR, with errorString set. It
   * returns false for other columns, for non-CHAR values and for events not coming from a
   * SpatialValidationGrid.
   */
  protected boolean canShow(ContextMenu contextmenu) {
    // only show it if pointer is over Status column, in case there is a value
    errorString = null;
    
    if (contextmenu.getContext().getEvent().getSource() instanceof SpatialValidationGrid) {
      int row = _table.rowAtPoint(((MouseEvent)contextmenu.getContext().getEvent()).getPoint());
      int col = _table.columnAtPoint(((MouseEvent)contextmenu.getContext().getEvent()).getPoint());
      // View indexes are converted to model indexes so that sorted rows or moved columns still
      // read the cell actually under the pointer.
      int convertRow = _table.convertRowIndexToModel(row);
      int convertCol = _table.convertColumnIndexToModel(col);
      String colName = _table.getModel().getColumnName(convertCol);
      
      if (colName.equals("STATUS")){
        try {
          Object o = _table.getModel().getValueAt(convertRow, convertCol);
          if (o instanceof CHAR) {
            String string = ((CHAR)o).stringValue();
            
            // The status code is the text before the first space: "123 some text" gives "123", and
            // a value without a space is used whole.
            int index = string.indexOf(" ");
            String statusCodeStr;
            if (index == -1) {
              statusCodeStr = string;
            } else {
              statusCodeStr = string.substring(0, index);
            }
            
            // Check if not a valid number
            try {
              // The parsed value is not kept; the call only tests for an integer, so a word such
              // as TRUE falls to the generic no-details message.
              Integer.parseInt(statusCodeStr);
            } catch (NumberFormatException e) {
              errorString = SpatialArb.getString("NoValidateErrorDetails");
              return true;
            }
          
            // The code selects a message key directly: "123" looks up "SpatialError123".
            errorString = SpatialArb.getString("SpatialError" + statusCodeStr );
            
            // Check if localization string missing
            if (errorString.startsWith("!")) {
              errorString = SpatialArb.getString("NoValidateErrorDetails");
            }
            return true;
          } else {
            return false;
          }
        } catch (Exception e){
          errorString = SpatialArb.getString("NoValidateErrorDetails");
          return true;
        }
      }
    }
    return false;
  }
  protected void createAndShowMenu(ContextMenu contextmenu) {
    JMenuItem menuItem = contextmenu.createMenuItem(VALIDATE_ERRORS);
    menuItem.setText(SpatialArb.getString("ShowValidationError"));
    contextmenu.add(menuItem);
  }
  
 
  private String errorString = null;
  JEWTDialog dlg = null;
  /**
   * Shows msg centered in a dialog sized to the content's preferred size plus 50 pixels on each
   * side, so 300 by 40 becomes 400 by 140. The dialog is centered on the IDE main window, and any
   * action on it disposes it.
   */
  private void DisplayMessage(String msg) {
    PropertyPanel content = new PropertyPanel();
    
    String title = SpatialArb.getString("ShowValidationErrorDetails");
    
    JLabel label = new JLabel(msg, SwingConstants.CENTER);
    content.addSingleComp(label);
    content.setBackground(UIManager.getColor("EWTDialog.background"));
    
    dlg = OnePageWizardDialogFactory.createJEWTDialog(content, null, title, 1);
    
    dlg.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dlg.dispose();
          }
        }
    );
    
    Dimension size = content.getPreferredSize();
    int upperLeft = 50;
    int totalWidth = (int)size.getWidth() + 2*upperLeft;
    int totalHeight = (int)size.getHeight() + 2*upperLeft;
    dlg.setSize(totalWidth, totalHeight);
    dlg.setPreferredSize(totalWidth, totalHeight);
    IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
    dlg.setVisible(true);
  }


  /**
   * Handles only the validate-errors command, by displaying the message the latest canShow stored;
   * any other command returns false.
   */
  @Override
  public boolean handleEvent(IdeAction command, Context context) {
    int cmd = command.getCommandId();
    
    if (cmd == VALIDATE_ERRORS_ID) {
      System.out.println("Error to show: " + errorString);
      DisplayMessage(errorString);
      return true;
    }
     
    return false;
  }

  /**
   * The action is always reported as enabled, so whether the item appears depends only on canShow.
   */
  @Override
  public boolean update(IdeAction command, Context context) {
    return true;
  }

  

}

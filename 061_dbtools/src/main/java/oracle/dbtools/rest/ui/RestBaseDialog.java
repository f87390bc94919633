/*
 * Base for the REST object dialogs. A subclass supplies a panel through setPanel or a getPanel
 * override, and runDialog builds a wizard-style dialog around it in initDialog, shows it, then
 * tears it down. The dialog registers this object as its action listener, so subclasses validate
 * in actionPerformed and dispose the dialog themselves once the input is accepted. Size comes from
 * an optional fixed dimension plus optional extra width and height. Both must be set before
 * runDialog, because initDialog reads them.
 */
package oracle.dbtools.rest.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.rest.RestArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public abstract class RestBaseDialog implements IRestDialog, ActionListener
{
  private JEWTDialog _dialog;
  private JPanel _panel;
  private String _label;
  private String _helpTopicId;
  private int _width;
  private int _height;
  private Dimension _dim;
  private boolean _isTitle;
  
  /**
   * Base REST Dialog
   * Handles REST objects NLS labels (Add/Edit), creating a dialog, and handling
   * the action events.
   */
  public RestBaseDialog(String label, String helpId)
  {
    // Passing false means the label is wrapped into a New or Edit title rather than used as the
    // title as is.
    this(label, helpId, false);
  }
  
  public RestBaseDialog(String label, String helpId, boolean isTitle)
  {
    _label = label;
    _helpTopicId = helpId;
    _isTitle = isTitle;
  }
  
  
  
  @Override
  public boolean runDialog()
  {
    // Any exception from building or running the dialog is logged and reported as a cancel by
    // returning false.
    try
    {
      initDialog();
      return WizardLauncher.runDialog(_dialog);
    }
    catch(Exception e)
    {
      Logger.getLogger(RestBaseDialog.class.getName()).log(Level.SEVERE, e.getMessage(), e);
      // fall through
    }
    finally
    {
      // The finally block runs on success, cancel and failure alike. Subclass listeners are
      // removed and the dialog is disposed and cleared each time, so a later runDialog call builds
      // a fresh dialog.
      removeListeners();
      if(_dialog != null)
      {
        _dialog.dispose();
        _dialog.removeActionListener(this);
        _dialog = null;
      }
    }
    return false;
  }
  
  @Override
  public Object getObject()
  {
   return null;
  }
  
  @Override
  public boolean valuesChanged()
  {
    return false;
  }
  
  public void removeListeners(){}
  
  protected void initDialog()
  {    
    JPanel currentPanel = getPanel();
    HelpSystem.getHelpSystem().registerTopic(currentPanel, _helpTopicId);
    String title = "";
    if(_isTitle)
    {
      title = _label;
    }
    else
    {
      // getObject is called before the dialog is shown. A null result picks the NEW_TITLE format
      // and anything else picks EDIT_TITLE, so a subclass's panel state must already be set up by
      // this point.
      Object obj = getObject();
      title = obj == null ? RestArb.format("NEW_TITLE",_label) : RestArb.format("EDIT_TITLE",_label);
    }
    _dialog = OnePageWizardDialogFactory.createJEWTDialog(currentPanel, null, title, 14);
     
    _dialog.addActionListener(this);
    
    // set the dialog size
    if(_dim == null)
      _dim = new Dimension(450, 450);
    // Without setDialogDimension the dialog is 450 by 450. Minimum, preferred and current size
    // share one dimension, so the dialog cannot be shrunk below its starting size.
    _dialog.setMinimumSize(_dim);
    _dialog.setPreferredSize(_dim);
    _dialog.setSize(_dim);
    
    checkIncreaseWidthHeight();
    
    IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);  
  }
  
  /**
   * Handles resizing the dialog by the extra width/height that was set.
   */
  private void checkIncreaseWidthHeight()
  {
    // Extra size is added on top of the preferred size. For example, a 450 by 450 dialog with
    // setIncreaseDialogSize(50, 0) becomes 500 by 450, while its minimum size stays 450 by 450.
    if(_width != 0 || _height !=0)
    {
      Dimension d = _dialog.getPreferredSize();
      int w = (int)d.getWidth() + _width;
      int h = (int)d.getHeight() + _height;
      _dialog.setSize(w, h);
      _dialog.setPreferredSize(w, h);
    }
  }
  
  /**
   * These amounts are added to the base dimension, not used in place of it. They are only read by
   * initDialog, so call this before runDialog.
   */
  protected void setIncreaseDialogSize(int width, int height)
  {
    _width = width;
    _height = height;
  }
  
  protected void setDialogDimension(int width, int height)
  {
    _dim = new Dimension(width, height);
  }
  
  protected void setPanel(JPanel panel)
  {
    _panel = panel;
  }
  
  protected JPanel getPanel()
  {
    return _panel;
  }
  
  protected JEWTDialog getDialog()
  {
    return _dialog;
  }
  
  protected void showError(String errorMessage)
  {
    MessageDialog.error(_dialog, errorMessage, RestArb.format("ERROR_TITLE", _label), null);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  { 
  }


}

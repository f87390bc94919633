package oracle.dbtools.crest.swingui;

import javax.swing.JPanel;

import oracle.dbtools.crest.model.design.Design;

/**
 * Abstract class to extend to build an application panel that is contained by
 * the application view
 */
public abstract class AbstractApplicationPanel
  extends JPanel implements SwingUIConstants
{
  /**
   * Set once by the constructor and never replaced, so every call goes to the same view.
   */
  private ApplicationView applicationView;
  
  /**
   * ctor for use by subclasses
   * @param appView view using this panel (to get info/context)
   */
  public AbstractApplicationPanel(ApplicationView appView)
  {
    this.applicationView = appView;
  }
  
  public ApplicationView getApplicationView()
  {
    return this.applicationView;
  }
  
  /**
   * @return the shared GUI configuration
   */
  public GUIConfiguration getConfiguration()
  {
    return GUIConfiguration.getInstance();
  }
  
  public Design getDesign()
  {
    // The view may be null, since the constructor stores whatever it is given; a panel without a
    // view then has no design and returns null.
    if(applicationView != null)
    {
      return applicationView.getCurrentDesign();
    }
    return null;
  }
  
  /**
   * What do we do when we are made selected
   */
  public void makeSelected()
  {}
  /**
   * Sets the temporary status message
   * @see ApplicationView#setTempStatusMessage(java.lang.String) 
   * @param message the new message
   */
  public void setTempStatusMessage(String message)
  {
    // Unlike getDesign, this call has no null check, so a panel built with a null view throws
    // NullPointerException here.
    applicationView.setTempStatusMessage(message);
  }
  
  
  
  
}

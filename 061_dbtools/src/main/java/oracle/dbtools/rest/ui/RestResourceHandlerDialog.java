/*
 * Dialog for creating or editing a resource handler. One constructor pair starts from an HTTP
 * method type and a page size, defaulting to 25 with jobs off; the other pair starts from an
 * existing handler. initPanel picks the matching panel constructor depending on whether a handler
 * was given. On action the panel is validated, and the dialog is either disposed or shows the
 * panel's errors.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler;

public class RestResourceHandlerDialog extends RestBaseDialog
{
  public RestResourceHandlerDialog( RestResourceHandler.HTTP_METHOD_TYPE methodType )
  {
    this( methodType, 25, false );
  }
  
  public RestResourceHandlerDialog( RestResourceHandler.HTTP_METHOD_TYPE methodType, long itemsPerPage, boolean jobsEnabled )
  {
    super( RestArb.getString( "LABEL_RESOURCE_HANDLER" ), "f1_rest_handler_html" );
    
    _methodType = methodType;
    _itemsPerPage = itemsPerPage;
    
    initPanel( jobsEnabled );
  }
  
  public RestResourceHandlerDialog( RestResourceHandler handler )
  {
    this( handler, false );
  }
  
  public RestResourceHandlerDialog( RestResourceHandler handler, boolean jobsEnabled ) 
  {
    super( RestArb.getString( "LABEL_RESOURCE_HANDLER" ), "f1_rest_handler_html" );
    
    _methodType = handler.getMethodType();
    _handler = handler;
    
    initPanel( jobsEnabled );
  }

  
  private void initPanel( boolean jobsEnabled )
  {
    if ( _handler == null ) 
      _handlerPanel = new RestResourceHandlerPanel( _methodType, _itemsPerPage, jobsEnabled );
    else
      _handlerPanel = new RestResourceHandlerPanel( _handler, jobsEnabled );
    
    this.setPanel( _handlerPanel );
  }
  
  protected JPanel getPanel()
  {
    return _handlerPanel;
  }
  
  /**
   * Asks the panel for its values on each call; actionPerformed stores nothing.
   */
  public RestResourceHandler getObject()
  {
    return _handlerPanel.getValues();
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    if ( _handlerPanel.validInfo() ) 
    {
      this.getDialog().dispose();
    }
    else 
    {
      this.showError( _handlerPanel.getErrorMessage() );
    }
  }
  
  
  private RestResourceHandlerPanel _handlerPanel;
  private RestResourceHandler _handler;
  private RestResourceHandler.HTTP_METHOD_TYPE _methodType;
  /**
   * Used only for a new handler; it stays 0 when an existing handler is edited.
   */
  private long _itemsPerPage;
}

/*
 * Single-field form for a REST role name. validInfo trims the text, requires it and rejects names
 * in the taken list, filling a message list that getErrorMessage joins. getValues then writes the
 * trimmed name into the role. The listener hooks are empty.
 */
package oracle.dbtools.rest.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestRole;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

public class RestRolePanel extends JPanel
{
  public RestRolePanel() 
  {
    this( null );
  }
  
  public RestRolePanel( RestRole role )
  {
    this( role, null );
  }

  
  public RestRolePanel( RestRole role, String username )
  {
    super();
    
    _role = role;
    
    createPanel();
  }

  
	private void initializeComponents()
  {
    _name = new JTextField();
	  
	  // Without a role, the field starts empty.
	  if ( _role != null ) 
	  {
	    _name.setText( _role.getName() );
	  }

	  
	  _name.requestFocusInWindow();
	}
	
  private void createPanel()
  {
    this.initializeComponents();
    setLayout(new GridBagLayout());
    
    JLabel nameLbl = new JLabel();
    
    ResourceUtils.resLabel( nameLbl, _name, RestArb.getString( "LABEL_ROLE" ) );
    
    int row = 0;
    JPanel namePanel = new JPanel( new GridBagLayout() );
    namePanel.add( nameLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 0, 0, 6 ), 0, 0 ) );
    namePanel.add( _name, new GridBagConstraints( 1, row, 1, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 0, 8 ), 0, 0 ) );
    
    JPanel aboutPanel = new JPanel( new GridBagLayout() );   
    row = 0;
    aboutPanel.add( namePanel, new GridBagConstraints( 0, row, 2, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 8, 8, 8 ), 0, 0 ) );
    
    row = 0;
    row++;
    add( namePanel, new GridBagConstraints( 0, row, 1, 1, 1.0, .1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    
    this.addListeners();
  }
  
  public void addListeners() 
  {
  }
  
  public void removeListeners() 
  {
  }
  
  public boolean validInfo() 
  {
    // One list is reused per check and cleared so that old messages do not carry over.
    if ( _errMsg == null )
      _errMsg = new ArrayList<String>();
    else
      _errMsg.clear();
    
    String name = "";
    
    name = ( _name.getText() != null ? _name.getText().trim() : "" );

    
    // Existing names are matched exactly against the trimmed text,
    // the same value that is stored.
    if ( RestUtils.emptyValue( name ) )
      this.setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString("LABEL_ROLE") ) );
    else 
    {     
      if ( this.isExistRoleName( name ) )
        this.setErrorMessage( RestArb.format( "VALUE_ALREADY_EXIST", RestArb.getString( "LABEL_ROLE" ) ) );
    }
        
    // On any error, focus returns to the name field.
    if ( _errMsg.size() > 0 )
      _name.requestFocusInWindow();
    
    return ( _errMsg.size() == 0 );
  }
  
  /**
   * Edits the role passed in rather than copying it, so the caller's object gets the new name.
   * With no role, a new one is created and kept, so later calls return that same instance.
   */
  public RestRole getValues()
  {
    if ( _role == null )
      _role = new RestRole();
    
    String s = ( _name.getText() != null ? _name.getText().trim() : "" );
    _role.setName( s );

    
    return _role;
  }
  
  /**
   * _errMsg is null until validInfo or setErrorMessage runs, so validInfo must come first; each
   * message ends with a newline.
   */
  public String getErrorMessage() 
  {
    StringBuffer sbuf = new StringBuffer();
    for ( String s : _errMsg ) 
      sbuf.append( s ).append( "\n" );
    
    return sbuf.toString();
  }
  
  private void setErrorMessage( String s ) 
  {
    if ( _errMsg == null ) 
    {
      _errMsg = new ArrayList<String>();
    }
    
    _errMsg.add( s );
  }
  
  public void setExistingNames( List<String> names ) 
  {
    _existingNames = names;
  }
  
  /**
   * Uses List.contains, so matching is case-sensitive; a null or empty list means no name is
   * taken.
   */
  public boolean isExistRoleName( String name ) 
  {
    if ( _existingNames != null && !_existingNames.isEmpty() )
      return _existingNames.contains( name );
    else
      return false;
    
  }
  
	
  private JTextField _name;
  private RestRole _role;
  
  
  private List<String> _existingNames;
  /**
   * Messages from the most recent validInfo call.
   */
  private List<String> _errMsg;	
  

}

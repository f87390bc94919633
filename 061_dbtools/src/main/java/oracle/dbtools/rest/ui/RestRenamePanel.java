/*
 * Generic rename form for one REST object: a disabled field shows the old name and an editable
 * field takes the new one. The labels are built from the resource key passed in as the object
 * type. validInfo checks the new name and gathers messages. After that, getErrorMessage joins
 * them, or getValues and getNewName return the text. addListeners and removeListeners do nothing.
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
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

public class RestRenamePanel extends JPanel
{
  /**
   * nlsKeyRestType is a resource key, and its text fills the old-name label and every validation
   * message.
   */
  public RestRenamePanel( String nlsKeyRestType, String oldName, List<String> existingNames )
  {
    super();

    _nlsKeyRestType = nlsKeyRestType;
    _oldName = oldName;
    _existingNames = existingNames;
    
    createPanel();
  }

  
  private void initializeComponents()
  {
    _oldNameTF = new JTextField();
    _newNameTF = new JTextField();
    
    // With a null old name the field stays empty and editable, and the same-name check then
    // compares against the empty text.
    if ( _oldName != null )
    {
      _oldNameTF.setText( _oldName );
      _oldNameTF.setEnabled( false );
    }


    _newNameTF.requestFocusInWindow();
  }
  
  private void createPanel()
  {
    this.initializeComponents();
    setLayout(new GridBagLayout());
    
    JLabel oldNameLbl = new JLabel();
    String olmKey = RestArb.format( "RENAME_OLD_NAME", RestArb.getString( _nlsKeyRestType ) );
    
    JLabel newNameLbl = new JLabel();
    String nnmKey = RestArb.getString( "RENAME_NEW_NAME" );
    
    ResourceUtils.resLabel( oldNameLbl, _oldNameTF, olmKey );
    ResourceUtils.resLabel( newNameLbl, _newNameTF, nnmKey );
    
    int row = 0;
    JPanel namePanel = new JPanel( new GridBagLayout() );
    namePanel.add( oldNameLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 0, 0, 6 ), 0, 0 ) );
    namePanel.add( _oldNameTF, new GridBagConstraints( 1, row, 1, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 0, 8 ), 0, 0 ) );
    
    row++;
    namePanel.add( newNameLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 0, 0, 6 ), 0, 0 ) );
    namePanel.add( _newNameTF, new GridBagConstraints( 1, row, 1, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 0, 8 ), 0, 0 ) );
    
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
  
  /**
   * Text is compared untrimmed, so ' hr' differs from 'hr' in both the same-name and duplicate
   * checks. The checks run in order and stop at the first hit: empty, then equal to the old name,
   * then already taken, so at most one message is added.
   */
  public boolean validInfo() 
  {
    if ( _errMsg == null )
      _errMsg = new ArrayList<String>();
    else
      _errMsg.clear();

    String oldName = "";
    String newName = "";
    
    oldName = _oldNameTF.getText();
    newName = _newNameTF.getText();
    
    if ( RestUtils.emptyValue( newName ) ) 
    {
      this.setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString( _nlsKeyRestType ) ) );
    }
    else if ( newName.equals( oldName ) )
    {
      this.setErrorMessage( RestArb.format( "NEW_NAME_SAME_OLD_NAME", RestArb.getString( _nlsKeyRestType ) ) );
    }
    else {     
      
      if ( this.isExistName( newName ) )
      {
        this.setErrorMessage( RestArb.format( "VALUE_ALREADY_EXIST", RestArb.getString( _nlsKeyRestType ) ) );
      }
      
    }
       
    // Any message sends focus back to the new-name field, the only editable one.
    if ( _errMsg.size() > 0 )
      _newNameTF.requestFocusInWindow();
    
    return ( _errMsg.size() == 0 );
  }
  
  /**
   * Returns the untrimmed text, the same as getNewName.
   */
  public String getValues()
  {
    String name = _newNameTF.getText();
    return name;
  }
  
  /**
   * Needs validInfo to have run first, since _errMsg starts as null; each message ends with a
   * newline.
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
   * Uses List.contains, so matching is exact; a null or empty list means nothing counts as taken.
   */
  public boolean isExistName( String name ) 
  {
    if ( _existingNames != null && !_existingNames.isEmpty() )
      return _existingNames.contains( name );
    else
      return false;
    
  }
  
  public String getNewName() 
  {
    return _newNameTF.getText();
  }
  
	
  private JTextField _oldNameTF;
  private JTextField _newNameTF;
  
  private String _nlsKeyRestType;
  private List<String> _existingNames;
  private List<String> _errMsg;	
  
  private String _oldName;
  
  private String _newName;
}

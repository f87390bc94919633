/*
 * Builds the form for renaming a REST module: read-only fields hold the current name and URI
 * prefix, editable fields take the new ones, and a bold label previews the prefix beside a host
 * text. A key listener on the new-prefix field keeps that preview in step as the user types.
 * validInfo collects every problem into a message list and moves focus to a field. After that,
 * getErrorMessage joins the messages, or getValues builds a fresh RestModule from the trimmed
 * text. The taken names and prefixes must be set through their setters before validInfo for
 * duplicates to be caught.
 */
package oracle.dbtools.rest.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

public class RestRenameModulePanel extends JPanel
{
  public RestRenameModulePanel( RestModule module ) 
  {
    this( module, null );
  }
  
  
  /**
   * A non-null username is lower-cased and later placed in the example host text when no base URI
   * is available.
   */
  public RestRenameModulePanel( RestModule module, String username )
  {
    super();
    
    _module = module;
    
    if ( username != null )
      _schema = username.toLowerCase();
    
    createPanel();
  }

  
	private void initializeComponents()
  {
    _oldName = new JTextField();
    _name = new JTextField();
    
    _oldUriPrefix = new JTextField();
    _uriPrefix = new JTextField();
    _modURIExample = new JLabel();
	  
    Font f = _modURIExample.getFont();
    // Keeps the current size and style and ORs in bold, so an italic font stays italic as well.
    _modURIExample.setFont( f.deriveFont( f.getStyle()|Font.BOLD, f.getSize() ) );
    
	  if ( _module != null )
	  {  
      _oldName.setText( _module.getName() );
	    _name.setText( _module.getName() );
      
	    _oldUriPrefix.setText( _module.getURIPrefix() );
	    _uriPrefix.setText( _module.getURIPrefix() );
	    
	    // The preview gets a leading slash when the prefix lacks one, so a prefix of hr shows as
	    // /hr; a prefix that RestUtils.emptyValue treats as empty is shown unchanged.
	    String up = _uriPrefix.getText();
	    if ( !RestUtils.emptyValue( up ) )
	      if ( !up.startsWith( "/") )
	        up = "/" + up;
	    
	    _modURIExample.setText( up );
	  }
	  
	  
	  _name.requestFocusInWindow();
	}
	
  private void createPanel()
  {
    this.initializeComponents();
    setLayout(new GridBagLayout());
    
    JLabel oldNameLbl = new JLabel();
    JLabel nameLbl = new JLabel();

    JLabel oldUriPrefixLbl = new JLabel();
    JLabel uriPrefixLbl = new JLabel();
    JLabel exampleLbl = new JLabel( RestArb.getString( "URI_EXAMPLE_LABEL" ) );
    JLabel httpPartLbl = new JLabel();
    
    ResourceUtils.resLabel( oldNameLbl, _oldName, RestArb.getString( "MODULE_NAME" ) );
    ResourceUtils.resLabel( nameLbl, _name, RestArb.getString( "RENAME_NEW_NAME" ) );
   
    ResourceUtils.resLabel( oldUriPrefixLbl, _oldUriPrefix, RestArb.getString( "URI_PREFIX" ) );
    ResourceUtils.resLabel( uriPrefixLbl, _uriPrefix, RestArb.getString( "RENAME_NEW_URI_PREFIX" ) );
    
    String port = "";
    
    // When a base URI is known, its text is used with the last character dropped, whatever that
    // character is; with a base ending in '/', the slash that the preview adds then supplies the
    // separator. Otherwise a localized example host text is used, with the schema filled in when
    // one was given.
    URI uri = RestUtils.getBaseURI();
    if ( uri != null ) 
    {
      port = uri.toString();
      port = port.substring( 0, port.length() -1 );
    }
    else 
    {
      if ( _schema != null )
        port = RestArb.format( "HTTP_EXAMPLE_HOST_PORT2", _schema );
      else
        port = RestArb.getString( "HTTP_EXAMPLE_HOST_PORT" );
    }
    
    // httpPartLbl carries the host text; it sits in column 1 of the example row, with the prefix
    // preview in column 2.
    ResourceUtils.resLabel( httpPartLbl, _modURIExample, port );
    
    int row = 0;
    JPanel namePanel = new JPanel( new GridBagLayout() );
    namePanel.add( oldNameLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 0, 0, 6 ), 0, 0 ) );
    namePanel.add( _oldName, new GridBagConstraints( 1, row, 1, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 0, 8 ), 0, 0 ) );
    row++;
    namePanel.add( nameLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 0, 0, 6 ), 0, 0 ) );
    namePanel.add( _name, new GridBagConstraints( 1, row, 1, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 0, 8 ), 0, 0 ) );
    
    row = 0;
    JPanel uriPanel = new JPanel( new GridBagLayout() );
    uriPanel.add( oldUriPrefixLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 8, 8, 6 ), 0, 0 ) );
    // The prefix fields span two columns so they line up with the host text and preview in the
    // example row below.
    uriPanel.add( _oldUriPrefix, new GridBagConstraints( 1, row, 2, 1, .5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 8, 8 ), 0, 0 ) );
    row++;
    uriPanel.add( uriPrefixLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 8, 8, 8, 6 ), 0, 0 ) );
    uriPanel.add( _uriPrefix, new GridBagConstraints( 1, row, 2, 1, .5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 8, 0, 8, 8 ), 0, 0 ) );
    row++;
    uriPanel.add( exampleLbl, new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 4, 8, 8, 6 ), 0, 0 ) );
    uriPanel.add( httpPartLbl, new GridBagConstraints( 1, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 4, 0, 8, 0 ), 0, 0 ) );
    uriPanel.add( _modURIExample, new GridBagConstraints( 2, row, 1, 1, .5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 4, 0, 8, 8 ), 0, 0 ) );
    row++;
    LayoutControl.GBC.addVSpring( uriPanel, row );
    UIUtils.makeTitledBorder( uriPanel, RestArb.getString( "URI_TITLE" ) );
    
    // The old-value fields are shown for reference only and cannot be edited.
    _oldName.setEnabled( false );
    _oldUriPrefix.setEnabled( false );
    
    JPanel aboutPanel = new JPanel(new GridBagLayout());
    
    row = 0;
    aboutPanel.add(namePanel, new GridBagConstraints(0, row, 2, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
    row++;
    aboutPanel.add(uriPanel, new GridBagConstraints(0, row, 2, 1, 1.0, .5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
    row = 0;
    row++;
    // The content panel sits in row 1 and the vertical spring in row 2 takes the spare height,
    // which keeps the form at the top.
    add(aboutPanel, new GridBagConstraints(0, row, 1, 1, 1.0, .1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    row++;
    
    LayoutControl.GBC.addVSpring( this, row );
    
    this.addListeners();
  }
  
  /**
   * Adds the preview listener only when the prefix field reports no key listeners, so calling this
   * again does not stack a second one.
   */
  public void addListeners() 
  {
    if ( _uriPrefix != null )
    {
      KeyListener[] l = _uriPrefix.getKeyListeners();
      if ( l.length == 0 )
      {
        _uriPrefix.addKeyListener( new KeyListener() 
        {
            @Override
            public void keyPressed(KeyEvent e) 
            {}
  
  
            @Override
            public void keyReleased(KeyEvent e) 
            {
              // Uses the raw, untrimmed text, unlike validInfo; an empty field clears the preview.
              String up = RestRenameModulePanel.this._uriPrefix.getText();
              
              if ( up != null && !up.isEmpty() )
                if ( !up.startsWith( "/") )
                  up = "/" + up;
                
              RestRenameModulePanel.this._modURIExample.setText( up );
            }
  
            @Override
            public void keyTyped(KeyEvent e) 
            {}
          }
        );
      }
    }

  }
  
  /**
   * Removes every key listener on the prefix field, not only the one added here; after this,
   * addListeners can attach a fresh one.
   */
  public void removeListeners() 
  {
    if ( _uriPrefix != null )
    {
      KeyListener[] l = _uriPrefix.getKeyListeners();
      for ( KeyListener aL : l ) 
      {
        _uriPrefix.removeKeyListener( aL );
      }
    }
  }
    
  /**
   * One list is reused and cleared on each call, so messages from an earlier check do not linger.
   */
  public boolean validInfo() 
  {
    if ( _errMsg == null )
      _errMsg = new ArrayList<String>();
    else
      _errMsg.clear();
    
    String name = "";
    String uriPrefix = "";
    
    boolean nameError = false;
    boolean uriPrefixError = false;
    
    name = ( _name.getText() != null ? _name.getText().trim() : "" );
    uriPrefix = ( _uriPrefix.getText() != null ? _uriPrefix.getText().trim() : "" );
    
    if ( RestUtils.emptyValue( name ) )
      this.setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString("LABEL_MODULE_NAME") ) );
    else 
    {     
      if ( this.isExistModuleName( name ) )
        this.setErrorMessage( RestArb.format( "VALUE_ALREADY_EXIST", RestArb.getString( "LABEL_MODULE_NAME" ) ) );
    }
    
    if ( RestUtils.emptyValue( uriPrefix ) )
    {
      this.setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString("LABEL_URI_PREFIX") ) );
    }
    else 
    {
      if ( RestModulePanel.isExistUriPrefix( uriPrefix, _uriPrefixes ) )
        this.setErrorMessage( RestArb.format( "VALUE_ALREADY_EXIST", RestArb.getString( "LABEL_URI_PREFIX" ) ) );
    }
       
    
    
    // nameError becomes true for any message so far, including the two prefix checks. For example,
    // a unique name with a taken prefix still sends focus to the name field.
    if ( _errMsg.size() > 0 )
      nameError = true;

    // check uri syntax
    try 
    {
      // The URI is built only to check syntax, and the result is discarded. An empty string
      // parses, so an empty prefix gets just the required message, while a prefix containing a
      // space, such as 'my mod', adds the syntax message.
      new URI( uriPrefix );
    }
    catch ( URISyntaxException urise ) 
    {
      this.setErrorMessage( RestArb.format( "URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_PREFIX") ) );
      uriPrefixError = true;
    }
    
    
    // Focus goes to the prefix field only when URI syntax is the sole problem, e.g. name 'hr' with
    // prefix 'a b'.
    if ( _errMsg.size() > 0 ) 
    {
      if ( nameError == true )
        _name.requestFocusInWindow();
      else if ( uriPrefixError == true )
        _uriPrefix.requestFocusInWindow();
    }
    
    
    return ( _errMsg.size() == 0 );
  }
  
  /**
   * Builds a new RestModule rather than editing the one passed in, so only the name and URI prefix
   * are set on the result.
   */
  public RestModule getValues()
  {
    RestModule m = new RestModule();
    String s = "";
    
    // Values are trimmed here, as in the checks above.
    s = ( _name.getText() != null ? _name.getText().trim() : "" );
    m.setName( s );
    
    s = ( _uriPrefix.getText() != null ? _uriPrefix.getText().trim() : "" );
    m.setURIPrefix( s );
    
    return m;
  }
  
  /**
   * Each message is followed by a newline, the last one included. _errMsg stays null until
   * validInfo or setErrorMessage runs, so validInfo must be called first.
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
   * Uses List.contains, so matching is exact and case-sensitive; a null or empty list means no
   * name is taken.
   */
  public boolean isExistModuleName( String name ) 
  {
    if ( _existingNames != null && !_existingNames.isEmpty() )
      return _existingNames.contains( name );
    else
      return false;
  }
  
  public void setExistingUriPrefixes( List<String> uriPrefixes ) 
  {
    _uriPrefixes = uriPrefixes;
  }
  
  
  /**
   * Compares the raw field text with the module passed in; with no module it returns false.
   */
  public boolean valuesChanged() 
  {
    if ( _module != null )
    {
      if ( RestUtils.valuesDifferent( _module.getName(), _name.getText() ) )
        return true;
      
      if ( RestUtils.valuesDifferent( _module.getURIPrefix(), _uriPrefix.getText() ) )
        return true; 
    }
    
    return false;
  }
	
  private JTextField _oldName;
  private JTextField _name;
  private JTextField _oldUriPrefix;
  private JTextField _uriPrefix;
  private JLabel _modURIExample;
  private RestModule _module;
  
  /**
   * Null or empty means no module name counts as taken.
   */
  private List<String> _existingNames;
  private List<String> _uriPrefixes;
  
  /**
   * Lower-cased username, or null when none was given.
   */
  private String _schema;
  
  private List<String> _errMsg;	
}

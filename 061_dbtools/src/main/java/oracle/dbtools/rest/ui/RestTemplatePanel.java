/*
 * Builds the form for a REST template: a URI pattern with a live example URL, a 0–9 priority
 * slider, an optional comments field, and an entity-tag choice. The area below that choice
 * switches between a read-only description and a query editor bound to a database connection. The
 * constructor stores its arguments and then calls createPanel, which runs initializeComponents to
 * fill the fields and add listeners, lays out the rows, and builds the sub-panel matching the
 * current tag. validInfo gathers the messages that getErrorMessage joins, getValues writes the
 * fields into the template, and valuesChanged compares them with an original. removeListeners
 * releases the key listeners, the code insight plugin and the connection combo box.
 */
package oracle.dbtools.rest.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.IDBConnectionComboBoxListener;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.utils.RestTemplatePattern;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class RestTemplatePanel extends JPanel {

    private  JTextField         _uriPattern;
    private  JTextField         _comments;
    /**
     * Items are the NLS labels of ENTITY_TAG_TYPE in ordinal order, so every reader maps the
     * selected index back through values()[index].
     */
    private  JComboBox<String>	_entityTag;
	 
    /**
     * Shows the host and module prefix; _templateURIExample beside it shows the pattern part of
     * the example URL.
     */
    private  JLabel             _uriExample1;
    private  JLabel             _templateURIExample;
    private  RestTemplate _template;
    /**
     * Messages from the latest validInfo run; it is cleared at the start of each run and stays
     * null until the first message or validation.
     */
    private  List<String> 		_errMsg;

    /**
     * Patterns that validInfo rejects as duplicates; null or empty disables that check.
     */
    private  List<String> 		_existingURIs;
    private JSlider               _prioritySlider;
    
    private JPanel		_descripPanel;
    private JPanel		_eTagPanel;
	private BasicEditorPane _queryEditor;
	private JTextPane			_descrip;
	private JPanel				_queryPanel;
	private DBConnectionComboBox _dbConnectionCB;
	/**
	 * Qualified name of the connection for the entity-tag query and code insight; taken from the
	 * template and replaced whenever the combo box opens a connection.
	 */
	private String				_currQualConnName;
	private CompletionInsight 	_codeInsight = null ;
	private ConnnectionOpenListener _connOpenListener  ;
    
    /**
     * True when the example prefix does not end with '/', so the pattern display must add a
     * leading slash to read as one URL.
     */
    private boolean _includeSlash;
    private  boolean _showComments;
    private  String _schema;
    
    public RestTemplatePanel(RestTemplate template, boolean showComments )
    {
    	this( template, null, showComments);
    }
    
    
    /**
     * The fields must be set before createPanel, because initializeComponents reads _template and
     * _schema.
     */
    public RestTemplatePanel(RestTemplate template, String schema, boolean showComments )
    {
        _template = template;
        _schema = schema;
        _showComments = showComments;
        createPanel();
    }

    private void initializeComponents() {

        _uriPattern = new JTextField();
        _uriExample1 = new JLabel();
        _templateURIExample = new JLabel() ;
        _comments = new JTextField();
        Font labelFont  = _templateURIExample.getFont();
           
        // set URI example label bold
        Font newFont = labelFont.deriveFont((labelFont.getStyle() | Font.BOLD),
                                            labelFont.getSize());
         _templateURIExample.setFont(newFont);

        // Range is 0 to 9 with one snap per step; the starting value is the template's priority,
        // or 0 without a template.
        _prioritySlider = new JSlider(0, 9,
        		                      (_template!=null)?_template.getPriority():0);
        _prioritySlider.setMinorTickSpacing(1);
        _prioritySlider.setPaintTicks(true);
        _prioritySlider.setPaintTrack(true);
        _prioritySlider.setSnapToTicks(true);
        
        //Create the label table for the slider.
        Hashtable labelTable = new Hashtable();
        // Only 0, 4 and 9 are labelled; the other ticks have no text.
        labelTable.put( Integer.valueOf( 0), new JLabel(RestArb.getString("LOW")) );
        labelTable.put( Integer.valueOf( 4), new JLabel(RestArb.getString("MEDIUM")) );
        labelTable.put( Integer.valueOf( 9), new JLabel(RestArb.getString("HIGH")) );
        _prioritySlider.setLabelTable(labelTable);
        
        //Turn on labels;
        _prioritySlider.setPaintLabels(true);
        
        RestTemplate.ENTITY_TAG_TYPE[] types = RestTemplate.ENTITY_TAG_TYPE.values();
        String[] nlsChoices = new String[types.length];
        int count = 0;
        for  ( RestTemplate.ENTITY_TAG_TYPE type : types)
        {
	      // Fills the choices in ordinal order, which keeps combo index equal to enum ordinal.
	      nlsChoices[count++] = type.getNLS();
        }
        _entityTag = new JComboBox<String>( nlsChoices );
        
        if ( _template != null )
        {
            _uriPattern.setText(_template.getURIPattern()) ;
            _comments.setText(_template.getComments());
            int typeOrd = 0;
            // A template with no entity tag selects index 0, the first constant.
            if ( _template.getEntityTag() != null)
            {
            	typeOrd = _template.getEntityTag().ordinal();
            }
	        _entityTag.setSelectedIndex( typeOrd );
	        // Only a non-null connection name is copied, so _currQualConnName stays null
	        // otherwise.
	        if ( _template.getConnectionName() != null )
	        {
	        	_currQualConnName = _template.getConnectionName();
	        }
        }
        else
        {
          _entityTag.setSelectedIndex( 0 );
        }

        // Fills in a default module example; RestTemplateDialog later calls setModuleURIExample
        // again with the real module URI and schema.
        setModuleURIExample( RestArb.getString("URI_MODULE_DEFAULT"), _schema);

        // At this point _queryEditor is still null, so addListeners only adds the key listener for
        // the pattern field.
        addListeners();
        
    }


    private void createPanel() {

    	initializeComponents();

    	setLayout( new GridBagLayout()); 
    	      
        JLabel uriTemplateLabel = new JLabel();     
        JLabel example1Label = new JLabel( RestArb.getString("URI_EXAMPLE_LABEL"));
        JLabel priorityLabel = new JLabel();
        JLabel entityTagLabel = new JLabel();

        ResourceUtils.resLabel(uriTemplateLabel, _uriPattern, RestArb.getString("URI_TEMPLATE"));
        ResourceUtils.resLabel(priorityLabel, _prioritySlider, RestArb.getString("PRIORITY"));
        ResourceUtils.resLabel(entityTagLabel, _entityTag, RestArb.getString("ENTITY_TAG"));

        // Uses the prefix label's current text as its resLabel text and links it to the pattern
        // display next to it.
        ResourceUtils.resLabel(_uriExample1, _templateURIExample, _uriExample1.getText()) ;
       
    	int gridy = 0;
    	// URI panel
        JPanel uriPanel = new JPanel( new GridBagLayout());
           uriPanel.add( uriTemplateLabel,
                               new GridBagConstraints( 0, gridy, 1, 1, 0.0, 0.0, 
                            		                   GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                  new Insets( 8, 8, 8, 6), 0, 0)  );
           uriPanel.add( _uriPattern,
                               new GridBagConstraints( 1, gridy, 2, 1, 0.5, 1.00, 
                            		                   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                  new Insets( 8, 0, 8, 8), 0, 0)  );
           gridy++;

           uriPanel.add( example1Label,
                         new GridBagConstraints( 0, gridy, 1, 1, 0.0, 0.0, 
                        	                     GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                        	    new Insets( 4, 8, 8, 6), 0, 0)  );

           uriPanel.add( _uriExample1,
                         new GridBagConstraints( 1, gridy, 1, 1, 0.0, 0.0, 
                        		                 GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                        	    new Insets( 4, 0, 8, 0), 0, 0)  );
           uriPanel.add( _templateURIExample,
                         new GridBagConstraints( 2, gridy, 1, 1, 0.5, 1.00, 
                        		                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                        	    new Insets( 4, 0, 8, 8), 0, 0)  );
           
           UIUtils.makeTitledBorder(uriPanel, RestArb.getString("URI_TITLE") );
         

        // priority panel
        int gridy2 = 0;
           JPanel entityTagPanel = new JPanel( new GridBagLayout());
           entityTagPanel.add( priorityLabel,
                               new GridBagConstraints( 0, gridy2, 1, 1, 0.0, 0.0, 
                            		                   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                  new Insets( 8, 0, 0, 6), 0, 0)  );

           entityTagPanel.add( _prioritySlider,
                   new GridBagConstraints( 1, gridy2, 1, 1, 1.0, 1.00, 
            		                       GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                  new Insets( 8, 0, 0, 8), 0, 0)  );

           _queryPanel = new JPanel( new GridBagLayout());
           _descripPanel = new JPanel( new GridBagLayout());
           
           int gridyETag = 0;
           _eTagPanel = new JPanel( new GridBagLayout());
           
           
           _eTagPanel.add( entityTagLabel,
                   new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
        		                           GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                              new Insets( 8, 8, 0, 6), 0, 0)  );
           _eTagPanel.add( _entityTag, 
                   new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, 
        		                       GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                              new Insets( 8, 0, 0, 8), 0, 0)  );
           
           // _descripPanel and _queryPanel share the cell at column 0, row 2. Only one is visible
           // at a time: the query panel starts hidden and checkEntityTagSelection decides which
           // one shows.
           _eTagPanel.add(_descripPanel,
        	 new GridBagConstraints( 0, 2, 2, 2, 1.00, 1.00, 
        		                     GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
        		                     new Insets( 0, 8, 4, 0), 0, 0 )
           );
           
           _eTagPanel.add(_queryPanel,
           	 new GridBagConstraints( 0, 2, 2, 2, 1.00, 1.00, 
        		                     GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
        		                     new Insets( 0, 8, 4, 0), 0, 0 )
           );           
           _queryPanel.setVisible( false );

                 
           _eTagPanel.add( Box.createGlue(),
         	 new GridBagConstraints( 0, 3, 2, 1, 0.10, 0.10, 
         			 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets( 0, 0, 10, 0), 0, 0 )
           );


           UIUtils.makeTitledBorder(_eTagPanel, RestArb.getString("ENTITY_TAG_TITLE") );



    	int gridy3 = 0;
        add(uriPanel,
            new GridBagConstraints( 0, gridy3, 1, 1, 1.0, 0.0, 
            		                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                    new Insets( 0, 0, 0, 0), 0, 0) );
        gridy3++;
        
        add( entityTagPanel,
             new GridBagConstraints( 0, gridy3, 1, 1, 1.0, 0.0, 
            		                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets( 8, 0, 8, 0), 0, 0) );

        // The comments row is added only when _showComments is set. The field still exists either
        // way, so getValues writes its text, and valuesChanged ignores it when hidden.
        if(_showComments) {
          JLabel commentsLabel = new JLabel();
          ResourceUtils.resLabel( commentsLabel, _comments, DDLResources.getString( "GEN_COMMENTS"));
          
          JPanel commentPanel = new JPanel( new GridBagLayout());
          commentPanel.add( commentsLabel,
                            new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, 
                           		                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                 new Insets( 8, 0, 8, 6), 0, 0)  );
          commentPanel.add( this._comments,
                            new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.5, 
                                                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                 new Insets( 8, 0, 8, 8), 0, 0) );
          gridy3++;
          add( commentPanel,
               new GridBagConstraints( 0, gridy3, 1, 1, 1.0, 0.0, 
                                       GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                 new Insets( 8, 0, 8, 0), 0, 0) );
        }
        
        gridy3++;        
        add( _eTagPanel,
                new GridBagConstraints( 0, gridy3, 1, 1, 1.0, 1.0, 
               		                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                                    new Insets( 10, 0, 0, 0), 0, 0 ) );

        _uriPattern.requestFocusInWindow();
        
        // show the panel matching the initial entity tag selection
        checkEntityTagSelection();
        
        _entityTag.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				checkEntityTagSelection();
			}
		});
        
        
    }
    

    public void checkEntityTagSelection()
    {
        // Relies on the combo order matching values(); a QUERY selection shows the editor, and any
        // other type shows a description.
        RestTemplate.ENTITY_TAG_TYPE selType = RestTemplate.ENTITY_TAG_TYPE.values()[_entityTag.getSelectedIndex()];
        if ( selType == RestTemplate.ENTITY_TAG_TYPE.QUERY )
        {
        	showQueryPanel();
        }
        else
        {
        	hideQueryPanel( selType );
        }
    	
    }
    
    public void showQueryPanel()
    {
    	// Builds the contents only the first time, when the panel is still empty; later calls just
    	// switch visibility. The connection combo box is created before createQueryEditor, which
    	// may install code insight for a name that is already known.
    	if ( _queryPanel.getComponentCount() == 0)
    	{
    		JLabel descripLabel = new JLabel();
    		ResourceUtils.resLabel( descripLabel, _queryPanel, RestArb.getString("ETAG_QUERY_DESCRIP"));
    		
    		_dbConnectionCB = new DBConnectionComboBox();
    		if ( _currQualConnName != null )
    		{
    		  _dbConnectionCB.setCurrentConnection( _currQualConnName );
    		}
            _connOpenListener = new ConnnectionOpenListener();
            _dbConnectionCB.addConnectionOpenListener( _connOpenListener, null);
            _queryPanel.add( descripLabel,
            		         new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, 
                                                     GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                                     new Insets(8, 0, 0, 6), 0, 0 )  );
            
            _queryPanel.add( _dbConnectionCB.getJComboBox(),
		             new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
		            		                 GridBagConstraints.LINE_START, GridBagConstraints.NONE,
		            		                 new Insets(8, 0, 0, 6), 0, 0 ) );
		    
            _queryPanel.add( createQueryEditor(),
	             new GridBagConstraints( 0, 2, 1, 4, 1.0, 1.0, 
	            		                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
	            		                 new Insets(4, 0, 0, 8), 0, 0 ) );            
    	}
    	
        // Hides the description before showing the query panel, because both occupy the same grid
        // cell.
        if ( _descripPanel.isVisible() )
        {
        	_descripPanel.setVisible(false);
        }
        
        if ( !_queryPanel.isVisible() )
        {
        	_queryPanel.setVisible(true);
        }
        
    	// Revalidation is needed so GridBagLayout lays the cell out again after the visibility
    	// change.
    	_eTagPanel.revalidate();
    	_eTagPanel.repaint();
            	
    }
    
    public void hideQueryPanel( RestTemplate.ENTITY_TAG_TYPE selType)
    {
    	// Builds the read-only description pane lazily, the first time a non-QUERY type is shown.
    	if ( _descripPanel.getComponentCount() == 0)
    	{
    		_descrip = new JTextPane();
    		_descrip.setPreferredSize( new Dimension( 200, 200) );
    		_descrip.setEditable(false);
    		_descrip.setOpaque(false);
    		_descrip.setFocusable(false);
    		
    		int gridX = 0;
    		int gridY = 0;
    		_descripPanel.add( _descrip,
		             new GridBagConstraints( gridX, gridY, 1, 1, 0.2, 0.2, 
		            		                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
		            		                 new Insets(8, 0, 0, 8), 0, 0 ) );
    		gridY++;
            _descripPanel.add( Box.createGlue(),
		             new GridBagConstraints( gridX, gridY, 1, 1, 1.0, 1.0, 
		            		                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		            		                 new Insets(0, 0, 0, 0), 0, 0 ) );

    	}

    	// SECURE_HASH has its own text; any other non-QUERY type gets the "none" description.
    	if ( selType == RestTemplate.ENTITY_TAG_TYPE.SECURE_HASH )
    	{
    		_descrip.setText(RestArb.getString("ETAG_SECURE_DESCRIP"));
    	}
    	else
    	{
    		_descrip.setText(RestArb.getString("ETAG_NONE_DESCRIP"));
    	}
    	    	
        if ( _queryPanel.isVisible() )
        {
        	_queryPanel.setVisible(false);
        }
        
        if ( !_descripPanel.isVisible() )
        {
        	_descripPanel.setVisible(true);
        }                	
    	
    	_eTagPanel.revalidate();
    	_eTagPanel.repaint();
    }
    
    private JScrollPane createQueryEditor() 
    {
      
      _queryEditor = EditorFactory.createIdeEditorPane();
      _queryEditor.setDocument(new BasicDocument("foo.plsql"));
      _queryEditor.installPlugin(new LineGutterPlugin());
      _queryEditor.installPlugin(new LineHighlightPlugin());
      _queryEditor.installPlugin(new HighlightEditorPlugin());
      // A null preferred size lets the editor compute its own size, which the scroll pane then
      // copies.
      _queryEditor.setPreferredSize(null);
      if ( (_template != null) && (_template.getEntityTagQuery()!= null) )
      {
    	  _queryEditor.setText( _template.getEntityTagQuery());
      }
      // Code insight is installed now only when a connection name is already known; otherwise
      // connectionOpened installs it later.
      if ( _currQualConnName != null )
      {
    	  installCodeInsight(_currQualConnName);
      }
      JScrollPane jSP = new JScrollPane(_queryEditor, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  
                                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jSP.setPreferredSize(_queryEditor.getPreferredSize());
      jSP.setSize(jSP.getPreferredSize());
     
      return jSP;
    }
    
    private void installCodeInsight( String qualifiedConnName )
    {
      
      if ( qualifiedConnName != null )
      {
        
        Connections conns = Connections.getInstance();
        // Only Oracle connections get completion. Any earlier plugin is removed first, so at most
        // one CompletionInsight stays installed.
        if ( conns.isOracle(qualifiedConnName) )
        {
          if ( _codeInsight != null )
          {
            _queryEditor.deinstallPlugin(_codeInsight);
          }
          
          _codeInsight = new CompletionInsight(qualifiedConnName, null, null);
          _queryEditor.installPlugin(_codeInsight);
        }
      }
    }
    
    /**
     * Keeps the query editor in step with the combo box: an opened connection updates the name and
     * code insight, a failure reports the error and clears the selection, and a cancel only
     * reports.
     */
    private class ConnnectionOpenListener implements IDBConnectionComboBoxListener 
    {

      public void connectionOpening( ) {
      }

      public void connectionOpened( Connection conn )
      {
        _currQualConnName = Connections.getInstance().getConnectionName(conn);
        installCodeInsight(_currQualConnName);
      }
    
      public void connectionFailed( RaptorTaskEvent e )
      { 
        Throwable ex = e.getThrowable();
        // ConnectionCanceledException is not reported, and other Throwables that are not
        // Exceptions are ignored.
        if ( !(ex instanceof ConnectionCanceledException) ) {
          if ( ex instanceof Exception ) {
            ExceptionHandler.handleException((Exception)ex);
            _dbConnectionCB.setCurrentConnection( null );
      
          }
        }
      }
    
      public void connectionCanceled( RaptorTaskEvent e ) {
        Throwable ex = e.getThrowable();
        if ( !(ex instanceof ConnectionCanceledException) ) {
          if ( ex instanceof Exception ) {
            ExceptionHandler.handleException((Exception)ex);
          }
        }
     
      }
      
    }
    


    public void setModuleURIExample(String moduleURI  ) {
         setModuleURIExample( moduleURI, null);
    }

    /**
     * Example: with schema "HR", the prefix is HTTP_EXAMPLE_HOST_PORT2 formatted with "hr", and
     * module "demo" appends "/demo". That prefix does not end in '/', so _includeSlash becomes
     * true. A module of "/demo/" is appended as is, ends with '/', and sets _includeSlash to
     * false.
     */
    public void setModuleURIExample(String moduleURI, String schema ) {
        // A null or blank module leaves only the host part in the example.
        String uriTail = moduleURI==null ? "" : moduleURI.trim() ;
        String hostPort = "" ;
        if ( schema != null){
            hostPort = RestArb.format( "HTTP_EXAMPLE_HOST_PORT2", schema.toLowerCase() );
        } else {
          URI uri = RestUtils.getBaseURI();
          if (uri!=null) {
            hostPort = uri.toString();
            // Drops the last character of the base URI string, whatever it is.
            hostPort = hostPort.substring( 0, hostPort.length()-1); // remove trailing /
          } else {
            hostPort = RestArb.getString("HTTP_EXAMPLE_HOST_PORT") ;
          }
        }
        String uriExample = hostPort ;
        if ( !RestUtils.emptyValue(uriTail) ){

        	if ( uriTail.startsWith("/")) {
        		uriExample += uriTail;
            } else {
                uriExample += "/"+uriTail;        	
            }
        }
        
        _includeSlash = !uriExample.endsWith("/");
        _uriExample1.setText(uriExample);
    
        // Refreshes the pattern display only when the pattern has text; an empty pattern leaves
        // the display as it was.
        if ( (_uriPattern != null) &&
           !RestUtils.emptyValue( _uriPattern.getText()) )
        {
        	
        	String templateText = _uriPattern.getText();
        	// Like keyReleased, this adds '/' only if the pattern does not already start with one.
        	if ( _includeSlash && !templateText.startsWith("/") ) templateText = "/"+templateText;   
            
            _templateURIExample.setText( templateText );
        }
    }

    public void addListeners() {
        
      // for display of URI example as user types 
      if ( (_uriPattern != null) && (_uriPattern.getKeyListeners().length == 0 ) )
      {
        _uriPattern.addKeyListener(new KeyListener() {

            public void keyTyped( KeyEvent e ) {
            }

            public void keyPressed( KeyEvent e ) {
            }

            // Example: with _includeSlash true and the text "emp/:id", the display becomes
            // "/emp/:id". Empty text is shown unchanged.
            public void keyReleased( KeyEvent e ) {
              
              String templateText = _uriPattern.getText();
              if ( _includeSlash && (templateText != null) && !templateText.isEmpty() && !templateText.startsWith("/"))
              {
            	  templateText =  "/" + templateText;
              }
              
              _templateURIExample.setText(templateText);
            }
        });
      }
      
      //Add connection listener
      if ( (_queryEditor != null) && (_queryPanel.getComponentCount() > 0 ) )
      {
          _dbConnectionCB = new DBConnectionComboBox();
          _connOpenListener = new ConnnectionOpenListener();
          _dbConnectionCB.addConnectionOpenListener( _connOpenListener, null);
          
          if ( _currQualConnName != null )
          {
        	  _dbConnectionCB.setCurrentConnection( _currQualConnName );
              installCodeInsight(_currQualConnName);
          }
      }
    }
    
    /**
     * Clears every key listener on the pattern field, including any added by others, uninstalls
     * code insight and sets it to null, and clears and disposes the combo box.
     */
    public void removeListeners()  {
    	
      if ( _uriPattern!= null )
      {
        for ( KeyListener listener : _uriPattern.getKeyListeners() ) {
          _uriPattern.removeKeyListener( listener );
        }      
      }
      
      if ( _codeInsight != null )
      {
    	  _queryEditor.deinstallPlugin(_codeInsight);
    	  _codeInsight = null;
      }

      if ( _dbConnectionCB != null )
      {
          _dbConnectionCB.setCurrentConnection(null);
    	  _dbConnectionCB.removeConnectionOpenListener();
          _dbConnectionCB.dispose();
      }

    }
    
    /**
     * Checks the URI pattern in one chain where only the first failing test adds a message: empty,
     * then duplicate, then template syntax, then route parsing. The query check runs separately,
     * so both a URI message and a query message can be returned.
     */
    public boolean validInfo()   {
    	
        if ( _errMsg==null ) {
          _errMsg = new ArrayList<String>() ;
        } else {
          _errMsg.clear();
        }
        
        // true when the URI template itself has an error
        boolean eval = false;
        
        String uriTemplate = _uriPattern.getText() ;
        if ( RestUtils.emptyValue(uriTemplate) ) {
          setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString("LABEL_URI_TEMPLATE") ) );
          _uriPattern.requestFocusInWindow();
          eval = true;
        }
        else if ( isExistURI( uriTemplate  ) )  {
          setErrorMessage( RestArb.format( "VALUE_ALREADY_EXIST", RestArb.getString("LABEL_URI_TEMPLATE") ) );
          _uriPattern.requestFocusInWindow();
          eval = true;
        } else if ( RestTemplatePattern.isURITemplatePattern( uriTemplate ) ) {
          if ( !RestTemplatePattern.isValidURITemplate( uriTemplate) ) {
            setErrorMessage( RestArb.format( "URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_TEMPLATE") ) );
            eval = true;
          }
        } else {
          try {
            RestTemplatePattern.getRoutePattern( uriTemplate );
          } catch( Exception e ) {
            setErrorMessage( RestArb.format( "TEMPLATE_URI_SYNTAX_ERROR", uriTemplate, e.getMessage() ) );
            eval = true;
          }
        }
        
        // Check that query has been entered
        if ( (RestTemplate.ENTITY_TAG_TYPE.values()[_entityTag.getSelectedIndex()] == RestTemplate.ENTITY_TAG_TYPE.QUERY ) &&
             RestUtils.emptyValue( this._queryEditor.getText() ) )
        {
            setErrorMessage( RestArb.format( "VALUE_REQUIRED", RestArb.getString("ENTITY_TAG_QUERY") ) );
        } 

        // Focus goes to the pattern field when the URI failed; otherwise the only possible error
        // is the query, so the query editor gets focus.
        if ( _errMsg.size() > 0 ) {
            if ( eval ) {
               _uriPattern.requestFocusInWindow();
            } else {
               _queryEditor.requestFocusInWindow();
            }
        }
        
        return ( _errMsg.size() == 0 );    
    }
    

    /**
     * Creates a template only when none was given and keeps it, so later calls update the same
     * object. A QUERY tag stores the editor text and keeps the earlier connection name when none
     * is known. Any other tag clears both the query and the connection name.
     */
    public RestTemplate getValues() {
        
        if ( _template == null ) {
            _template = new RestTemplate();
        }
        
        _template.setURIPattern( _uriPattern.getText() );
        _template.setPriority(_prioritySlider.getValue() );        
        _template.setComments(_comments.getText() );
        RestTemplate.ENTITY_TAG_TYPE selType = RestTemplate.ENTITY_TAG_TYPE.values()[_entityTag.getSelectedIndex()];
        _template.setEntityTag( selType );
        if ( selType == RestTemplate.ENTITY_TAG_TYPE.QUERY )
        {
            _template.setEntityTagQuery( _queryEditor.getText()  );
            if ( _currQualConnName != null )
            {
            	_template.setConnectionName( _currQualConnName );
            }
        }
        else
        {
        	_template.setEntityTagQuery( null );
        	_template.setConnectionName( null );
        }
        
        return _template;
    }    

    /**
     * Each message is followed by a newline. _errMsg must already exist, created either by
     * validInfo or by setErrorMessage.
     */
    public String getErrorMessage() {
      StringBuffer sb = new StringBuffer();
      for ( String s : _errMsg) {
        sb.append( s ).append( "\n" );
      }
      return sb.toString();
    }

    private void setErrorMessage( String msg ) {
      if ( _errMsg == null ) {
        _errMsg = new ArrayList<String>();
      }
      _errMsg.add( msg );
    }

    public boolean isExistURI( String newURI ) {
        // Matching uses String equality, so it is exact and case-sensitive, with no trimming or
        // slash normalisation.
        if ( _existingURIs != null&& !_existingURIs.isEmpty() ) {
            return _existingURIs.contains( newURI );
        } else {
            return false;
        }
        
    }

    public void setExistingURIs(List<String> _existingURIs) {
        // Keeps the given list reference; no copy is made.
        this._existingURIs = _existingURIs;
    }

    /**
     * Returns false when origTemplate is null. The connection name is never compared, and the
     * query text is compared only while QUERY is selected.
     */
    public boolean valuesChanged( RestTemplate origTemplate )
    {
      if ( origTemplate != null )
      {
        if ( RestUtils.valuesDifferent( origTemplate.getURIPattern(), _uriPattern.getText()) )
        {
          return true;
        }
        if ( _showComments && RestUtils.valuesDifferent( origTemplate.getComments(), _comments.getText()) )
        {
          return true;
        }
        if ( origTemplate.getPriority() != _prioritySlider.getValue())
        {
          return true;
        }
        RestTemplate.ENTITY_TAG_TYPE selType = RestTemplate.ENTITY_TAG_TYPE.values()[_entityTag.getSelectedIndex()];
        // A null original tag is shown as index 0, so it is compared as the first constant.
        RestTemplate.ENTITY_TAG_TYPE origType = ( origTemplate.getEntityTag() != null ) ?
            origTemplate.getEntityTag() : RestTemplate.ENTITY_TAG_TYPE.values()[0];
        if ( origType != selType)
        {
          return true;
        }
        if ( (selType == RestTemplate.ENTITY_TAG_TYPE.QUERY) &&
             RestUtils.valuesDifferent( origTemplate.getEntityTagQuery(), _queryEditor.getText()) )
        {
          return true;
        }
      }
      
      return false;
    }
}

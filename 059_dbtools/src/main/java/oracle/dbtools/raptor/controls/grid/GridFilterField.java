/*
 * A completion text field for entering a grid's filter clause. It applies the trimmed text to the
 * grid on Enter and keeps a most-recently-used history of up to 20 filters in an XML file per
 * query. The history is read lazily into _allFilters and cached until Enter, reset or delete sets
 * it back to null. persistFilters writes the updated history on a background thread. All file
 * access needs _getSaveURL, which returns null outside the SQL Developer extension, and in that
 * case nothing is read or written.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.ExtensionRegistry;
import oracle.ide.help.HelpSystem;
import oracle.ide.marshal.xml.Object2Dom;
import oracle.ide.marshal.xml.Object2DomException;
import oracle.ide.net.URLFactory;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.controls.completionfield.CompletionTextField;

public class GridFilterField extends CompletionTextField
{
  private static final String NAMESPACE_URI    = XMLUtil.toNamespaceURI("Table-filters");
  private static final String ROOT_TAG         = "Filters";
  private volatile Thread _worker; // volatile means 1 visible copy
  
  private RaptorGridTable _grid;
  private List<String> _allFilters = null;
  
  public GridFilterField(RaptorGridTable grid)
  {
    super();
    
    this._grid = grid;
    
    this.addKeyListener( 
      new KeyAdapter() 
      {
         @Override
         public void keyPressed(KeyEvent evt )
         {
           // Enter is ignored while the completion popup is visible, so it can pick a completion
           // instead of applying the filter.
           if (( evt.getKeyCode() == KeyEvent.VK_ENTER )  && !(getPopupHandler().isInsightVisible()))
           {
             final AbstractRaptorGridModel model = _grid.getGridModel();
             // nothing to search if no fields
             if ( model != null && model.getGridColumns() != null)
             {
               String newFilter = getText();
               _grid.setFilterClause(newFilter.trim());
               // Clearing the cache makes the next completion request reread the saved file.
               _allFilters = null;
               
               evt.consume();
               
               GridFilterField.this.requestFocusInWindow();
             }
          }
         }              
      });
    
    HelpSystem.getHelpSystem().registerTopic(this, "f1_datatabfilterfield_html"); //$NON-NLS-1$
  }
  
  /**
   * A missing file or an Object2Dom parse failure leaves the cache null, so the read is retried on
   * the next call. Other errors are logged with the first stack frame as the message.
   */
  List<String> getPersistedFilters() {
    if (this._allFilters == null)
    {
      try
      {
        URL filterFile = _getSaveURL();
        if ( filterFile != null)
        {
          this._allFilters = (List<String>)Object2Dom.newInstance().toObject(filterFile);
        }
      }
      catch (final FileNotFoundException fnfe)
      {
        // the file might not exist - that's okay
      }
      catch (Object2DomException o2de)
      {
      }
      catch (final Exception e)
      {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }    
    }   
    
    return _allFilters;
  }
  
 /**
  * Skipped columns are left out, and each name is quoted when needed, so completions can be pasted
  * straight into a clause.
  */
 protected List<String> getColumnNames()
  {
    final List<String> returnCfgList = new ArrayList<String>();

    AbstractRaptorGridModel model = _grid.getGridModel();
    if (model != null)
    {
      final List<GridColumn> allColumns = model.getGridColumns();
      if (allColumns != null)
      {
        for ( GridColumn col : allColumns )
        {
          if (!col.isSkiped())
          {
            returnCfgList.add(delimitColumnID(col.getOriginal()));
          }
        }
      }
    }
    return returnCfgList;
  }
 
  protected String delimitColumnID( String rawString )
  {
    String processedString = rawString;
    
    // Only names made of uppercase letters, digits, _, $ and # that start with a letter stay bare.
    // For example, EMP_ID is unchanged, while Emp Id becomes "Emp Id". A null name is returned as
    // null.
    if (( rawString != null ) && !( rawString.matches( "[A-Z][A-Z0-9_$#]*" ) )) // is it a valid column name? //$NON-NLS-1$
    {
      processedString = "\""+rawString+"\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    return processedString;
  }
 
  private URL _getSaveURL()
  {
    final ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
    if (registry.findExtension( "oracle.sqldeveloper" ) != null)
    {
      final URL sqlDeveloperDir = registry.getSystemDirectory( "oracle.sqldeveloper" );
      String gridName = _grid.getGridUniqueName();
      if (gridName != null)
        {
          // The last ORDER BY and everything after it are removed, so "SELECT * FROM EMP ORDER BY
          // ENAME" and the unsorted query share one filter file, named from the hash of the
          // remaining text.
          int pos = gridName.lastIndexOf("ORDER BY");
          if (pos > -1)
            gridName = gridName.substring(0, gridName.lastIndexOf("ORDER BY")).trim();
          return URLFactory.newURL( sqlDeveloperDir, gridName.hashCode() + "SavedFilters.xml" );
        } 
    }      
    return null;      
  }
  
  public void persistFilters ()
  {
    final URL urlFile =  _getSaveURL();
    
    final Object2Dom objectToDom = Object2Dom.newInstance();
    objectToDom.setNamespaceURI(NAMESPACE_URI);
    
    _worker = new Thread()
    {
      public void run() 
      {
        try
        {
          // Work on a private copy so the cached list read by the completion popup is never edited here.
          List <String> cachedFilters = getPersistedFilters();
          // The duplicate is removed first, so re-entering an old filter moves it to the front
          // instead of storing it twice.
          List <String> oldFilters = (cachedFilters == null) ? new ArrayList<String>() : new ArrayList<String>(cachedFilters);

          String newFilter = getText().trim();
          if ((!newFilter.equals("")) && oldFilters.contains(newFilter))
          {
            oldFilters.remove(newFilter);
          }
          
          if (!newFilter.equals(""))
          {
            // With 20 entries, the oldest (last) is dropped before the new one is inserted at
            // index 0, keeping the list at 20.
            if (oldFilters.size() >= 20)
            {
              oldFilters.remove(oldFilters.size()-1);
            }
            
            oldFilters.add(0, newFilter);
          }
          
          // Even an empty filter rewrites the file, with the history unchanged.
          objectToDom.toDocument(oldFilters, ROOT_TAG, urlFile);
        }            
        catch (Exception p)
        {
          // no problem if we fail
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, p.getStackTrace()[0].toString(), p);
        }
      }
    };   
    
    // With no save location the thread is built but never started.
    if (urlFile != null)
      _worker.start();
  }
  
  public void reset()
  {
    _allFilters = null;
    setText("");
  }
  
  /**
   * Returns true when there is no save location, when the file is already absent, or when deletion
   * succeeds. It returns false only when delete fails, and in that case the cache is kept.
   */
  public boolean deletePersistedFilters()
  {
    URL saveURL = _getSaveURL();
    
    if (saveURL != null)
    {
      File fileToDelete = null;
      
      try
      {
        fileToDelete = new File( saveURL.toURI() );
      }
      catch (URISyntaxException uise)
      {
        // If the URL is not a valid URI, the raw path is used instead.
        fileToDelete = new File( saveURL.getPath());
      }
      
      if (fileToDelete != null)
      {
        if (!fileToDelete.exists())
        {
          Logger.getLogger( RaptorGridPersistedSettings.class.getClass().getName() ).info(Messages.getString("RaptorGridPersistedSettings.2")); 
          return true;
        }
        
        boolean result = fileToDelete.delete();
        if (result)
        {
          if (_allFilters != null)
            _allFilters.clear();
          _allFilters = null;

          return true;
        }
      }
      
      return false;
    }
    
    return true;
  }
}

/*
 * Loads snippets from several XML sources into one language-to-category map and notifies change
 * listeners after a base reload. load(boolean) parses in a fixed order: files named in the
 * raptor.user.snippets property first, then sources registered by extension hooks or other
 * add-ins, then the bundled snippets.xml. Because SaxHandler replaces entries by name, a later
 * source overrides a same-named snippet from an earlier one. Per-file timestamps, the _reloadBase
 * flag and the _loadingInProgress guard decide what each call rereads.
 */
package oracle.dbtools.raptor.snippet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaResource;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.util.Resource;
import oracle.ide.Addin;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.ide.model.Node;
import oracle.javatools.data.HashStructure;
import oracle.xml.parser.v2.SAXParser;

public class SnippetAddin implements Addin
{
  private static Logger LOGGER = Logger.getLogger(SnippetAddin.class.getName());


  private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-snippet"; //$NON-NLS-1$


  /**
   * Extension hook element whose snippet entries SnippetListener turns into registered sources.
   */
  public static final ElementName ELEMENT_NAME =
    new ElementName(NS, "sqldev-snippet-hook"); //$NON-NLS-1$

  private static final String ENTRY_ELEMENT = "snippet";
  private static final String PACKAGE_ATTR = "package";
  private static final String FILE_ATTR = "file";

  static final String VIEW_TYPE = "SNIPPET_VIEW_TYPE";
  private final List<ChangeListener> _changeListeners = new ArrayList<ChangeListener>();

  /**
   * Null until the first load and replaced on a forced load; otherwise new parses merge into it.
   */
  private Map<String/*language*/, Map<String/*category*/, List<Snippet>>> _languages;
  /**
   * Last-modified time per absolute user-file path, used to skip files that have not changed.
   */
  private Map<String, Long> _modifed = new HashMap<String, Long>();

  private SAXParser parser;


  private long _lastFileChanged;
  /**
   * True when the registered and bundled sources must be parsed again. Set when a user file is
   * reparsed and cleared once the bundled file loads.
   */
  private boolean _reloadBase = true;

  /**
   * Makes nested load calls return at once, e.g. a listener calling getCategories during
   * fireChangeEvent.
   */
  private boolean _loadingInProgress = false;

  /**
   * Shared by all instances; registrations accumulate and are read on each base reload.
   */
  private static List<MetaURLReference>  _registeredMetaSnippets = new ArrayList<MetaURLReference>();
  
  public static final String encoding = "UTF-8";


  protected synchronized static void registerSnippet(MetaURLReference ref)
  {
    _registeredMetaSnippets .add(ref);
  }
  
  protected synchronized static void registerSnippet(URL url, ClassLoader resourceLoader)
  {
    registerSnippet(MetaURLReference.createURLReference(url, resourceLoader));
  }
  
  /**
   * The null check installs the hook listener only once, however often this is called.
   */
  private synchronized static void initListener()
  {
    if (s_snippetListener == null)
    {
      s_snippetListener = new SnippetListener();
      HashStructureHook s_hook = (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
      s_hook.addHashStructureHookListener(s_snippetListener);
    }

  }
  @Override
  public void initialize()
  {
	try {
	  initListener();
      EditorManager.getEditorManager().addEditorListener(new EditorL());
	} catch (Exception e) {
	  System.err.print(Messages.getString("SnippetAddin.3")); //$NON-NLS-1$
	}
  }

  public long lastFileLoad(){
    return _lastFileChanged;
  }

  /**
   * Loads first so the map exists; an unknown language yields an empty array, not null.
   */
  public String[] getCategories(String language){
    load();
    Map<String, List<Snippet>> snippets = _languages.get(language);
    Collection<String> categories = snippets == null? Collections.<String>emptySet(): snippets.keySet();
    return categories.toArray( new String[categories.size()]);
  }

  /**
   * Add change listener.
   *
   * @param listener change listener
   */
  public void addChangeListener(ChangeListener listener)
  {
        _changeListeners.add(listener);
  }

  /**
   * Remove change listener.
   *
   * @param listener change listener
   */
  public void removeChangeListener(ChangeListener listener)
  {
    _changeListeners.remove(listener);
  }

  /**
   * Reparses only when forced, when the file is new, or when its modification time differs from
   * the stored one. The time is stored before parsing, so a file that fails to open is not retried
   * until it changes again.
   */
  private void load(File f, boolean forceReload){
    if (forceReload || _modifed.get(f.getAbsolutePath()) == null || f.lastModified()!=_modifed.get(f.getAbsolutePath())){
      _lastFileChanged = System.currentTimeMillis();
      _modifed.put(f.getAbsolutePath(), f.lastModified());
       try {
         FileInputStream fis = new FileInputStream(f);
         load(new InputStreamReader(fis, encoding));
         _reloadBase = true;
       } catch (Exception e) {
         //ignore file does not exists
       }
    }
  }

  /**
   * Uses a fresh handler for each source but reuses the parser across calls. Parse errors are
   * logged, and snippets added before the failure stay in the map; the reader is closed here in
   * every case.
   */
  private void load(Reader reader){
    try {
          /*
           * Setup SAX parser with appropriate handlers.
           */
          if (parser==null) {
            parser = new SAXParser();
          }
          
          SaxHandler handler = new SaxHandler(_languages, getXliff());
          // non-validating
          parser.setValidationMode(0);
          parser.setContentHandler(handler);
          // The handler also resolves entities, so external entities resolve to empty input.
          parser.setEntityResolver(handler);
          parser.setDTDHandler(handler);
          parser.setErrorHandler(handler);
          parser.setPreserveWhitespace(false);
          parser.parse(reader);
          _lastFileChanged=System.currentTimeMillis();
    } catch (Exception e) {
        // log that it does not exist/cannot be read or parsed,
        // we will just use what we have
        LOGGER.log(Level.WARNING, e.getMessage(), e);
    } finally {
      if (reader!=null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public void load(){
    load(false);
  }

  /**
   * A forced load discards the map and rereads everything. An unforced load reparses only changed
   * user files, plus the base sources if this is the first load or a user file changed.
   */
  public void load(boolean forceReload){
    if (!_loadingInProgress) {
        _loadingInProgress = true;
        if (_languages == null || forceReload) {
          _languages = new HashMap<String, Map<String, List<Snippet>>>();
        }
        String env = System.getProperty("raptor.user.snippets");
        if (env != null){
          // The character that splits the property value is chosen by whether the OS name starts
          // with Windows. Each part is checked as a file, and parts that do not exist are skipped.
          int sep = 0x3a;
          if (System.getProperty("os.name").startsWith("Windows")) {
              sep = 0x3b;

          }
          String[] split = env.split("["+(char)sep+"]");
          InputStream in = null;
          for (int i=0; i<split.length; i++){
            File f = new File(split[i]);
            if (f.exists()) {
              load(f, forceReload);
            }
          }
        }
        if (_reloadBase || forceReload){
          
          try {
            try {         
              // Parsed in registration order; a failure in one source is logged and the loop moves
              // on to the next.
              for (MetaURLReference altSnippetSource:_registeredMetaSnippets) {    
              
          
                InputStreamReader r = null;
                try {
                    InputStream openInputStream = altSnippetSource.openInputStream();
                    r=new InputStreamReader(openInputStream, encoding); //$NON-NLS-1$
                    load(r);
                    r.close();
                } catch (FileNotFoundException e) {
                    URL url = altSnippetSource.getURL();
                    LOGGER.info(Messages.getString("SnippetAddin.17")+url.toString()); //$NON-NLS-1$
                } catch (Exception e) {
                    URL url = altSnippetSource.getURL();
                    String sourceHost = url.getHost();
                    // Sources with no host or with the listed host are logged at info level; all
                    // others are logged as severe.
                    if (sourceHost==null || sourceHost.indexOf("www.oracle.com")!=-1 ){ //$NON-NLS-1$
                        LOGGER.info(Messages.getString("SnippetAddin.17")+url.toString()); //$NON-NLS-1$
                    } else {
                        LOGGER.severe(Messages.getString("SnippetAddin.17")+url.toString()); //$NON-NLS-1$
                    }
                } finally {
                    if (r!=null) {
                        try {
                            r.close();
                        } catch (Throwable t) {
                        }
                    }
                }
              }
            } catch (Throwable t) {
                LOGGER.severe(Messages.getString("SnippetAddin.18")+"\n"+t.getMessage()); //$NON-NLS-1$//$NON-NLS-2$
            }
              
            // Parsed last, so its snippets replace same-named ones from earlier sources.
            // _reloadBase is cleared only when this succeeds, so a failure makes the next call try
            // again.
            InputStream in = Resource.getResourceAsStream(getClass(), "snippets.xml"); //$NON-NLS-1$
            InputStreamReader r = new InputStreamReader(in, encoding);
            load(r);
            r.close();
            _reloadBase = false;
          } catch (Exception e) {
              System.err.print(Messages.getString("SnippetAddin.13") + e.getMessage()); //$NON-NLS-1$
          }
          // Listeners are notified after each base reload, even when the bundled file failed.
          fireChangeEvent();
        }
        _loadingInProgress = false;
    }
  }
  private void fireChangeEvent() {
    // Iterates over a copy, so a listener can add or remove listeners while being notified. An
    // exception from one listener is printed and the rest are still called.
    final ChangeListener[] listeners = _changeListeners.toArray(new ChangeListener[_changeListeners.size()]);
    ChangeEvent event = new ChangeEvent(this);

    for (int i = 0; i < listeners.length; i++) {
      ChangeListener l = listeners[i];
      try {
          l.stateChanged(event);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns a copy of the shared list. It does not call load and requires the language and
   * category to exist, e.g. values taken from getCategories.
   */
  public List<Snippet> getSnippets(String language, String category) {
    List<Snippet> snippets = _languages.get(language).get(category);
        return new ArrayList<Snippet>(snippets);

  }

  /**
   * A new helper per parse translates language, category and description strings against the
   * bundled snippets file.
   */
  private static XLIFFHelper getXliff(){
    return new XLIFFHelper(SnippetAddin.class.getClassLoader(), "/oracle/dbtools/raptor/snippet/snippets.xml"); //$NON-NLS-1$
  }

  private static SnippetListener s_snippetListener;
  
  private class EditorL implements EditorListener {
    public void editorOpened(Editor editor) {
    }
    /**
     * Activating a code editor on a PL/SQL node switches the snippet panel to the PLSQL language.
     */
    public void editorActivated(Editor editor) {
      if (editor instanceof CodeEditor) {
        CodeEditor ceditor = (CodeEditor)editor;
        Node node = ceditor.getContext().getNode();
        if (node instanceof PlSqlNode) {
          SnippetPanel sp=(SnippetPanel)SnippetWindow.getInstance().getGUI();
          sp.setLanguage("PLSQL");
       }
     }
    }
    public void editorDeactivated(Editor editor) {
    }
    public void editorClosed(Editor editor) {
    }
  }

  private static class SnippetListener implements HashStructureHookListener
  {
    /**
     * Both hook callbacks feed processHooks: one with a newly visited element, the other with the
     * combined structure when the listener is attached.
     */
    public void elementVisited(HashStructureHookEvent hookEvent) 
    {
      processHooks(hookEvent.getNewElementHashStructure());        
    }

    public void listenerAttached(HashStructureHookEvent hookEvent) 
    {
      processHooks(hookEvent.getCombinedHashStructure());
    }

    private void processHooks(HashStructure hookDataStructure) 
    {  
      // Entries without a file resource are skipped. A new registration is read only on the next
      // base or forced reload.
      List<HashStructure> entries = hookDataStructure.getAsList(ENTRY_ELEMENT);
      
      if(entries != null)
      {
          for(final HashStructure entry:entries)
          {
              LazyResourceAdapter lra = 
                   LazyResourceAdapter.getInstance(entry);
              lra.getMetaResource(PACKAGE_ATTR);
              
              MetaResource fileres = lra.getMetaResource(FILE_ATTR);
              
              if (fileres != null) {               
                SnippetAddin.registerSnippet(MetaURLReference.createURLReference(fileres));
              }
          }
      }
  }
}
}

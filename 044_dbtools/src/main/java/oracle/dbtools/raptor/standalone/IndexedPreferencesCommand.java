/*
 * Builds search keywords for the IDE preference pages in a background task and writes them into
 * each page's settings data. The settings command waits for that indexing before the dialog opens.
 * init queues a first indexing task. When a task finishes, its listener sets the shared
 * initialized flag and, on the Swing thread, opens the settings dialog if doit has been called.
 * Once initialized is set, each doit queues another task, which skips pages already recorded in
 * the static indexedPages list. Terms come from a page's declared search tags plus the texts of
 * its labels and buttons, and any term found on more than 20 pages is dropped.
 */
package oracle.dbtools.raptor.standalone;

import java.awt.Component;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ide.extension.Extension;
import javax.ide.util.MetaClass;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.cmd.IdeSettingsCommand;
import oracle.ide.config.ExtensionSettingsPage;
import oracle.ide.config.SettingsUIHook;
import oracle.ide.config.SettingsUIRegistry;
import oracle.ide.panels.Traversable;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public class IndexedPreferencesCommand extends IdeSettingsCommand {


	@Override
	public int doit() throws Exception {
		// Set before the check so that a call made while the first indexing is still running is
		// answered by WaitOver opening the dialog when the task ends. The flag is never reset, so
		// every later task completion also opens the dialog.
		fired = true;
	    Logger.info(getClass(), "doit()");
	    if(initialized) {
	        RaptorTaskManager.getInstance().addTask(new IndexPreferencesTask()); 
	    }
	    // Returns 0 whether or not a task was queued; the dialog is opened from the task's
	    // completion listener instead.
	    return 0;
	}
	
	/**
	 * Schedules the initial indexing of the preference pages.
	 */
	@Override
	public void init() {
		Logger.info(getClass(), "init()");
	    RaptorTaskManager.getInstance().addTask(new IndexPreferencesTask());
	}

	/**
	 * Static, so pages indexed by one task are skipped by every later task. An entry is added only
	 * after that page's tags have been written.
	 */
	private static Collection<String> indexedPages = new ArrayList<String>();
	private static boolean initialized = false;
	private static boolean fired = false;

	class IndexPreferencesTask extends RaptorTask<Void> {


	    public IndexPreferencesTask() {
	        super(IndexPreferencesTask.class.getSimpleName(), true, IRaptorTaskRunMode.IDE_STATUSBAR);
	        // The listener is attached in the constructor, before the task can be queued, so its
	        // completion is not missed.
	        getDescriptor().addListener(new WaitOver());
	        getDescriptor().setMessage(getDescriptor().getName());
	    }

	    @Override
	    protected Void doWork() throws TaskException {
 	        long start = System.currentTimeMillis();

	        try {
	            ExtensionRegistry extensionRegistry = ExtensionRegistry.getExtensionRegistry();
	            SettingsUIHook settingsHook = (SettingsUIHook)extensionRegistry.getHook(SettingsUIHook.ELEMENT);
	            Collection<ExtensionSettingsPage> pages = settingsHook.getExtensionSettingsUI().getPages();
	            Collection<String> hiddenPages = SettingsUIRegistry.getCustomizations().getHiddenPages();
	            // search terms found for each page
	            Map<ExtensionSettingsPage, List<String>> map = new HashMap<ExtensionSettingsPage, List<String>>();
	            // given term how many pages matched
	            Map<String, Integer> wcHits = new HashMap<String, Integer>();
	            for (ExtensionSettingsPage page : pages) {
	                String idPath = page.getIdPath();
	                // Only pages under /preferences that are not hidden and not yet indexed are
	                // processed. A hidden page, or one whose id path starts elsewhere, is skipped
	                // every time.
	                if (indexedPages.contains(idPath) || hiddenPages.contains(idPath) || !idPath.startsWith("/preferences")) {//$NON-NLS-1$
	                	continue;
	                }
	                Logger.fine(getClass(), idPath);
	                checkCanProceed();
	                
	               
	                ArrayList<String> searchTags = new ArrayList<String>();

	                // add the search tags of the page
                	String tag = page.getSearchTags();
	                addIndexTerm(searchTags, asIndexTerm(tag));

	                try {
	                    MetaClass traversableClass = page.getTraversableClass();
	                    Extension extension = extensionRegistry.findExtensionByClassLoader(traversableClass.getClassLoader());
	                    // Pages from extensions that are not fully loaded are not instantiated, so
	                    // they contribute only their declared search tags.
	                    if(null != extension && extensionRegistry.isFullyLoaded(extension)) {
	                    	// A fresh page instance is created just to read the texts of all its
	                    	// labels and buttons. Empty and repeated texts are dropped by
	                    	// addIndexTerm.
	                    	Traversable traversablePage = (Traversable)traversableClass.newInstance();
	                        Component component = traversablePage.getComponent();
	                        if(component instanceof JComponent) {
	                        	JComponent jc = (JComponent)component;
	                            List<JLabel> labels = UIUtils.findAllOfType(jc, JLabel.class);
	                            for (JLabel jLabel : labels) {
	                                tag = jLabel.getText();
	                                addIndexTerm(searchTags, asIndexTerm(tag));
	                            }
	                            List<AbstractButton> abtns = UIUtils.findAllOfType(jc, AbstractButton.class);
	                            for (AbstractButton rb : abtns) {
	                                tag = rb.getText();
	                                addIndexTerm(searchTags, asIndexTerm(tag));
	                            }
	                        }
	                    }
	                } catch (Throwable e) {
	                    // A failure while building or scanning a page is logged, and the page
	                    // keeps whatever tags were gathered up to that point.
	                    Logger.warn(getClass(), e);
	                }
	                map.put(page, searchTags);
                    // Each page's list holds a term only once, so wcHits counts pages per term,
                    // e.g. 'name' appearing on 25 pages gives 25.
                    for (String tagx : searchTags) {
                        if (wcHits.containsKey(tagx)) {
                            wcHits.put(tagx, wcHits.get(tagx)+1);
                        } else {
                            wcHits.put(tagx, 1);
                        }
                    }

	            }
	            
	            try {
	                // The search-tags value is written into the structure held in the private
	                // _hash field of HashStructureAdapter, which is read reflectively from each
	                // page.
	                final Field f = HashStructureAdapter.class.getDeclaredField("_hash");
	                if (f != null) {
	                    
	                    // required to workaround restrictions
	                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
	                        public Void run() {
	                            f.setAccessible(true);
	                            return null;
	                        }
	                    });            
	                }
	               
	                for (ExtensionSettingsPage page : map.keySet()) {
	                    List<String> searchTags = map.get(page);
	                    // A term found on 21 or more pages is removed; a term found on exactly 20
	                    // stays.
	                    searchTags.removeIf(wc -> { return wcHits.get(wc) > 20;});
	                    // Strips the brackets from List.toString, so [font, size] is stored as
	                    // 'font, size'. An empty list gives an empty string.
	                    String indexTerms = searchTags.toString().substring(1, searchTags.toString().length()-1);
	                    HashStructure hashStructure = (HashStructure)f.get(page);
	                    hashStructure.putString("search-tags", indexTerms);
	                    // A failure in this loop jumps to the catch below, so the remaining pages
	                    // stay unmarked and are tried again by the next task.
	                    indexedPages.add(page.getIdPath());
	                }
	            } catch (Throwable e) {
	                Logger.warn(getClass(), e);
	            }


	            
	        } catch (Throwable e) {
	            Logger.warn(getClass(), e);
	            // Failures outside the per-page handling are logged and rethrown as TaskException.
	            // The finally block still logs the elapsed time and the total count of pages
	            // indexed so far, across all tasks.
	            throw new TaskException(e);
	        }  finally {
	            long now = System.currentTimeMillis();
	            Logger.info(getClass(),  getClass().getSimpleName()+": "+ (now - start)+"ms " +
	                    indexedPages.size() + " pages indexed");
	        }
	        return null;
	    }
	    
	    /**
	     * Keeps each term once per page and ignores terms without length.
	     */
	    private void addIndexTerm(List<String> searchTags, String tag) {
	        if (ModelUtil.hasLength(tag) && !searchTags.contains(tag)) {
	            searchTags.add(tag);
	        }
	    }

	    
	    /**
	     * Cleanup a found reference for indexing
	     * 
	     * @param term the raw text
	     * @return the trimmed, lower-cased term without a trailing colon
	     */
	    private String asIndexTerm(String term) {
            // E.g. ' Font Size: ' becomes 'font size'. Input without length is returned as it
            // came, and only one trailing colon is removed.
            if (ModelUtil.hasLength(term)) {
                term = term.trim();
                term = term.toLowerCase();
                if (term.endsWith(":")) {
                	term = term.substring(0,term.length()-1);
                }                	
            }
	        return term;
	    }

		/**
		 * Opens the settings dialog only if doit has been called; it is reached through WaitOver
		 * on the Swing thread.
		 */
		protected void invokeLater() {
			if(fired) {
				Logger.info(getClass(), "firing");
				Ide.getSettings().showDialog(Ide.getMainWindow());
			}
		}

	    
	    private class WaitOver extends RaptorTaskAdapter {
			@Override
			public void taskFinished(RaptorTaskEvent event) {
				// Set when a task finishes; from then on each doit call queues a new task instead
				// of only recording the request.
				initialized = true;
				Logger.info(getClass(), "initialized");
				// Showing the dialog is handed to the Swing event thread, where Swing components
				// are meant to be used.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						invokeLater();
					}
				});
			}
	    }
	}

}

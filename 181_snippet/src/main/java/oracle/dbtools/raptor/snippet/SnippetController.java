/*
 * Lets users add, edit and store their own code snippets as XML in a file under the user
 * directory, and wires this to IDE toolbar and context-menu actions. `getInstance` hands out one
 * shared controller. `createAction` binds three command actions to it, and both `installToolbar`
 * and `menuWillShow` call it on first use. `handleEvent` opens the add or edit dialog and then
 * reloads the snippet addin. `saveSnippet` loads or starts the document, finds or creates the
 * category group through `getCategory`, updates or appends one snippet, and rewrites the file with
 * `writeXmlFile`. `getSnippets` reads that file back.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.util.Resource;
import oracle.dbtools.worksheet.TextView;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NodeFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLPrintDriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles actions of the Snippetwindow
 */
public class SnippetController implements
        oracle.ide.controller.Controller, ContextMenuListener {
    public static int                       SAVE_SNIPPET       = Ide.findOrCreateCmdID("save_snippet");
    public static int                       EDIT_SNIPPETS       = Ide.findOrCreateCmdID("edit_snippets");
    public static int                       ADD_SNIPPET       = Ide.findOrCreateCmdID("add_snippet");
    /**
     * Default store used by `getSnippets`, `saveSnippets` and any `saveSnippet` call whose file
     * argument is null.
     */
    public static File                      snippetFile        = new File(
															               Resource.RAPTOR_USER.getAbsolutePath() + File.separator + "UserSnippets.xml");                                                                                                                                                                                                                                                                                                                                                                                                                                                                  //$NON-NLS-1$

    /**
     * Created on the first `getInstance` call; `getInstance` is synchronized so concurrent first
     * calls still yield one instance.
     */
    private static SnippetController _instance          = null;

    IdeAction saveSnippet,editSnippets;
    private IdeAction addSnippets;
	/**
	 * Set to true only by the confirm listener in `canReplaceSnippet`, and read right after its
	 * dialog call returns.
	 */
	private boolean replaceSnippet=false;

    private SnippetController() {
    }

    public static synchronized SnippetController getInstance() {
        if (_instance == null) {
            _instance = new SnippetController();
        }
        return _instance;
    }

    /**
     * Looks up each action by its command id and registers this controller to handle it; only add
     * and edit are explicitly enabled here.
     */
    void createAction() {
        saveSnippet  = IdeAction.find(SAVE_SNIPPET);
        saveSnippet.addController(this);
        
    	addSnippets  = IdeAction.find(ADD_SNIPPET);
        addSnippets.setEnabled(true);
        addSnippets.addController(this);
        
        editSnippets  = IdeAction.find(EDIT_SNIPPETS);
        editSnippets.setEnabled(true);
        editSnippets.addController(this);            	

    }
    
    /**
     * Scans the toolbar's actions first, so calling this again when either action is already on it
     * adds no duplicate buttons.
     */
    public void installToolbar(Toolbar toolbar) {
    	boolean install=true;
    	for (Action a : toolbar.getActions()) {
			if (a == editSnippets || a == addSnippets) {
				install=false;
				break;
			}
		}
    	if (install) {
        createAction();
        toolbar.add(addSnippets);
        toolbar.add(editSnippets);
    	}
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
    	// The save command does no writing here; it only makes the addin reload its snippets.
    	if (action.getCommandId() == SAVE_SNIPPET) {
    		@SuppressWarnings("unused")
			TextView myt = (TextView)context.getView();
            SnippetAddin plugin = (SnippetAddin)AddinManager.getAddinManager().getAddin(SnippetAddin.class);
            plugin.load(true);		        	
    		return true;
    	}
    	else if (action.getCommandId() == ADD_SNIPPET) {
    		// Opens the save dialog with empty code; the dialog itself writes to the default file
    		// when confirmed, before the reload below runs.
    		SnippetDialog.saveSnippet("",snippetFile);  //$NON-NLS-1$
    		// reload to pick up changes
    		SnippetAddin plugin = (SnippetAddin)AddinManager.getAddinManager().getAddin(SnippetAddin.class);
    		plugin.load(true);
    		return true;
    	} else if(action.getCommandId() == EDIT_SNIPPETS) {
    		new UserSnippetDialog().show();
    		// reload to pick up changes
    		SnippetAddin plugin = (SnippetAddin)AddinManager.getAddinManager().getAddin(SnippetAddin.class);
    		plugin.load(true);
    		return true;    		
    	}
    	return false;
    }

	@Override
    public boolean update(IdeAction action, Context context) {
    	return false;
    }

    @Override
    public void menuWillShow(ContextMenu menu) {
        // Entries are added only when the menu belongs to the snippet window's view, compared by
        // its view id string.
        Object v = menu.getContext().getProperty("Context.VIEW"); //$NON-NLS-1$
        if (v != null && SnippetWindow.getViewId().equals(v.toString())) {
            // Actions are created lazily here in case the toolbar was never installed;
            // `saveSnippet` serves as the marker that `createAction` already ran.
            if (saveSnippet == null) {
            	createAction();
            }

            JMenuItem item = menu.createMenuItem(addSnippets);
            item.setIcon(null);
            // The message text carries a mnemonic marker, so the label is stripped of it and the
            // key code is taken from it separately.
            String sTemp = Messages.getString("SnippetController.7"); //$NON-NLS-1$
            item.setText(StringUtils.stripMnemonic(sTemp));
            item.setMnemonic(StringUtils.getMnemonicKeyCode(sTemp));
            menu.add(item);

            item = menu.createMenuItem(editSnippets);
            item.setIcon(null);
            sTemp = Messages.getString("SnippetController.8"); //$NON-NLS-1$
            item.setText(StringUtils.stripMnemonic(sTemp));
            item.setMnemonic(StringUtils.getMnemonicKeyCode(sTemp));
            menu.add(item);
        }
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    public void saveSnippet(Snippet snippet, File xmlFile, boolean fresh) {
        saveSnippet(snippet.getCode(), snippet.getName(),
                snippet.getDescription(), snippet.getCategory(), xmlFile, fresh);
    }

    /**
     * Builds the document `<snippets><group category language><snippet name
     * description><code>CDATA</code></snippet></group></snippets>`. A snippet is matched by name
     * within its category group, and the whole document is written back on every call.
     */
    @SuppressWarnings("resource")
	public void saveSnippet(String snippet, String name, String tip,
            String category, File xmlFile, boolean fresh) {
    	InputStreamReader r=null;
        try {
	        // A null file means the shared default store.
	        if(xmlFile==null)
	        	xmlFile=snippetFile;
	    	boolean deleted=false;
	        if (fresh) {
	        	deleted=xmlFile.delete();
	        }
	        XMLDocument oracleXmlDom = null;
	        NodeFactory nf = new NodeFactory();
	        if (xmlFile.exists()) {
	            DOMParser dp = new DOMParser();
	            dp.setPreserveWhitespace(false);
	            dp.retainCDATASection(true);
	            // A fresh save whose delete failed ignores the old content, so the file is later
	            // overwritten by a new document.
	            if(fresh && !deleted) {
	                oracleXmlDom=null;
	            } else {
	            	try {
	                    r= new InputStreamReader(
	                            new FileInputStream(xmlFile), "UTF-8"); //$NON-NLS-1$
	                    dp.parse(r);
	            	} catch (SAXException e1) {
	            		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(),e1);
	            		// A non-empty file that fails to parse aborts the save, so it is not
	            		// replaced; an empty file falls through and gets a new document below.
	            		if (xmlFile.length() > 0) {
	            			return;
	            		}
	            	} catch(IOException ex) {
	            		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(),ex);		            		
	            		return;
	            	}
	                // The parsed document may still be null or empty; the check below then
	                // starts a new document.
	                oracleXmlDom = dp.getDocument();
	                if(oracleXmlDom!=null)
	                	oracleXmlDom.setEncoding("UTF-8"); //$NON-NLS-1$
	            }
	        } else {
	            try {
	            	// A failure here is only logged; `writeXmlFile` still tries to open the file
	            	// for writing afterwards.
	            	xmlFile.createNewFile();
	            } catch (IOException e) {
	        		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);	            	
	            } 
	        }
	        // Covers a missing, freshly deleted, empty or unparsable-but-empty file by starting a
	        // document with a single `snippets` root.
	        if (oracleXmlDom == null || !oracleXmlDom.hasChildNodes()) {
	            oracleXmlDom = nf.createDocument();
	            oracleXmlDom.setEncoding("UTF-8");
	            oracleXmlDom.appendChild(nf.createElement("snippets"));  //$NON-NLS-1$
	        }
	        Element group = getCategory(oracleXmlDom, category);
	        
	        boolean addNew = true;
	        NodeList children = group.getChildNodes();
	        // Every element child with the same name is offered for replacement, and `addNew`
	        // turns false even if the user declines, so a declined match leaves that snippet
	        // unchanged.
	        for (int i = 0; i < children.getLength(); i++) {
	        	if(children.item(i) instanceof Element) {
		            Element child = (Element) children.item(i);
		            if (child.getAttribute("name").equals(name)) { //$NON-NLS-1$
		            	addNew = false;
		            	// Shows a modal comparison of the stored and the new values and proceeds
		            	// only if the user confirms.
		            	if (canReplaceSnippet(child, snippet, name, tip, category)) {
			                child.setAttribute("description", tip); //$NON-NLS-1$
			                // The first child is taken to be the code element, which relies on the
			                // parser dropping whitespace text; a snippet with no children keeps
			                // its code and gets only the new description.
			                if (child.getFirstChild() != null) {
			                	Node oldCdata = child.getFirstChild();
								Element codeElement = nf.createElement("code");  //$NON-NLS-1$
								codeElement.appendChild(nf.createCDATASection(snippet));
			                	child.replaceChild(codeElement, oldCdata);
			                }
		            	}
		            }
	        	}
	        }
	        if (addNew) {
	            Element el = (Element) nf.createElement("snippet");  //$NON-NLS-1$
	            el.setAttribute("name", name);
	            el.setAttribute("description", tip);
				Element codeElement = nf.createElement("code");  //$NON-NLS-1$
				codeElement.appendChild(oracleXmlDom.createCDATASection(snippet));
				el.appendChild(codeElement);
	            group.appendChild(el);
	        }
	        writeXmlFile(oracleXmlDom, xmlFile);
        } finally {
        	// The reader is closed only after the rewrite, including on the early returns above.
        	if (r != null) {
        		try {
					r.close();
				} catch (IOException e) {
				}
        	}
        }
    }

	/**
	 * Builds a read-only side-by-side view, with the stored snippet on the left and the incoming
	 * one on the right, and shows it as a dialog. It returns true only if the confirm listener
	 * fired before the dialog call returned.
	 */
	private boolean canReplaceSnippet(Element child, String snippet, String name, String tip, String category) {
		PropertyPanel pp = new PropertyPanel();

		JLabel orignal = new JLabel(Messages.getString("SnippetController.19")); //$NON-NLS-1$
		JLabel compare = new JLabel(Messages.getString("SnippetController.20")); //$NON-NLS-1$

		
		pp.setLayout(new BorderLayout());
		SnippetDialog originalS= new SnippetDialog();
		SnippetDialog userS= new SnippetDialog();
		originalS.initDialog();
		userS.initDialog();
		PropertyPanel originalP = new PropertyPanel();
		originalP.setLayout(new BorderLayout());
		PropertyPanel compareP = new PropertyPanel();
		compareP.setLayout(new BorderLayout());
		originalP.add(orignal, BorderLayout.NORTH);
		originalP.add(originalS,BorderLayout.SOUTH);
		compareP.add(compare, BorderLayout.NORTH);
		compareP.add(userS,BorderLayout.SOUTH);
		// The stored code is the text of the element's first child, which is the `code` element
		// written by `saveSnippet`.
		String originalSnippet=child.getFirstChild().getTextContent();
		originalS.setName(child.getAttribute("name")); //$NON-NLS-1$
		userS.setName(name);
		originalS.setTip(child.getAttribute("description")); //$NON-NLS-1$
		userS.setTip(tip);
		originalS.setSnippet(originalSnippet);
		userS.setSnippet(snippet);
		userS.setCat(category);
		// Both sides show the given category because the match was found inside that category's
		// group.
		originalS.setCat(category);
		pp.add(originalP,BorderLayout.WEST);
		pp.add(compareP, BorderLayout.EAST);

		pp.setBackground(UIManager.getColor("EWTDialog.background"));
		originalS.setEnabled(false);
		userS.setEnabled(false);
		// Reset before showing, so an answer from an earlier comparison cannot carry over.
		replaceSnippet=false;
		// confirming the dialog marks the existing snippet for replacement
		ActionListener actionListener = new ActionListener() {
		
		    public void actionPerformed(ActionEvent e) {
	    		replaceSnippet=true;
		    	((JEWTDialog)e.getSource()).closeDialog(true);
		    }
		};	
		
		UIUtils.showPanelAsDialog(pp, Messages.getString("SnippetController.2"),  //$NON-NLS-1$
				actionListener, 10);
		return replaceSnippet;
	}

    /**
     * Writes pretty-printed UTF-8. Errors are only logged, and the writer is closed in all
     * cases.
     */
    public static void writeXmlFile(XMLDocument outputDoc, File xmlFile) {
        OutputStreamWriter fw = null;

        try {
            // Opening the stream truncates the file, so a failure during printing can leave it
            // partly written.
            fw = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");  //$NON-NLS-1$
            XMLPrintDriver pd = new XMLPrintDriver(fw);
            pd.setFormatPrettyPrint(true);
            outputDoc.print(pd);
            fw.flush();
            fw.close();
        } catch (FileNotFoundException e) {
        	Logger.getLogger(SnippetController.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        } catch (IOException e) {
        	Logger.getLogger(SnippetController.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        } finally {
            if (fw != null) {
                try {
                    // Second close after the one in the try block; closing an already closed
                    // writer has no effect, and this close matters only when printing threw.
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the first element directly under the root whose `category` attribute equals the
     * name, otherwise appends a new `group` with that category and language PLSQL. For example,
     * with groups "Dates" and "Custom0", the name "Custom0" returns the second. The caller must
     * pass a document that already has a root, as `saveSnippet` ensures.
     */
    public Element getCategory(Document oracleXmlDom, String name) {
        Element xi = null;
        if (oracleXmlDom.hasChildNodes()) {
            NodeList l = oracleXmlDom.getFirstChild().getChildNodes();
            if (l.getLength() > 0) {
                // The `xi == null` condition ends the scan at the first match, so duplicate groups
                // after it are never used.
                for (int i = 0; xi == null && i < l.getLength(); i++) {
                	if(!(l.item(i) instanceof Element)) continue;
                    Element e = (Element) l.item(i);
                	String cat = e.getAttribute("category");
					if (cat != null && cat.equals(name))
                        xi = (Element) l.item(i);
                }
            }
        }
        if (xi == null) {
            Element newCat = (Element) new NodeFactory()
                    .createElement("group"); //$NON-NLS-1$
            newCat.setAttribute("category", name); //$NON-NLS-1$
            newCat.setAttribute("language", "PLSQL");  //$NON-NLS-1$//$NON-NLS-2$
            oracleXmlDom.getFirstChild().appendChild(newCat);
            xi = newCat;
        }
        return xi;
    }
    
    /**
     * Get the snippet list
     */
    public Vector<Snippet> getSnippets() {
        Vector<Snippet> snippets = new Vector<Snippet>() ;
        // A missing file yields an empty vector.
        if (snippetFile.exists()) {
            BufferedReader r = null;
            try {
            	DOMParser sp = new DOMParser();
                 r = 
                        new BufferedReader(new BufferedReader(
                                new InputStreamReader(new FileInputStream(
                                        snippetFile), "UTF8"))); //$NON-NLS-1$
            	sp.setPreserveWhitespace(false);
                sp.retainCDATASection(true);
                sp.parse(r);
                XMLDocument uxmlDom = sp.getDocument();
                // Finds `snippet` elements at any depth in document order; the category comes from
                // the parent group and the code from the first child's text.
                NodeList l = ((Document)uxmlDom).getElementsByTagName("snippet");  //$NON-NLS-1$
                for (int i = 0; i < l.getLength(); i++ ) {
                	Element e = (Element)l.item(i);
                	Element parent=(Element)e.getParentNode();
        			String category = parent.getAttribute("category"); //$NON-NLS-1$
        			String name = e.getAttribute("name"); //$NON-NLS-1$
        			String desc = e.getAttribute("description"); //$NON-NLS-1$
        			String code = e.getFirstChild().getTextContent();
        			snippets.add(new Snippet(name, code, desc, category));
                }
            } catch (SAXException e1) {
            	Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(),e1);                
        	} catch (IOException e) {
            	Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
            } finally {
            	if (r != null) {
            		try {
						r.close();
					} catch (IOException e) {
		            	Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
					}
            	}
            }
        }
        
        return snippets;
    }

    /**
     * Replaces the whole store with the list. An empty list just deletes the file. Otherwise only
     * the first save is fresh, which deletes and restarts the file, and the rest append. For
     * example, three snippets mean one rebuild and two appends, and two snippets with the same
     * name and category trigger the replace prompt.
     */
    public static void saveSnippets(ArrayList<Snippet> snippets) {
    	if(snippets.size()==0){
    		snippetFile.delete();
    	}
    	boolean fresh = true;
    	for (Snippet s : snippets) {
    		getInstance().saveSnippet(s, null, fresh);
    		fresh = false;
    	}

	}
}

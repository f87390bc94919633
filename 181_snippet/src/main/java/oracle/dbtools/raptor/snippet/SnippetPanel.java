/*
 * Shows code snippets for the current language, with a combo box of categories above a list of
 * that category's snippets, both filled from the SnippetAddin. The constructor only stores the
 * owning window; init() builds the widgets once, registers for addin change events and fills the
 * categories. Choosing a category reloads the list through itemStateChanged. A double click or
 * Enter inserts the selected snippet at the caret of the active code editor through an
 * InsertSnippetCommand. Change events from the addin refill the categories and try to keep the
 * current category and snippet selected.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;

public class SnippetPanel extends JPanel implements ItemListener, ChangeListener, MouseListener, KeyListener {
    private JComboBox _categories;
    protected JList _snippets;
    private DefaultListModel _snippetListModel;
    private DefaultComboBoxModel _categoryModel;
    /**
     * Language key passed to the addin for both categories and snippets; setLanguage replaces it.
     */
    private String _language = "PLSQL";
    /**
     * Load stamp of the snippet files last copied into the category model; categories are rebuilt
     * only when the addin reports a newer load or the language changes.
     */
    private long _lastFileProcessed = 0;
    private Toolbar _toolbar;
    /**
     * Makes init() run its body only once, so widgets and listeners are never created or
     * registered twice.
     */
    private boolean _init = false;
    /**
     * Owning window; supplies the context menu and its context for popup clicks.
     */
    private SnippetWindow _window;

    /**
     * Widgets are not built here, so getToolbar returns null and the models stay null until init()
     * runs.
     */
    public SnippetPanel(SnippetWindow window) {
        super(new GridBagLayout());
        this._window = window;
    }

    public void init() {
        if (!_init) {
            _init = true;
            // The panel listens for addin changes only after init, so stateChanged reacts only
            // once the panel is built.
            getSnippetAddin().addChangeListener(this);

            _categoryModel = new DefaultComboBoxModel();
            _categories = new JComboBox(_categoryModel);
            _categories.addItemListener(this);

            _snippetListModel = new DefaultListModel();
            _snippets = new JList(_snippetListModel);
            _snippets.setDragEnabled(true);
            _snippets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _snippets.setCellRenderer(new SnippetRenderer());
            _snippets.addMouseListener(this);
            _snippets.addKeyListener(this);

            JScrollPane sp = new JScrollPane(_snippets);

            _toolbar = new Toolbar();
            
            // The toolbar (row 0) and the combo (row 1) have zero weights and keep their preferred
            // height, while the scroll pane in row 2 has weight 1.0 and takes all remaining space.
            add(_toolbar, new GridBagConstraints(0,
                                                0,
                                                1,
                                                1,
                                                0.0,
                                                0.0,
                                                GridBagConstraints.NORTH,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0),
                                                0,
                                                0));

            add(_categories, new GridBagConstraints(0,
                                                1,
                                                1,
                                                1,
                                                0.0,
                                                0.0,
                                                GridBagConstraints.NORTH,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0),
                                                0,
                                                0));
            add(sp, new GridBagConstraints(0,
                                           2,
                                           1,
                                           1,
                                           1.0,
                                           1.0,
                                           GridBagConstraints.NORTH,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0),
                                           0,
                                           0));

            // The stamp is still 0 here, so fillCategories rebuilds whenever the addin reports any
            // load at all.
            fillCategories();
            if (_categoryModel.getSize() > 0) {
                // The first category is selected so the snippet list is populated without user
                // action.
                _categories.setSelectedIndex(0);
            }
            HelpSystem.getHelpSystem().registerTopic(this, "f1_dbsnippets_html");
        }
    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    /**
     * Does nothing before init() (model is null) or when no newer file load has happened since the
     * last fill. A language change resets the stamp in setLanguage so the categories are rebuilt.
     */
    public void fillCategories() {
        SnippetAddin sa = getSnippetAddin();
        // The categories are fetched even when no rebuild follows; only the stamp check decides
        // whether the model changes.
        String[] categories = sa.getCategories(_language);
        if (_lastFileProcessed < sa.lastFileLoad() && _categoryModel != null) {
            _categoryModel.removeAllElements();
            // Sorting ignores case, so "cursor" and "Aggregate" come out as Aggregate, cursor.
            Arrays.sort(categories, String.CASE_INSENSITIVE_ORDER);
            for (int i=0; i < categories.length; i++) {
                String category = categories[i];
                _categoryModel.addElement(category);
            }
            // Recording the addin's stamp means later calls skip the rebuild until the addin loads
            // files again or the language changes.
            _lastFileProcessed = sa.lastFileLoad();
        }
    }

    /**
     * The addin is looked up from the AddinManager on every call rather than cached in a field.
     */
    private static SnippetAddin getSnippetAddin() {
        return (SnippetAddin) AddinManager.getAddinManager().getAddin(SnippetAddin.class);
    }

    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // The combo reports both deselection and selection, so the list may be rebuilt more than
        // once for one change; each rebuild reads the current selection.
        if(_categories.equals(source)) {
            whenCategoryChanged();
        }
    }

    private void whenCategoryChanged() {
        // The list is cleared first, so a null selection (an empty combo) leaves it empty.
        _snippetListModel.removeAllElements();
        String cat = (String)_categories.getSelectedItem();
        ArrayList snippets = new ArrayList();
        if (cat != null) {
            // The snippets are copied into a local list, so the sort below reorders only that copy
            // and not the list the addin returned.
            List cSnippets =  getSnippetAddin().getSnippets(_language, cat);
            for(int i = 0; i < cSnippets.size(); i++) {
                snippets.add((Snippet) cSnippets.get(i));
            }
        }
        // The name sort uses String.compareTo and is case-sensitive, so "Zeta" sorts before
        // "alpha", unlike the case-insensitive category order.
        Collections.sort(snippets, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((Snippet) o1).getName().compareTo(((Snippet) o2).getName());
                    }
                });
        for(Iterator i = snippets.iterator(); i.hasNext() ; ) {
            Snippet s = (Snippet)i.next();
            _snippetListModel.addElement(s);
        }
    }

    public void setLanguage(String lang) {
        // A new language (or a null current one) resets the stamp to 0 so fillCategories rebuilds
        // even without a newer file load; the same language rebuilds only after a new load.
        if (_language == null || !_language.equals(lang)) {
            _lastFileProcessed = 0;
        }
        _language = lang;
        fillCategories();
    }

    /**
     * Does nothing unless a snippet is selected and the current editor is a CodeEditor whose node
     * is a TextNode.
     */
    protected void insertSelectedSnippet() {

        final Snippet snippet = (Snippet)_snippets.getSelectedValue();
        if (snippet != null) {

            final EditorManager em = EditorManager.getEditorManager();
            
            final Editor editor = em.getCurrentEditor();

            if(editor instanceof CodeEditor) {
                Context cxt = ((CodeEditor)editor).getContext();

                Node node = cxt.getNode();
                if(node instanceof TextNode) {
                    final int offset = ((CodeEditor)editor).getCaretPosition();
                    // The snippet code goes in at the editor's caret offset, taken before the
                    // command runs.
                    final InsertSnippetCommand cmd = new InsertSnippetCommand(cxt, (TextNode)node, offset, snippet.getCode());
                    final CommandProcessor controller = CommandProcessor.getInstance();
                    try {
                        // The command runs through the CommandProcessor rather than editing the
                        // text directly; the editor for the same context is then opened again.
                        controller.invoke(cmd);
                        em.openEditor(new OpenEditorOptions(cxt));
                        
                    } catch (Exception er) {
                        final Logger logger = Logger.getLogger(this.getClass().getName());
                        // A failure is logged as a warning, with the first stack frame as the
                        // message, and is not rethrown to the list's event handler.
                        logger.log(Level.WARNING, er.getStackTrace()[0].toString(),er);
                    }
                }
            }
        }
    }

    public void stateChanged(ChangeEvent e) {
        // Only events whose source is the addin itself are handled.
        if (e.getSource() == getSnippetAddin()) {
            // The category and the snippet are captured before fillCategories, because a rebuild
            // clears the combo model and with it the selection. String.valueOf turns a null
            // selection into the text "null".
            String categoryName = String.valueOf(_categories.getSelectedItem());
            Snippet selectedSnippet = (Snippet)_snippets.getSelectedValue();

            fillCategories();

            // Selecting the category again by name makes the combo report the change, which
            // reloads the snippet list before the search below.
            _categories.setSelectedItem(categoryName);

            if(selectedSnippet != null) {
                String name = selectedSnippet.getName();

                int size = _snippetListModel.getSize();
                for(int i = 0; i< size; i++) {
                    Snippet snippet = (Snippet)_snippetListModel.getElementAt(i);
                    // The match is by name, not by identity, so it still works when the reload
                    // produced new Snippet objects; with duplicate names the first one is
                    // selected.
                    if (name.equals(snippet.getName())) {
                        _snippets.setSelectedValue(snippet, true);
                        break;
                    }
                }
                
            }
        }
    }

    // mouse listener
    public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2) {
            insertSelectedSnippet();
        }
    }

    public void mousePressed(MouseEvent e) {
        // Both press and release are checked because Swing platforms differ in which of the two
        // events counts as the popup trigger.
        if(e.isPopupTrigger()) {
            this._window.getContextMenu().show(_window.getContext(e));
        }
    }

    public void mouseReleased(MouseEvent e) {
        if(e.isPopupTrigger()) {
            this._window.getContextMenu().show(_window.getContext(e));
        }
    }

    public void mouseEntered(MouseEvent e) {
        
    }

    public void mouseExited(MouseEvent e) {
        
    }

    // key listener
    public void keyPressed(KeyEvent e) {
        
    }

    public void keyReleased(KeyEvent e) {
        
    }
  
    public void keyTyped(KeyEvent e) {
        // enter
        if(e.getKeyChar() == '\n')  {
            insertSelectedSnippet();
        }
    }
}

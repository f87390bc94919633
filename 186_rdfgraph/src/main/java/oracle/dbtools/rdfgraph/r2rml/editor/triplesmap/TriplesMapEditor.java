/*
 * Shows one triples map as four tabs: its logical table, its subject map, its predicate-object
 * maps, and the text produced by getSimpleTurtle. Every sub-editor is built from the same map and
 * connection. When the logical table editor reports a data source change, actionPerformed discards
 * all child components and runs initUI again, so every tab is rebuilt from the current state of
 * tmap. Outside listeners register through the add and remove methods and are reached through
 * fireDataSourceChangeEvent.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.triplesmap;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.datasource.LogicalTableNodeEditor;
import oracle.dbtools.rdfgraph.r2rml.editor.pomap.POMapListEditor;
import oracle.dbtools.rdfgraph.r2rml.editor.subjectmap.SubjectMapNodeEditor;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class TriplesMapEditor extends JPanel implements ActionListener, LayoutControl {
  
  private R2RMLTree tree;
  private TriplesMapNode tmap;
  private Connection connection;
  
  private BasicEditorPane rawR2RMLEditor;
  
  /**
   * Holds the data source change listeners as class/listener pairs; protected so subclasses can
   * reach it.
   */
  protected EventListenerList listenerList = new EventListenerList();

  public TriplesMapNode getTmap() {
    return tmap;
  }
  
  public void addDataSourceChangeEventListener(ActionListener listener) {
    listenerList.add(ActionListener.class, listener);
  }
  
  public void removeDataSourceChangeEventListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }
 
  public TriplesMapEditor(R2RMLTree tree, TriplesMapNode tmap, Connection connection) {
    this.tree = tree;
    this.tmap = tmap;
    this.connection = connection;
    initUI();
  }
  
  private void initUI() {
    setLayout(new GridBagLayout());
    CustomTabbedPane tp1 = new CustomTabbedPane();
    LogicalTableNodeEditor ltne = new LogicalTableNodeEditor(tmap.getLogicalTableNode(), connection);
    // Registering this panel means a data source change calls actionPerformed, which rebuilds
    // every tab, including the subject and predicate-object tabs, from tmap.
    ltne.addDataSourceChangeEventListener(this);
    tp1.addTab(null, R2RMLArb.getString("TriplesMapEditor.DATA_SOURCE"), GBC.createTabPanel(ltne));
    
    SubjectMapNodeEditor smne = new SubjectMapNodeEditor(tmap, tmap.getSubjectMapNode(), connection);
    tp1.addTab(null, R2RMLArb.getString("SUBJECT_MAP"), GBC.createTabPanel(smne));
    
    POMapListEditor pomle = new POMapListEditor(tree, tmap, connection);
    tp1.addTab(null, R2RMLArb.getString("TriplesMapEditor.PREDICATE_OBJECT_MAPS"), GBC.createTabPanel(pomle));
    
    rawR2RMLEditor = new BasicEditorPane();
    final BasicDocument bdoc = (BasicDocument)rawR2RMLEditor.getDocument();
    // The text pane gets the language support registered for the .sparql file type.
    bdoc.setLanguageSupport(LanguageModule.createSupportForFileType(".sparql"));
    R2RMLTree tree = new R2RMLTree();
    // This sets the initial text; the change listener below replaces it each time the tab is
    // selected, so edits made in the other tabs appear.
    rawR2RMLEditor.setText(tree.getSimpleTurtle(tmap));
    JScrollPane tabR2RML = new JScrollPane(rawR2RMLEditor);
    tp1.addTab(null, R2RMLArb.getString("R2RML"), tabR2RML);
    // Refresh the raw R2RML text whenever its tab is selected
    tp1.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        CustomTabbedPane tp = (CustomTabbedPane)ce.getSource();
        // Compares the selected index with the index of the scroll pane that holds the text, so
        // that selecting any other tab leaves the text alone.
        if(tp.getSelectedIndex()==tp.getPanelIndex(tabR2RML)) {
          rawR2RMLEditor.setText(tree.getSimpleTurtle(tmap));
        }
      }
    });

    add(tp1, GBC.gbc(0, 0, 1, 1, GBC.Inset.NONE, GBC.Fill.XY, GBC.Spring.XY));
  }
  
  void fireDataSourceChangeEvent(java.awt.event.ActionEvent e) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Entries come in pairs of listener class and listener, so the loop steps by two; with two
    // listeners the array has length 4 and i takes the values 0 and 2.
    for (int i = 0; i < listeners.length; i+=2) {
      if (listeners[i]==ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }          
    }
  }
  
  public void actionPerformed(ActionEvent ae) {
    // initUI adds a new tabbed pane on every call, so removeAll must come first or the old and new
    // panes would both sit in the grid cell; validate then lays out the new components.
    removeAll();
    initUI();
    validate();
  }
}

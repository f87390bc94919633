/*
 * Hosts a TriplesMapEditor in an application-modal 800x600 dialog titled with the map's value,
 * plus a Done Editing button that disposes it. The dialog registers itself as the editor's data
 * source change listener. It passes each event to its own listeners with the dialog as the source,
 * so callers only need to listen to the dialog. The constructor stores its arguments before
 * calling initUI because the editor is built from them.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.triplesmap;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import oracle.dbtools.rdfgraph.navigator.RdfgraphNavigatorResource;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.datasource.LogicalTableNodeEditor;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.javatools.icons.OracleIcons;

public class TriplesMapEditorDialog extends JDialog implements ActionListener {
  
  TriplesMapEditor tmapEditor;
  
  LogicalTableNodeEditor ltEditor;
  
  R2RMLTree tree;
  TriplesMapNode tmap;
  Connection connection;
  Frame parent;

  public TriplesMapNode getTmap() {
    return tmap;
  }

  protected EventListenerList listenerList = new EventListenerList();
  
  public void addDataSourceChangeEventListener(ActionListener listener) {
    listenerList.add(ActionListener.class, listener);
  }
  
  public void removeDataSourceChangeEventListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }

  public TriplesMapEditorDialog(Frame parent, R2RMLTree tree, TriplesMapNode tmap, Connection connection) {
    super(parent);
    this.parent = parent;
    this.tree = tree;
    this.tmap = tmap;
    this.connection = connection;
    initUI();
  }

  private void initUI() {
    
    setIconImage(RdfgraphNavigatorResource.getImage("RDFGRAPH_ICON"));

    tmapEditor = new TriplesMapEditor(tree, tmap, connection);
    tmapEditor.addDataSourceChangeEventListener(this);
    setLayout(new BorderLayout());
    add(tmapEditor, BorderLayout.CENTER);
    // While the dialog is visible, application modality blocks input to the application's other
    // windows.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setTitle(R2RMLArb.getString("TriplesMapEditorDialog.TRIPLESMAP_EDITOR_") + tmap.getValue());
    setSize(800,600);
    setLocationRelativeTo(null);
    // Closing through the window frame disposes the dialog, just as the Done button does.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // This later call centres the dialog on its parent, replacing the screen-centred position set
    // above.
    setLocationRelativeTo(getParent());

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton done = new JButton(R2RMLArb.getString("TriplesMapEditorDialog.DONE_EDITING"),
                               OracleIcons.getIcon("check.png"));
    done.addActionListener(e -> {
      dispose();
    });
    panel.add(done);
    add(panel, BorderLayout.SOUTH);
  }

  void fireDataSourceChangeEvent(java.awt.event.ActionEvent e) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Listener entries are class/listener pairs, so the listener object sits at i+1.
    for (int i = 0; i < listeners.length; i+=2) {
      if (listeners[i]==ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }          
    }
  }
  
  public void actionPerformed(ActionEvent ae) {
    // The same event object is changed and passed on, so listeners see this dialog as the source
    // rather than the inner editor.
    ae.setSource(this);
    fireDataSourceChangeEvent(ae);
  }
}

/* Stand-in for the IDE platform's TabbedEditorPanel: the main panel of a database object's
   editor. Its first component is the tabs of the library's pages (a page that is an editor panel
   is given the config); below them, the object's name. Leaving it (OK) checks every page and the
   object (its type's validator), then the library commits the object (an error keeps the dialog open). */
package oracle.ide.db.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.panels.Navigable;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.ideimpl.db.panels.DBTabbedPanel;
import oracle.javatools.db.AbstractDBObject;
import oracle.javatools.db.DBException;

public class TabbedEditorPanel extends JPanel implements Traversable {
  private final DBEditorConfig config;
  private final DBTabbedPanel tabs = new DBTabbedPanel();
  private final JTextField name = new JTextField(30);

  public TabbedEditorPanel(DBEditorConfig config, Navigable[] navigables) {
    super(new BorderLayout());
    this.config = config;
    add(tabs, BorderLayout.CENTER);
    JPanel header = new JPanel(new BorderLayout(6, 0));
    header.add(new JLabel("Name:"), BorderLayout.WEST);
    header.add(name, BorderLayout.CENTER);
    add(header, BorderLayout.NORTH);
    AbstractDBObject object = (AbstractDBObject) config.getUpdatedObject();
    name.setName("name");
    name.setText(object.getName());
    name.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { object.setName(name.getText()); }
      public void removeUpdate(DocumentEvent e) { object.setName(name.getText()); }
      public void changedUpdate(DocumentEvent e) { object.setName(name.getText()); }
    });
    for (Navigable n : navigables) {
      try {
        Component page = (Component) n.getPageClass().getDeclaredConstructor().newInstance();
        if (page instanceof BaseEditorPanel) {
          ((BaseEditorPanel<?>) page).init(config);
        }
        tabs.getTabbedPane().addTab(n.getLabel(), page);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public void onEntry(TraversableContext context) {
    for (Component c : tabs.getTabbedPane().getComponents()) {
      if (c instanceof Traversable) {
        ((Traversable) c).onEntry(context);
      }
    }
  }

  public void onExit(TraversableContext context) throws TraversalException {
    for (Component c : tabs.getTabbedPane().getComponents()) {
      if (c instanceof Traversable) {
        ((Traversable) c).onExit(context);
      }
    }
    try { // the object as its database's validator of the type takes it (a table with no name: "A name is required.")
      config.getProvider().validateObjectProperty(config.getUpdatedObject(), null);
    } catch (DBException e) {
      throw new TraversalException(e.getMessage());
    }
    ((PanelLibrary<?>) context.get(PanelLibrary.class.getName())).commitToProvider(config);
    if (config.getResult() == DBEditorConfig.Result.ERROR) {
      throw new TraversalException(config.getException().getMessage());
    }
  }

  public Component getComponent() {
    return this;
  }
}

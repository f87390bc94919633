/* Stand-in for the IDE platform's AbstractCodeFoldingPlugin: an editor plugin with a folding
   margin and a model its provider makes and keeps up to date with the document. */
package oracle.javatools.editor.folding;

import java.beans.PropertyChangeEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractCodeFoldingPlugin implements EditorPlugin, DocumentListener {
  private CodeFoldingProvider provider;
  private CodeFoldingModel model;
  private CodeFoldingMargin margin;
  private BasicEditorPane pane;
  private Document document;

  protected abstract CodeFoldingProvider createProvider();

  protected boolean isMarginEnabled() {
    return true;
  }

  public final void install(BasicEditorPane pane) {
    installImpl(pane);
  }

  public final void deinstall(BasicEditorPane pane) {
    deinstallImpl(pane);
  }

  protected void installImpl(BasicEditorPane pane) {
    this.pane = pane;
    provider = createProvider();
    margin = new CodeFoldingMargin(provider);
    model = provider.createModel(pane);
    listen(pane.getDocument());
  }

  protected void deinstallImpl(BasicEditorPane pane) {
    listen(null);
    this.pane = null;
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (pane != null && "document".equals(e.getPropertyName())) {
      model = provider.createModel(pane);
      listen(pane.getDocument());
    }
  }

  private void listen(Document d) {
    if (document != null) {
      document.removeDocumentListener(this);
    }
    document = d;
    if (d != null) {
      d.addDocumentListener(this);
    }
  }

  public void insertUpdate(DocumentEvent e) {
    provider.insertUpdate(model, e.getOffset(), e.getLength());
  }

  public void removeUpdate(DocumentEvent e) {
    provider.removeUpdate(model, e.getOffset(), e.getLength());
  }

  public void changedUpdate(DocumentEvent e) {
  }

  public CodeFoldingModel getModel() {
    return model;
  }

  public CodeFoldingMargin getMargin() {
    return margin;
  }

  public JPopupMenu getPopupMenu() {
    return null;
  }
}

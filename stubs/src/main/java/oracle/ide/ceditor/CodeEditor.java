/* Stand-in for the IDE platform's CodeEditor: a text editor over a text node's buffer with a
   gutter of line marks and the plugins the registered factories make; right click shows the editors' context menu. */
package oracle.ide.ceditor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JScrollPane;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.TextNode;
import oracle.javatools.editor.BasicEditorPane;

public class CodeEditor extends Editor {
  private BasicEditorPane pane;
  private CodeEditorGutter gutter;
  private JScrollPane gui;

  @Override
  public void open() {
    TextNode node = (TextNode) getContext().getNode();
    pane = new BasicEditorPane(node.getTextBuffer().getDocument());
    pane.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(javax.swing.event.DocumentEvent e) { node.markDirty(true); }
      public void removeUpdate(javax.swing.event.DocumentEvent e) { node.markDirty(true); }
      public void changedUpdate(javax.swing.event.DocumentEvent e) { }
    });
    for (EditorPluginsFactory f : FACTORIES) {
      for (Object plugin : f.createPlugins(getContext())) {
        pane.installPlugin((oracle.javatools.editor.plugins.EditorPlugin) plugin);
      }
    }
    gutter = new CodeEditorGutter(this);
    gui = new JScrollPane(pane);
    gui.setRowHeaderView(gutter);
    pane.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { popup(e); }
      public void mouseReleased(MouseEvent e) { popup(e); }
    });
  }

  private static final java.util.List<EditorPluginsFactory> FACTORIES = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Each code editor opened after installs the plugins the factory makes for its context. */
  public static void registerFactory(EditorPluginsFactory f) {
    FACTORIES.add(f);
  }

  private void popup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      EditorManager.getEditorManager().getContextMenu().show(getContext(e), pane, e.getX(), e.getY());
    }
  }

  @Override
  public Context getContext(EventObject event) {
    Context c = new Context(getContext());
    c.setEvent(event);
    return c;
  }

  public Component getGUI() { return gui; }
  public BasicEditorPane getFocusedEditorPane() { return pane; }

  /** Moves the editor's caret to offset and shows it. */
  public void setCaretPosition(int offset) {
    pane.setCaretPosition(Math.max(0, Math.min(offset, pane.getDocument().getLength())));
    pane.requestFocusInWindow();
  }
  public CodeEditorGutter getGutter() { return gutter; }
  public int getCaretPosition() { return pane.getCaretPosition(); }
  public int getCaretLine() { return pane.getCaretLine(); }

  public void setCaretLine(int line) {
    javax.swing.text.Element root = pane.getDocument().getDefaultRootElement();
    pane.setCaretPosition(root.getElement(Math.max(0, Math.min(line, root.getElementCount() - 1))).getStartOffset());
  }

  public String getTitleName() {
    return getContext().getNode().getShortLabel();
  }

  public void activate() {
    pane.requestFocusInWindow();
  }

  /** Makes a highlight style that code editors may use: its colors, and the color and kind of its underline. */
  public static oracle.javatools.editor.highlight.HighlightStyle createHighlightStyle(String name, String displayName,
      int priority, java.awt.Color fg, java.awt.Color bg, int fontStyle, int underlineStyle, java.awt.Color underlineColor) {
    return new oracle.javatools.editor.highlight.HighlightStyle(name, displayName, priority, fg, bg, underlineStyle, underlineColor);
  }
}

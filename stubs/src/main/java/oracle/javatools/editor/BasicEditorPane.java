/* Stand-in for the IDE platform's BasicEditorPane: a plain-text editor pane that draws a tab as
   the editor properties' tab size; its plugins, popup managers (the context menu on a popup
   trigger), tool tip providers, the runs its document's language renderer styles (drawn in their
   style's color and font style), highlight layers, line lookups and named properties. */
package oracle.javatools.editor;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

public class BasicEditorPane extends JEditorPane {
  public BasicEditorPane() {
    this(new BasicDocument());
  }

  public BasicEditorPane(Document doc) {
    setEditorKit(new RenderedKit());
    setDocument(doc);
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    setCaret(new BasicCaret());
    follow(new java.lang.ref.WeakReference<>(this));
    addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent e) { popup(e); }
      public void mouseReleased(java.awt.event.MouseEvent e) { popup(e); }
    });
    setToolTipText("");
  }

  private final java.util.List<PopupManager> popupManagers = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final java.util.List<ToolTipProvider> toolTipProviders = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final java.util.Map<String, Object> properties = new java.util.HashMap<>();
  private final java.util.List<oracle.javatools.editor.plugins.EditorPlugin> pluginList = new java.util.ArrayList<>();
  private final oracle.javatools.editor.highlight.HighlightRegistry highlightRegistry = new oracle.javatools.editor.highlight.HighlightRegistry();

  private void popup(java.awt.event.MouseEvent e) {
    if (e.isPopupTrigger()) {
      for (PopupManager m : popupManagers) {
        m.showPopup(this, e);
      }
    }
  }

  public void addPopupManager(PopupManager m) { popupManagers.add(m); }
  public void removePopupManager(PopupManager m) { popupManagers.remove(m); }
  public void addToolTipProvider(ToolTipProvider p) { toolTipProviders.add(p); }
  public void removeToolTipProvider(ToolTipProvider p) { toolTipProviders.remove(p); }

  @Override
  public String getToolTipText(java.awt.event.MouseEvent e) {
    for (ToolTipProvider p : toolTipProviders) {
      String tip = p.getToolTipText(this, e);
      if (tip != null) {
        return tip;
      }
    }
    return null;
  }

  /** A named property of the pane (its listeners hear changes under the name). */
  public Object getProperty(String name) {
    synchronized (properties) {
      return properties.get(name);
    }
  }

  public void putProperty(String name, Object value) {
    Object old;
    synchronized (properties) {
      old = properties.put(name, value);
    }
    firePropertyChange(name, old, value);
  }

  public void putIntegerProperty(String name, int value) {
    putProperty(name, value);
  }

  public int getIntegerProperty(String name) {
    Object v = getProperty(name);
    return v instanceof Number ? ((Number) v).intValue() : 0;
  }

  public void putBooleanProperty(String name, boolean value) {
    putProperty(name, value);
  }

  public boolean getBooleanProperty(String name) {
    return Boolean.TRUE.equals(getProperty(name));
  }

  /** Runs the pane's action of that name (its action map's), if it has one. */
  public void invokeAction(String name) {
    javax.swing.Action a = getActionMap().get(name);
    if (a != null && a.isEnabled()) {
      a.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, name));
    }
  }

  private javax.swing.text.Element line(int line) {
    javax.swing.text.Element root = getDocument().getDefaultRootElement();
    return root.getElement(Math.max(0, Math.min(line, root.getElementCount() - 1)));
  }

  public int getLineCount() { return getDocument().getDefaultRootElement().getElementCount(); }
  public int getLineStartOffset(int line) { return line(line).getStartOffset(); }
  public int getLineEndOffset(int line) { return line(line).getEndOffset(); }
  public int getLineFromOffset(int offset) { return getDocument().getDefaultRootElement().getElementIndex(offset); }
  /** Lines are not wrapped here, so a line is one row. */
  public int getRowForLine(int line) { return line; }
  public int getLineFromRow(int row) { return row; }

  public boolean canCut() { return isEditable() && getSelectionStart() != getSelectionEnd(); }
  public boolean canCopy() { return getSelectionStart() != getSelectionEnd(); }
  public boolean canPaste() { return isEditable(); }

  /** Puts the caret at the offset and scrolls it into the middle of the view. */
  public void setCaretPositionCenter(int offset) {
    setCaretPosition(offset);
    ensureCaretVisible();
  }

  public void moveCaretPositionCenter(int offset) {
    moveCaretPosition(offset);
    ensureCaretVisible();
  }

  public void ensureCaretVisible() {
    try {
      java.awt.geom.Rectangle2D r = modelToView2D(getCaretPosition());
      if (r != null) {
        scrollRectToVisible(r.getBounds());
      }
    } catch (javax.swing.text.BadLocationException e) {
      // the caret is where the text is
    }
  }

  /** Inserts text into the document at an offset. */
  public void insertString(int offset, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
    getDocument().insertString(offset, text, attrs);
  }

  /** The buffer of the pane's document, when it has one. */
  public oracle.javatools.buffer.TextBuffer getTextBuffer() {
    return getDocument() instanceof BasicDocument ? ((BasicDocument) getDocument()).getTextBuffer() : null;
  }

  public oracle.javatools.editor.highlight.HighlightRegistry getHighlightRegistry() { return highlightRegistry; }

  /** A layer of highlights of its own over the pane's text. */
  public oracle.javatools.editor.highlight.HighlightLayer createHighlightLayer() {
    return new oracle.javatools.editor.highlight.HighlightLayer(this);
  }

  /** Takes a layer made by createHighlightLayer off the pane, with its highlights. */
  public void destroyHighlightLayer(oracle.javatools.editor.highlight.HighlightLayer layer) {
    layer.removeAllHighlights();
  }

  public void deinstallPlugin(oracle.javatools.editor.plugins.EditorPlugin plugin) {
    pluginList.remove(plugin);
    plugin.deinstall(this);
  }

  /** Redraws the pane when the tab size changes, as long as the pane is in use. */
  private static void follow(java.lang.ref.WeakReference<BasicEditorPane> self) {
    EditorProperties.getProperties().addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent e) {
        BasicEditorPane pane = self.get();
        if (pane == null) {
          EditorProperties.getProperties().removePropertyChangeListener(this);
        } else if (TAB_SIZE.equals(e.getPropertyName())) {
          javax.swing.SwingUtilities.invokeLater(pane::applyTabSize);
        }
      }
    });
  }

  private static final String TAB_SIZE = "tab-size";

  @Override
  public void setDocument(Document doc) {
    super.setDocument(doc);
    applyTabSize();
  }

  /** Draws a tab as the editor properties' tab size. */
  private void applyTabSize() {
    Object size = EditorProperties.getProperties().getProperty(TAB_SIZE);
    Document doc = getDocument();
    if (size instanceof Number && doc != null) {
      doc.putProperty(javax.swing.text.PlainDocument.tabSizeAttribute, ((Number) size).intValue());
      revalidate();
      repaint();
    }
  }

  public void installPlugin(oracle.javatools.editor.plugins.LineHighlightPlugin plugin) {
    plugin.install(this);
  }

  public void installPlugin(oracle.javatools.editor.plugins.EditorPlugin plugin) {
    pluginList.add(plugin);
    plugin.install(this);
  }

  /** A protected pane shows its text but takes no edits. */
  public void setProtected(boolean p) {
    setEditable(!p);
  }

  public int getCaretLine() {
    return getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
  }

  /** Plain text (lines wrapped, as the plain text kit has them) whose lines are drawn by {@link RenderedView};
      text of right-to-left or complex scripts in the plain text kit's own views. */
  private static final class RenderedKit extends javax.swing.text.DefaultEditorKit {
    private static final long serialVersionUID = 1L;
    private static final javax.swing.text.ViewFactory PLAIN = createEditorKitForContentType("text/plain").getViewFactory();

    @Override
    public javax.swing.text.ViewFactory getViewFactory() {
      return e -> Boolean.TRUE.equals(e.getDocument().getProperty("i18n")) ? PLAIN.create(e) : new RenderedView(e);
    }
  }

  /** Lines drawn with the runs the document's renderer styles in their style's color and font style. */
  private static final class RenderedView extends javax.swing.text.WrappedPlainView {
    RenderedView(javax.swing.text.Element e) {
      super(e);
    }

    @Override
    protected float drawUnselectedText(java.awt.Graphics2D g, float x, float y, int p0, int p1) throws javax.swing.text.BadLocationException {
      Document d = getDocument();
      oracle.javatools.editor.language.StyledFragmentsList runs = null;
      try {
        oracle.javatools.editor.language.DocumentRenderer r = d instanceof BasicDocument ? ((BasicDocument) d).getDocumentRenderer() : null;
        int line = getElement().getElementIndex(p0);
        runs = r == null ? null : r.renderLines(line, line);
      } catch (RuntimeException e) {
        // a renderer that can't style this document: plain text
      }
      if (runs == null) {
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      oracle.javatools.editor.language.StyleRegistry styles = EditorProperties.getProperties().getStyleRegistry();
      Font font = g.getFont();
      int at = p0;
      for (int i = 0; i < runs.size() && at < p1; i++) {
        oracle.javatools.editor.language.StyledFragmentsList.Fragment f = runs.get(i);
        int s = Math.max(at, f.start);
        int e = Math.min(p1, f.end);
        oracle.javatools.editor.language.BaseStyle style = styles.lookupStyle(f.style);
        if (e > s && style != null) {
          x = s > at ? super.drawUnselectedText(g, x, y, at, s) : x;
          javax.swing.text.Segment text = getLineBuffer();
          d.getText(s, e - s, text);
          g.setColor(style.getForeground() != null ? style.getForeground() : getContainer().getForeground());
          g.setFont(font.deriveFont(style.getFontStyle()));
          x = javax.swing.text.Utilities.drawTabbedText(text, x, y, g, this, s);
          g.setFont(font);
          at = e;
        }
      }
      return at < p1 ? super.drawUnselectedText(g, x, y, at, p1) : x;
    }

    /** A change may restyle the lines after it (a string opened or closed): all are drawn again. */
    @Override
    public void insertUpdate(javax.swing.event.DocumentEvent e, java.awt.Shape a, javax.swing.text.ViewFactory f) {
      super.insertUpdate(e, a, f);
      getContainer().repaint();
    }

    @Override
    public void removeUpdate(javax.swing.event.DocumentEvent e, java.awt.Shape a, javax.swing.text.ViewFactory f) {
      super.removeUpdate(e, a, f);
      getContainer().repaint();
    }
  }
}

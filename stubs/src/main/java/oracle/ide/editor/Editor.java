/* Stand-in for the IDE platform's Editor: a view that edits a node, shown in the main window's
   editor area. */
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.view.View;

public abstract class Editor extends View implements oracle.ide.model.Observer {
  protected Context _context;

  public Context getContext() {
    return _context;
  }

  public void setContext(Context c) {
    _context = c;
  }

  /** The component above the editor's GUI that stays put while it scrolls (a tool bar), or null. */
  public java.awt.Component getFixedTopMargin() {
    return null;
  }

  /** Told that an object the editor watches (its node) changed. */
  public void update(Object observed, oracle.ide.model.UpdateMessage change) {
  }

  /** The label of the editor's tab: its node's short label. */
  public String getTabLabel() {
    return _context == null || _context.getNode() == null ? null : _context.getNode().getShortLabel();
  }

  /** The label of the main window's title while the editor is active: its node's long label. */
  public String getTitleLabel() {
    return _context == null || _context.getNode() == null ? null : _context.getNode().getLongLabel();
  }

  EditorAddin _editorAddin;

  /** The addin that contributed this kind of editor; the host's own code editor has none. */
  public EditorAddin getEditorAddin() {
    return _editorAddin;
  }

  private final java.util.Map<String, Object> attributes = new java.util.HashMap<>();

  /** An attribute the editor gives the host (scroll policies, whether to refresh it, ...). */
  public void setEditorAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Object getEditorAttribute(String name) {
    return attributes.get(name);
  }

  /** Told that the editor's tab was shown, or hidden. */
  public void editorShown() {
  }

  public void editorHidden() {
  }

  /** Called once with the context (its node) before the GUI is asked for. */
  /** Whether the editor is open on its context (the host has given it one). */
  public boolean isReady() {
    return _context != null;
  }

  public void open() {
  }
}

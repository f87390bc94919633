/* Stand-in for the IDE platform's Context: what an action works on (view, node, selection,
   workspace, project) plus free properties. */
package oracle.ide;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.editor.Editor;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.view.View;

public class Context {
  private View view;
  private Node node;
  private Element[] selection = new Element[0];
  private Workspace workspace;
  private Project project;
  private EventObject event;
  private final Map<String, Object> props = new HashMap<>();

  public Context() {
  }

  public Context(View view) {
    this.view = view;
  }

  public Context(Workspace workspace, Project project) {
    this.workspace = workspace;
    this.project = project;
  }

  public Context(Node node) {
    this.node = node;
  }

  public Context(Context other) {
    if (other != null) {
      view = other.view;
      node = other.node;
      selection = other.selection;
      workspace = other.workspace;
      project = other.project;
      event = other.event;
      props.putAll(other.props);
    }
  }

  /** The IDE's present context: the active view's own (what is selected in it); an editor's carries its node. */
  public static Context newIdeContext() {
    View v = Ide.getMainWindow() == null ? null : Ide.getMainWindow().getLastActiveView();
    return v == null || v instanceof Editor ? newIdeContext(v) : v.getContext();
  }

  /** The context of a view; an editor's context carries its node. */
  public static Context newIdeContext(View view) {
    if (view instanceof Editor && ((Editor) view).getContext() != null) {
      Context c = new Context(((Editor) view).getContext());
      c.setView(view);
      return c;
    }
    return new Context(view);
  }

  /** The context of a node, as if it were the one selected. */
  public static Context newIdeContext(Node node) {
    Context c = new Context(node);
    c.setSelection(new Element[] {node});
    return c;
  }

  public static Context newIdeContext(View view, EventObject event) {
    Context c = newIdeContext(view);
    c.event = event;
    if (event != null && view instanceof Editor && view.getSelection().length > 0) { // an event in an editor: what is selected in it (a graph's node)
      c.setSelection(view.getSelection());
    }
    return c;
  }

  public View getView() { return view; }
  public void setView(View v) { view = v; }
  public Node getNode() { return node; }
  public void setNode(Node n) { node = n; }
  public Element[] getSelection() { return selection; }
  public void setSelection(Element[] s) { selection = s == null ? new Element[0] : s; }
  public Element getElement() { return selection.length > 0 ? selection[0] : node; }
  public Workspace getWorkspace() { return workspace; }
  public void setWorkspace(Workspace w) { workspace = w; }
  public Project getProject() { return project; }
  public void setProject(Project p) { project = p; }
  public EventObject getEvent() { return event; }
  public void setEvent(EventObject e) { event = e; }
  public Object getProperty(String key, Object dflt) { Object v = props.get(key); return v == null ? dflt : v; }
  public void setProperty(String key, Object value) { props.put(key, value); }
  public boolean containsProperty(String key) { return props.containsKey(key) || "Context.NODE".equals(key) && node != null; }

  /** A property; "Context.VIEW" is the view (its toString its id), "Context.SELECTION" the selection, "Context.EVENT" the event, "Context.NODE" the node, unless set otherwise. */
  public Object getProperty(String key) {
    Object v = props.get(key);
    if (v == null && "Context.NODE".equals(key)) {
      return node;
    }
    if (v == null && "Context.VIEW".equals(key) && view != null) {
      return view;
    }
    if (v == null && "Context.SELECTION".equals(key)) {
      return selection;
    }
    return v == null && "Context.EVENT".equals(key) ? event : v;
  }

  public Editor getEditor() {
    return view instanceof Editor ? (Editor) view : null;
  }
}

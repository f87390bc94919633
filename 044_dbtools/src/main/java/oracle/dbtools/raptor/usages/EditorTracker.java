/*
 * Reports an "editor-open" usage event when an editor opens and the first time each view becomes
 * the active view. Both paths go through reportUsage, which gets the current tracker, puts the
 * object type, tab label and node class into one data point named "values" and hands the event to
 * report. Only activeViewChanged records reported views; editorOpened neither checks nor updates
 * that list.
 */
package oracle.dbtools.raptor.usages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.usage.UsageData;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.model.Node;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public class EditorTracker implements EditorListener, ActiveViewListener
{
  /**
   * Weak references let reported views be garbage collected; entries are matched by identity in
   * reported.
   */
  private ArrayList<WeakReference> _reported = new ArrayList<WeakReference>();

  EditorTracker()
  {
  }

  @Override
  public void editorActivated(Editor editor)
  {
  }

  @Override
  public void editorDeactivated(Editor editor)
  {
  }

  @Override
  public void editorOpened(Editor editor)
  {
    reportUsage(editor);
  }

  @Override
  public void editorClosed(Editor editor)
  {
  }

  private void reportUsage(View editor)
  {
    HashMap<String, String> events = new HashMap<String, String>();
    UsagesTracker usagesTracker = UsagesTracker.getUsagesTracker();
    UsageData data = usagesTracker.createUsageData();
    data.setEventId("editor-open");
    data.setSource(editor.getClass().getName());

    Context context = editor.getContext();
    if (context != null)
    {
      Node node = context.getNode();
      if (node instanceof ViewerNode)
      {
        // object-type and editor-tab are added only when the context node is a ViewerNode; the tab
        // label also needs the view to be an Editor.
        events.put("object-type", ((ViewerNode)node).getDBObject().getObjectType());
        if (editor instanceof Editor)
        {
          events.put("editor-tab", ((Editor)editor).getTabLabel());
        }
      }
      // Falls back to the view's own class name when the context has no node; with a null context
      // no key is set and an empty map is still added.
      if (node != null)
        events.put("node-class", node.getClass().getName());
      else
        events.put("node-class", editor.getClass().getName());
    }
    data.addDataPoint("values", events);
    usagesTracker.report(data);
  }

  private boolean reported(Object v)
  {
    for (WeakReference ret : _reported)
    {
      if (v == ret.get())
        return true;
    }
    return false;
  }

  @Override
  public void activeViewChanged(ActiveViewEvent event)
  {
    View newView = event.getNewView();
    // Uses ==, so only the same view instance counts as already reported.
    if (!reported(newView))
    {
      reportUsage(newView);
      _reported.add(new WeakReference(newView));
    }
  }
}

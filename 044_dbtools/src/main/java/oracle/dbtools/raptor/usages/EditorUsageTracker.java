/*
 * Reports an "ACTIVATE_EDITOR" usage event each time an editor is activated; the other editor
 * callbacks do nothing. The event source is the editor's class name, and when the editor's context
 * has a node, a data point "editor" holds that node's class name under "node-class".
 */
package oracle.dbtools.raptor.usages;

import java.util.HashMap;

import oracle.dbtools.raptor.usage.UsageData;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.model.Node;

/**
 * Tracks the usage of installed editors in SQL Developer.
 */
class EditorUsageTracker implements EditorListener
{
  private static final String EDITOR_ACTIVATED = "ACTIVATE_EDITOR";

  @Override
  public void editorActivated(Editor editor)
  {
    reportUsage(editor, EDITOR_ACTIVATED);
  }

  @Override
  public void editorDeactivated(Editor editor)
  {
    // currently not tracked
  }

  @Override
  public void editorOpened(Editor editor)
  {
    // currently not tracked
  }

  @Override
  public void editorClosed(Editor editor)
  {
    // currently not tracked
  }

  private void reportUsage(Editor editor, String eventId)
  {
    UsagesTracker usagesTracker = UsagesTracker.getUsagesTracker();
    UsageData data = usagesTracker.createUsageData();
    data.setEventId(eventId);
    data.setEventSource(editor.getClass().getName());

    Context context = editor.getContext();
    if (context != null)
    {
      Node node = context.getNode();
      // Without a context or node the event is still reported, just with no data points, so toXML
      // writes an empty value element.
      if (node != null)
      {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("node-class", node.getClass().getName());
        data.addDataPoint("editor", values);
      }
    }
    usagesTracker.report(data);
  }
}

package oracle.dbtools.raptor.report.navigatorV2;

import oracle.dbtools.raptor.report.Messages;
import oracle.ide.model.Attributes;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

/**
 * The node a report editor shows: it points at the report node being viewed, which the editor may
 * be repointed at.
 */
public class ReportEditorNode extends DefaultContainer {
  private static int _nodeId = 0;
  private final Attributes m_attributes = new ElementAttributes();
  private ReportNode _reportNode;

  public ReportEditorNode() {
    setURL(URLFactory.newURL("sqldev.reports", "ReportEditorNode/" + (_nodeId++)));
    getAttributes().set(ElementAttributes.CLOSEABLE);
  }

  public ReportNode getReportNode() {
    return _reportNode;
  }

  public void setReportNode(ReportNode node) {
    _reportNode = node;
  }

  /** Tells the node's observers (its editor) that it now shows another report. */
  public void setViewedObject() {
    notifyObservers(this, new UpdateMessage(UpdateMessage.OBJECT_RENAMED, this));
    notifyObservers(this, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, this));
  }

  @Override
  public String getShortLabel() {
    return _reportNode != null ? _reportNode.getShortLabel() : Messages.getString("RootNode.1");
  }

  @Override
  public String getLongLabel() {
    return getShortLabel();
  }

  @Override
  public Attributes getAttributes() {
    return m_attributes;
  }
}

/*
 * A reports-tree node at a URL that carries a report's DisplayModel and an editable flag, and
 * takes its label from the report's name.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.report.addin.RepNav;
import oracle.ide.model.DefaultContainer;

/**
 * A report of the reports tree: the node at the report's URL holding its display model.
 */
public class ReportNode extends DefaultContainer {
  private DisplayModel _report;
  /**
   * Set by a parent FolderNode's setEditableRecursive, and carried over by clone.
   */
  private boolean _editable;

  public ReportNode() {
  }

  public ReportNode(URL url, DisplayModel report) {
    super(url);
    _report = report;
  }

  public DisplayModel getReport() {
    return _report;
  }

  public void setReport(DisplayModel report) {
    _report = report;
  }

  public boolean isEditable() {
    return _editable;
  }

  public void setEditable(boolean editable) {
    _editable = editable;
  }

  /** A copy at url holding the same report. */
  public ReportNode clone(URL url) {
    // The copy shares this node's DisplayModel, so a change to the report made through either node
    // shows in both.
    ReportNode copy = new ReportNode(url, _report);
    copy.setEditable(_editable);
    return copy;
  }

  @Override
  public String getShortLabel() {
    // Falls back to the node's default label when there is no report or the report has no name.
    return _report != null && _report.getName() != null ? _report.getName() : super.getShortLabel();
  }

  @Override
  public Icon getIcon() {
    return RepNav.getIcon(RepNav.REPORT_ICON);
  }

  @Override
  public String toString() {
    return getShortLabel();
  }
}

package oracle.dbtools.raptor.report.addin;

import oracle.dbtools.raptor.report.navigatorV2.ReportEditorNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;

/**
 * The addin of the report editor: reports (their editor nodes) open in a {@link ReportEditor}.
 */
public class ReportEditorAddin extends EditorAddin {
  @Override
  public Class getEditorClass() {
    return ReportEditor.class;
  }

  @Override
  public float getEditorWeight(Element element) {
    return element instanceof ReportEditorNode ? 1f : 0f;
  }
}

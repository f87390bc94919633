/*
 * A report tree node that shows a label fixed at construction and a settings panel that subclasses
 * supply through createPanel.
 */
package oracle.dbtools.raptor.report.ui;

import javax.swing.JPanel;

import oracle.dbtools.raptor.report.pdf.IPDFOptions;

public abstract class PDFDetailNode extends ReportTreeNode
{

  private IPDFOptions panel;
  private JPanel jPanel;
  private String label;

  public PDFDetailNode(ReportTreeContext context, String label) {
    super(context);
    this.label = label;
  }

  @Override
  public String typeLabel()
  {
    return label;
  }

  @Override
  public JPanel panel()
  {
    // Built once on first request; later calls return the cached Swing panel.
    if (this.jPanel==null)
    {
        panel = createPanel();
        this.jPanel = panel.getPanel();
    }
    return this.jPanel;
  }

  abstract protected IPDFOptions createPanel();
}

/* Stand-in for the IDE platform's compare addin: the host has no compare tool, so nothing registers
   one and its viewer stays unset. */
package oracle.jdevimpl.compare;

import oracle.ide.Addin;

public class CompareAddin implements Addin {
  private CompareIdeViewer m_compareIdeViewer;

  public void initialize() {
    m_compareIdeViewer = new CompareIdeViewer();
  }
}

/* Stand-in for the IDE platform's SectionView: a panel that wraps one component (an editor pane). */
package oracle.javatools.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class SectionView extends JPanel {
  private final Component wrapped;

  public SectionView(Component wrapped) {
    super(new BorderLayout());
    this.wrapped = wrapped;
    add(wrapped, BorderLayout.CENTER);
  }

  public Component getWrappedComponent() {
    return wrapped;
  }
}

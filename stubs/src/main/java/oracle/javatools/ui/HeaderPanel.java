/* Stand-in for the IDE platform's HeaderPanel: a header over a component; a click on the header
   hides or shows the component. */
package oracle.javatools.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private final Header header = new Header();

  public HeaderPanel(Component content) {
    super(new BorderLayout());
    setOpaque(false);
    add(header, BorderLayout.NORTH);
    add(content, BorderLayout.CENTER);
    header.addPropertyChangeListener("expanded", e -> {
      content.setVisible(header.isExpanded());
      revalidate();
    });
    header.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        header.setExpanded(!header.isExpanded());
      }
    });
  }

  public Header getHeader() {
    return header;
  }
}

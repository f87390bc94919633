/* Stand-in for the IDE platform's ReorderableBar: the buttons that move a Reorderable's selection
   (to the top, up, down, to the bottom), enabled as the selection can move. */
package oracle.javatools.ui;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ReorderableBar extends JPanel {
  private final Reorderable list;
  private final JButton top = new JButton("Top");
  private final JButton up = new JButton("Up");
  private final JButton down = new JButton("Down");
  private final JButton bottom = new JButton("Bottom");

  /** topAndBottom: with the buttons that move to the top and to the bottom. */
  public ReorderableBar(Reorderable list, boolean topAndBottom) {
    super(new GridLayout(0, 1, 0, 4));
    this.list = list;
    top.addActionListener(e -> list.moveSelectionTop());
    up.addActionListener(e -> list.moveSelectionUp());
    down.addActionListener(e -> list.moveSelectionDown());
    bottom.addActionListener(e -> list.moveSelectionBottom());
    if (topAndBottom) {
      add(top);
    }
    add(up);
    add(down);
    if (topAndBottom) {
      add(bottom);
    }
    list.addSelectionListener(e -> update());
    update();
  }

  private void update() {
    top.setEnabled(list.isSelectionTopMobile());
    up.setEnabled(list.isSelectionUpwardlyMobile());
    down.setEnabled(list.isSelectionDownwardlyMobile());
    bottom.setEnabled(list.isSelectionBottomMobile());
  }
}

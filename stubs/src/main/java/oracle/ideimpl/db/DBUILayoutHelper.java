/* Stand-in for the IDE platform's DBUILayoutHelper: collects a panel's components row by row
   (a property's label and component take two cells) and lays them out in a grid bag when asked;
   pushLeft and pushUp leave the spare room to the right and below. */
package oracle.ideimpl.db;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import oracle.ide.db.components.ComponentWrapper;

public class DBUILayoutHelper {
  private final Container container;
  private final List<Object[]> cells = new ArrayList<>();
  private final Set<Component> indented = new HashSet<>();
  private int row;
  private int column;
  private boolean pushLeft;
  private boolean pushUp;

  public DBUILayoutHelper(Container container) {
    this.container = container;
  }

  public void add(Component component) {
    add(component, 1, 1, false, false);
  }

  public void add(Component component, int width, int height, boolean fillX, boolean fillY) {
    cells.add(new Object[] { component, column, row, width, height, fillX, fillY });
    column += width;
  }

  public void add(ComponentWrapper wrapper) {
    add(wrapper.getLabel());
    add(wrapper.getComponent(), 1, 1, true, false);
  }

  public void nextRow() {
    row++;
    column = 0;
  }

  public void indent(Component component) {
    indented.add(component);
  }

  public void pushLeft() {
    pushLeft = true;
  }

  public void pushUp() {
    pushUp = true;
  }

  public void layout() {
    container.setLayout(new GridBagLayout());
    int columns = 0;
    for (Object[] c : cells) {
      Component comp = (Component) c[0];
      boolean fillX = (Boolean) c[5];
      boolean fillY = (Boolean) c[6];
      GridBagConstraints g = new GridBagConstraints((Integer) c[1], (Integer) c[2], (Integer) c[3], (Integer) c[4],
          fillX ? 1 : 0, fillY ? 1 : 0, GridBagConstraints.WEST,
          fillX && fillY ? GridBagConstraints.BOTH : fillX ? GridBagConstraints.HORIZONTAL : fillY ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE,
          new Insets(2, indented.contains(comp) ? 18 : 2, 2, 2), 0, 0);
      container.add(comp, g);
      columns = Math.max(columns, (Integer) c[1] + (Integer) c[3]);
    }
    if (pushLeft) {
      container.add(new JPanel(), new GridBagConstraints(columns, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    if (pushUp) {
      container.add(new JPanel(), new GridBagConstraints(0, row + 1, 1, 1, 0, 1, GridBagConstraints.WEST,
          GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }
  }
}

package oracle.ide.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;

/**
 * Gives the items of a menu distinct mnemonics: items keep a mnemonic no other item has taken,
 * the rest get the first letter of their label not yet taken.
 */
public class MnemonicSolver {
  private final List<AbstractButton> items = new ArrayList<AbstractButton>();

  public void clear() {
    items.clear();
  }

  public void addMenuLabels(Container menu) {
    for (Component c : menu.getComponents()) {
      if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
        items.add((AbstractButton) c);
      }
    }
  }

  /** Adds one item; unless its own mnemonic is kept, solve gives it one. */
  public void addMenuLabel(AbstractButton item, boolean keepMnemonic) {
    if (item.getText() != null) {
      if (!keepMnemonic) {
        item.setMnemonic(0);
      }
      items.add(item);
    }
  }

  public void solve() {
    Set<Integer> taken = new HashSet<Integer>();
    List<AbstractButton> open = new ArrayList<AbstractButton>();
    for (AbstractButton b : items) {
      int m = Character.toUpperCase(b.getMnemonic());
      if (m != 0 && taken.add(m)) {
        continue;
      }
      open.add(b);
    }
    for (AbstractButton b : open) {
      b.setMnemonic(0);
      for (char ch : b.getText().toCharArray()) {
        int up = Character.toUpperCase(ch);
        if (Character.isLetterOrDigit(ch) && taken.add(up)) {
          b.setMnemonic(up);
          break;
        }
      }
    }
  }
}

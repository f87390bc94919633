package oracle.ide.util;

import javax.swing.Icon;

/**
 * How a menu item is shown: its label, mnemonic and icon.
 */
public class MenuSpec {
  public final String label;
  public final Integer mnemonic;
  public final Icon icon;

  public Icon getIcon() {
    return icon;
  }

  public MenuSpec(String label, Icon icon) {
    this(label, null, icon);
  }

  public MenuSpec(String label, Integer mnemonic, Icon icon) {
    this.label = label;
    this.mnemonic = mnemonic;
    this.icon = icon;
  }
}

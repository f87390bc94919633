/*
 * Adds one card per map key to a CardLayout container, naming each card by the key's toString, and
 * fills a combo box with the same keys above it. Choosing an item shows the card of that name.
 * Listeners added through the ItemSelectable methods are attached to the combo box itself.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl;

/**
 * A drop-down list of the keys of a card map above the cards: the card of the chosen key is shown.
 */
public class CardLayoutPanel<V extends Component> extends JPanel implements ItemSelectable, LayoutControl {
  private static final long serialVersionUID = 1L;

  public enum Type {
    PLAIN, TITLE_BORDER
  }

  /**
   * The map is kept so getCurrentCardComponent can find a card from the selected key.
   */
  private final Map<?, ? extends V> _cardMap;
  private final CardLayout _cardLayout = new CardLayout(0, 0);
  private final JPanel _container = new JPanel(_cardLayout);
  private final JComboBox<Object> _selector = new JComboBox<Object>();

  public CardLayoutPanel(Map<?, ? extends V> cardMap, String name, Type type) {
    _cardMap = cardMap;
    // show() finds a card by the key's string, so each key needs a distinct toString. The cards
    // and items follow the map's iteration order.
    for (Object key : cardMap.keySet()) {
      _container.add(cardMap.get(key), key.toString());
      _selector.addItem(key);
    }
    _selector.setName(name + "_ComboBox");
    // The listener runs on both deselection and selection, and each time it shows the currently
    // selected item, so the second call is harmless.
    _selector.addItemListener(e -> show(_selector.getSelectedItem()));
    setLayout(new java.awt.GridBagLayout());
    if (type == Type.TITLE_BORDER && name != null) {
      setBorder(BorderFactory.createTitledBorder(name));
    }
    add(_selector, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
    add(_container, GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
    // JComboBox selects the first item added, so the first key's card shows at the start. With an
    // empty map nothing is selected and show does nothing.
    show(_selector.getSelectedItem());
  }

  private void show(Object key) {
    if (key != null) {
      _cardLayout.show(_container, key.toString());
    }
  }

  /** Hides or shows the drop-down list, for cards chosen by another control. */
  public void setSelectorVisible(boolean visible) {
    _selector.setVisible(visible);
  }

  public void setSelectedItem(Object key) {
    _selector.setSelectedItem(key);
    show(key);
  }

  public Object getSelectedItem() {
    return _selector.getSelectedItem();
  }

  public V getCurrentCardComponent() {
    Object key = _selector.getSelectedItem();
    // The lookup uses the key object itself, not its string.
    return key != null ? _cardMap.get(key) : null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    _selector.setEnabled(enabled);
  }

  public Object[] getSelectedObjects() {
    return _selector.getSelectedObjects();
  }

  public void addItemListener(ItemListener listener) {
    _selector.addItemListener(listener);
  }

  public void removeItemListener(ItemListener listener) {
    _selector.removeItemListener(listener);
  }
}

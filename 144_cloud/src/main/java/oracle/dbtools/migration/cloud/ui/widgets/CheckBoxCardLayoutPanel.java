/*
 * Shows one of up to two component cards in a CardLayout, chosen by the state of a JCheckBox
 * placed above them. With a one-entry map, the unchecked state shows an empty placeholder panel
 * and the checked state shows the entry. With two or more entries, the first two keys in the map's
 * iteration order give the unchecked and checked cards. getSelection turns the checkbox state into
 * a card key and show displays that card; this runs once at construction and again on each
 * checkbox action. Item listeners and selected objects are delegated to the checkbox.
 */
package oracle.dbtools.migration.cloud.ui.widgets;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl;

public class CheckBoxCardLayoutPanel<V extends Component> extends JPanel implements ItemSelectable, LayoutControl {
	private static final long serialVersionUID = 1L;
	private JPanel _nullPanel;
	private JCheckBox _selector;
	private JPanel _container;
	private CardLayout _cardLayout;
	/**
	 * The first and second keys decide the unchecked and checked cards, so an ordered map such as
	 * a LinkedHashMap gives a fixed result.
	 */
	private Map<?, ? extends V> _cardMap;
	private Object _currentSelectorKey;
	/**
	 * Card name for the empty placeholder, which is added only when the map has exactly one entry.
	 */
	private static final String NULL_PANEL_SELECTOR = "$NULL$";
	private boolean _validateOnChange;

	public CheckBoxCardLayoutPanel(Map<?, ? extends V> cardMap, String name, Type type) {
		jbInit(cardMap, name, type, name);
	}

	public CheckBoxCardLayoutPanel(Map<?, ? extends V> cardMap, String name, Type type, String selector) {
		jbInit(cardMap, name, type, selector);
	}

	public enum Type {
		PLAIN, TITLE_BORDER
	}

	private void jbInit(final Map<?, ? extends V> cardMap, String name, Type type, String label) {
		_cardMap = cardMap;
		_cardLayout = new CardLayout(0, 0);
		_nullPanel = new JPanel();
		_nullPanel.setName("_nullPanel");
		_container = new JPanel(_cardLayout);
		_container.setName("_container");

		// One entry: the placeholder plus that entry, named by its key's toString().
		if (cardMap.size() == 1) {
			_container.add(_nullPanel, NULL_PANEL_SELECTOR);
			for (Object key : cardMap.keySet()) {
				_container.add(cardMap.get(key), key.toString());
			}
		}

		// Only the first two keys become cards, and later entries are never added. The casts need
		// String keys; any other key type throws ClassCastException here.
		if (cardMap.size() >= 2) {
			Iterator<?> it = cardMap.keySet().iterator();
			String item0 = (String) it.next();
			String item1 = (String) it.next();
			_container.add(cardMap.get(item0), item0);
			_container.add(cardMap.get(item1), item1);
		}
		_selector = new JCheckBox(label);
		// The checkbox starts unselected, so this shows the placeholder for a one-entry map or the
		// first key's card for two; the later setSelected(false) changes nothing and fires no
		// action event.
		show(getSelection(cardMap));

		_selector.setName(name + "_CheckBox");
		_selector.setSelected(false);
		// Each user toggle derives the key again from the new checkbox state and shows that card.
		_selector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show(getSelection(cardMap));
			}
		});

		setLayout(new GridBagLayout());

		switch (type) {
		case PLAIN:
			JPanel sub = GBC.createPanel();
			sub.setName(name + "_PLAIN_BORDER.selectorPanel");

			// With a name, the checkbox sits in column 1, otherwise in column 0; the glue in
			// column 2 takes the spare width so the checkbox stays at the start.
			if (name != null) {
				sub.add(_selector, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
			} else {
				sub.add(_selector, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
			}

			sub.add(Box.createGlue(),
					GBC.gbc(2, 0, 1, 1, GBC.Inset.NONE, GBC.Fill.X, GBC.Spring.X));

			add(sub, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
			add(_container,
					GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
			break;

		case TITLE_BORDER:
			// Here the name becomes the border title, and the checkbox (row 0) and the cards (row
			// 1) share one sub-panel.
			setBorder(BorderFactory.createTitledBorder(name));
			JPanel subPanel = GBC.createPanel();
			subPanel.setName(name + "_TITLE_BORDER.subPanel");
			subPanel.add(_selector,
					GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));

			subPanel.add(_container,
					GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));

			add(subPanel, GBC.TITLED_SUB_PANEL);
			break;
		}
	}

	/**
	 * A null key, given for an unchecked one-entry map or an empty map, shows the placeholder
	 * name.
	 */
	private void show(Object selector) {
		if (selector != null) {
			_cardLayout.show(_container, selector.toString());
		} else {
			_cardLayout.show(_container, NULL_PANEL_SELECTOR);
		}

		setCurrentSelectorKey(selector);
	}

	private void setCurrentSelectorKey(Object key) {
		_currentSelectorKey = key;
	}

	public Component getCurrentCard() {
		Component current = null;

		// CardLayout leaves only the showing card visible, so the first visible child is the
		// current card; with no children the result is null.
		for (Component component : this._container.getComponents()) {
			if (component.isVisible()) {
				current = component;
				break;
			}
		}
		return current;
	}

	public void setValidateOnChange(boolean validateOnChange) {
		_validateOnChange = validateOnChange;
	}

	public boolean isValidateOnChange() {
		return _validateOnChange;
	}

	public void setSelectedAndShowCard(boolean bool) {

		// setSelected fires no ActionEvent, so the listener added in jbInit does not run and the
		// card has to be shown directly here.
		this._selector.setSelected(bool);

		if (this._cardMap != null) {
			show(getSelection(_cardMap));
		}
	}

	/**
	 * Disabling reaches the checkbox and this panel, not the components inside the cards.
	 */
	public void setEnabled(boolean enabled) {
		_selector.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public boolean isSelected() {
		return _selector.isSelected();
	}

	/*
	 * returns the map key of the card matching the checkbox state; null for an
	 * unselected single-entry map
	 */
	public String getSelection(Map<?, ? extends V> map) {
		String result = null;

		boolean selected = _selector.isSelected();

		if (map != null) {
			Set<?> objResult = map.keySet();

			// toArray into a String[] needs String keys; any other key type throws
			// ArrayStoreException.
			String[] keys = new String[objResult.size()];
			objResult.toArray(keys);

			if (keys.length == 1) {
				if (!selected) {
					result = null; /*
									 * setting it to null to show the empty card when not selected
									 */
				} else {
					result = keys[0];
				}
			}

			// Keys "off" then "on" give "off" when unchecked and "on" when checked; keys past the
			// second are ignored.
			if (keys.length >= 2) {
				if (selected) {
					result = keys[1];
				} else {
					result = keys[0];
				}
			}
		}

		return result;
	}

	/**
	 * Returns the only key of the given map when the checkbox is selected,
	 * otherwise null.
	 */

	public String getSelectionOriginal(Map<?, ? extends V> map) {
		String result = null;

		// Unlike getSelection, a map with two or more entries gives null here even when the
		// checkbox is checked.
		if (_selector.isSelected() == true) {
			Set<?> objResult = map.keySet();

			if (objResult.size() == 1) {
				result = (String) objResult.iterator().next();
			}
		}
		return result;
	}

	public ArrayList<JPanel> getCardMapPanels() {
		ArrayList<JPanel> cardPanels = new ArrayList<JPanel>();

		if (_cardMap != null) {
			Set<?> objResult = _cardMap.keySet();
			// Only a map with exactly two entries yields panels, and each value must be a JPanel
			// for the cast to succeed.
			if (objResult.size() == 2) {
				for (Object key : objResult) {
					cardPanels.add((JPanel) _cardMap.get(key));
				}
			}
		}

		return cardPanels;
	}

	public ArrayList<Component> getActivePanelComponents() {
		ArrayList<Component> componentList = new ArrayList<Component>();
		ArrayList<JPanel> cardPanels = getCardMapPanels();

		if (cardPanels.size() == 2) {
			for (JPanel panel : cardPanels) {
				if (panel.getComponentCount() > 0) {
					for (Component component : panel.getComponents()) {
						// Box.Filler instances, the glue and struts made by Box, are skipped so
						// that only real controls are listed; children of both cards are gathered
						// in map order.
						if (!(component instanceof Box.Filler)) {
							componentList.add(component);
						}
					}
				}
			}
		}
		return componentList;
	}

	/**
	 * Item events come straight from the checkbox, so their source is the JCheckBox, not this
	 * panel.
	 */
	public void addItemListener(ItemListener itemListener) {
		_selector.addItemListener(itemListener);
	}

	public void removeItemListener(ItemListener itemListener) {
		_selector.removeItemListener(itemListener);
	}

	public Object[] getSelectedObjects() {
		return _selector.getSelectedObjects();
	}

	public void addActionListener(ActionListener listener) {
		_selector.addActionListener(listener);
	}

}

/* Stand-in for the IDE platform's search field: a text field (with a prompt shown while it is
   empty) that tells its listeners the text to search for when Enter is pressed, or as it is typed
   where it finds automatically; a drop-down of categories where it has some. */
package oracle.javatools.ui.search;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class SearchField extends JPanel {
  public enum Style { SEARCH, FILTER, FIND }

  private final JTextField text = new JTextField(15);
  private final JComboBox<SearchCategory> categories = new JComboBox<>();
  private final JPopupMenu categoryMenu = new JPopupMenu();
  private final List<SearchListener> listeners = new ArrayList<>();
  private Style style = Style.SEARCH;
  private boolean autoFind;
  private boolean allowEmptySearch = true; // an emptied field searches (shows all) unless the caller turns that off

  public SearchField() {
    super(new BorderLayout());
    add(text, BorderLayout.CENTER);
    categories.setVisible(false);
    add(categories, BorderLayout.WEST);
    text.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          search(e.isShiftDown() ? SearchEvent.Direction.BACKWARD : SearchEvent.Direction.FORWARD);
        } else if (autoFind || style == Style.FILTER) {
          search(SearchEvent.Direction.FORWARD);
        }
      }
    });
    categories.addActionListener(e -> {
      SearchEvent ev = event(SearchEvent.Direction.FORWARD);
      for (SearchListener l : new ArrayList<>(listeners)) {
        l.searchCategoryChanged(ev);
      }
    });
  }

  private SearchEvent event(SearchEvent.Direction d) {
    return new SearchEvent(this, getText(), getSelectedCategory(), d, new SearchProgress());
  }

  /** Tells the listeners to search for the text (unless it is empty and empty searches are not allowed). */
  public void search(SearchEvent.Direction direction) {
    if (getText().isEmpty() && !allowEmptySearch && style != Style.FILTER) {
      return;
    }
    SearchEvent ev = event(direction);
    for (SearchListener l : new ArrayList<>(listeners)) {
      l.searchPerformed(ev);
    }
  }

  public void addSearchListener(SearchListener l) { listeners.add(l); }
  public void removeSearchListener(SearchListener l) { listeners.remove(l); }
  public void setStyle(Style style) { this.style = style; }
  public Style getStyle() { return style; }
  public JTextField getTextField() { return text; }
  public String getText() { return text.getText(); }
  public void setText(String s) { text.setText(s); }
  public void clear() { text.setText(""); }
  public void setPrompt(String prompt) { text.setToolTipText(prompt); }
  public void setAutoFind(boolean autoFind) { this.autoFind = autoFind; }
  public void setAllowEmptySearch(boolean allow) { this.allowEmptySearch = allow; }

  public void addCategory(SearchCategory c) {
    categories.addItem(c);
    categories.setVisible(true);
  }

  /** Adds an item of its own to the categories' menu. */
  public void addCategoryMenuItem(JMenuItem item) { categoryMenu.add(item); }

  public void clearCategories() {
    categories.removeAllItems();
    categories.setVisible(false);
  }

  public SearchCategory getSelectedCategory() { return (SearchCategory) categories.getSelectedItem(); }
  public void setSelectedCategory(SearchCategory c) { categories.setSelectedItem(c); }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    text.setEnabled(enabled);
    categories.setEnabled(enabled);
  }
}

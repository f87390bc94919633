/* Stand-in for the IDE platform's SearchField: a text field with an optional category list; Enter
   searches forward, Shift+Enter backward (with auto find, each change searches too). */
package oracle.javatools.ui.search;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchField extends JPanel {
  private static final long serialVersionUID = 1L;

  public enum Style { FIND, FILTER }

  private final JTextField text = new JTextField(15);
  private final JComboBox<SearchCategory> categories = new JComboBox<>();
  private final List<SearchListener> listeners = new ArrayList<>();
  private boolean autoFind = true;
  private boolean allowEmpty = true;

  public SearchField() {
    super(new BorderLayout());
    add(text, BorderLayout.CENTER);
    categories.setVisible(false);
    add(categories, BorderLayout.WEST);
    text.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          search(e.isShiftDown() ? SearchEvent.Direction.BACKWARD : SearchEvent.Direction.FORWARD);
          e.consume();
        }
      }
    });
    text.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { auto(); }
      public void removeUpdate(DocumentEvent e) { auto(); }
      public void changedUpdate(DocumentEvent e) { }
    });
    categories.addActionListener(e -> {
      SearchEvent ev = new SearchEvent(this, getText(), getSelectedCategory(), SearchEvent.Direction.FORWARD);
      for (SearchListener l : new ArrayList<>(listeners)) {
        l.searchCategoryChanged(ev);
      }
    });
  }

  private void auto() {
    if (autoFind) {
      search(SearchEvent.Direction.FORWARD);
    }
  }

  private void search(SearchEvent.Direction direction) {
    if (!allowEmpty && getText().isEmpty()) {
      return;
    }
    SearchEvent ev = new SearchEvent(this, getText(), getSelectedCategory(), direction);
    for (SearchListener l : new ArrayList<>(listeners)) {
      l.searchPerformed(ev);
    }
  }

  public void setStyle(Style style) { }
  public void setAutoFind(boolean autoFind) { this.autoFind = autoFind; }
  public void setAllowEmptySearch(boolean allow) { this.allowEmpty = allow; }
  public void addSearchListener(SearchListener l) { listeners.add(l); }
  public void removeSearchListener(SearchListener l) { listeners.remove(l); }
  public String getText() { return text.getText(); }
  public void setText(String t) { text.setText(t); }
  public void clear() { text.setText(""); }
  public JTextField getTextField() { return text; }

  public void addCategory(SearchCategory c) {
    categories.addItem(c);
    categories.setVisible(categories.getItemCount() > 1);
  }

  public void clearCategories() {
    categories.removeAllItems();
    categories.setVisible(false);
  }

  public void setSelectedCategory(SearchCategory c) {
    categories.setSelectedItem(c);
  }

  public SearchCategory getSelectedCategory() {
    return (SearchCategory) categories.getSelectedItem();
  }
}

package oracle.dbtools.raptor.plsql.structure;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Completes what is typed in a text field from a list: after each key the subclass fills the list
 * (updateListData) and it drops down under the field; Enter or a click takes the chosen entry
 * (acceptedListItem), Escape closes the list.
 */
public abstract class AutoCompleter {
    protected final JTextComponent textComp;
    protected final JList<String> list = new JList<String>();
    private final JPopupMenu popup = new JPopupMenu();

    public AutoCompleter(JTextComponent comp) {
        textComp = comp;
        list.setFocusable(false);
        popup.setFocusable(false);
        popup.add(new JScrollPane(list));
        comp.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (!popup.isVisible()) {
                    return;
                }
                int i = list.getSelectedIndex();
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    list.setSelectedIndex(Math.min(i + 1, list.getModel().getSize() - 1));
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    list.setSelectedIndex(Math.max(i - 1, 0));
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && i >= 0) {
                    popup.setVisible(false);
                    acceptedListItem(list.getSelectedValue());
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    popup.setVisible(false);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int k = e.getKeyCode();
                if (k == KeyEvent.VK_DOWN || k == KeyEvent.VK_UP || k == KeyEvent.VK_ENTER || k == KeyEvent.VK_ESCAPE) {
                    return;
                }
                SwingUtilities.invokeLater(AutoCompleter.this::showList);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                popup.setVisible(false);
                acceptedListItem(list.getSelectedValue());
            }
        });
    }

    private void showList() {
        if (textComp.isShowing() && updateListData() && list.getModel().getSize() > 0) {
            list.setVisibleRowCount(Math.min(10, list.getModel().getSize()));
            popup.setPopupSize(Math.max(textComp.getWidth(), 150), popup.getPreferredSize().height);
            popup.show(textComp, 0, textComp.getHeight());
        } else {
            popup.setVisible(false);
        }
    }

    /** Fills the list for the field's text; false when there is nothing to offer. */
    protected abstract boolean updateListData();

    /** The user took this entry of the list. */
    protected abstract void acceptedListItem(String selected);
}

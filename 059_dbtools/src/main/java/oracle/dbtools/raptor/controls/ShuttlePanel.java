package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;

/**
 * A titled shuttle between two lists of items: those available (from) and those chosen (to).
 */
public class ShuttlePanel<T> extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JList<T> m_from = new JList<T>(new DefaultListModel<T>());
    /** The chosen items, in order. */
    protected final DefaultListModel<T> mdlTo = new DefaultListModel<T>();
    private final JList<T> m_to = new JList<T>(mdlTo);
    private final Shuttle m_shuttle = new Shuttle();

    public ShuttlePanel() {
        this(null, null, null);
    }

    /**
     * @param title the panel's title (none when null)
     * @param fromHeader the header of the available items
     * @param toHeader the header of the chosen items
     */
    public ShuttlePanel(String title, String fromHeader, String toHeader) {
        super(new BorderLayout());
        m_shuttle.setFromPicker(new ListPicker(m_from));
        m_shuttle.setToPicker(new ListPicker(m_to));
        if (fromHeader != null) {
            m_shuttle.add(new JLabel(fromHeader), Shuttle.FROM_HEADER); // the shuttle takes its headers as components added under these names
        }
        if (toHeader != null) {
            m_shuttle.add(new JLabel(toHeader), Shuttle.TO_HEADER);
        }
        if (title != null) {
            JLabel label = new JLabel(title);
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
            add(label, BorderLayout.NORTH);
        }
        add(m_shuttle, BorderLayout.CENTER);
    }

    public Shuttle getShuttle() {
        return m_shuttle;
    }

    public void setFromList(List<T> items) {
        fill(m_from, items);
    }

    public void setToList(List<T> items) {
        fill(m_to, items);
    }

    /** The available items and the chosen ones. */
    public void setLists(List<T> from, List<T> to) {
        setFromList(from);
        setToList(to);
    }

    public List<T> getFromList() {
        return items(m_from);
    }

    public List<T> getToList() {
        return items(m_to);
    }

    public void setFromListRenderer(ListCellRenderer renderer) {
        m_from.setCellRenderer(renderer);
    }

    public void setToListRenderer(ListCellRenderer renderer) {
        m_to.setCellRenderer(renderer);
    }

    private void fill(JList<T> list, List<T> items) {
        DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
        model.removeAllElements();
        if (items != null) {
            for (T item : items) {
                model.addElement(item);
            }
        }
        m_shuttle.updateButtons();
    }

    private List<T> items(JList<T> list) {
        DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
        List<T> out = new ArrayList<T>(model.getSize());
        for (int i = 0; i < model.getSize(); i++) {
            out.add(model.getElementAt(i));
        }
        return out;
    }
}

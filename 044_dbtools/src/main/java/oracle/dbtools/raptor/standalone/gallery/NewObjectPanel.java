/*
 * A dialog page lists every gallery item from the gallery manager in one single-select list,
 * category after category, with a separator row between categories. The constructor builds a fixed
 * list of Wrapper rows, where a null item marks a separator, and shows it in a JList through
 * GalleryListModel. The JList uses a custom SelModel that steps over separator rows. onEntry keeps
 * the dialog callbacks and preselects the item found in the traversable context, and each
 * selection change then enables OK only when a real item is selected. onExit writes the selected
 * item back to the context under the GalleryItem class name.
 */
package oracle.dbtools.raptor.standalone.gallery;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.raptor.gallery.GalleryItem;
import oracle.dbtools.raptor.gallery.GalleryManager;
import oracle.dbtools.raptor.standalone.ExtrasArb;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.Helpable;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.DialogCallbacks;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

public class NewObjectPanel extends DefaultTraversablePanel implements Helpable {

    /**
     * Holds selection as a single index, m_idx, which every anchor, lead, min and max getter
     * returns. Interval setters reduce to their second index, and index insert or remove calls are
     * ignored because the item list never changes.
     */
    private class SelModel implements ListSelectionModel {
        private List<ListSelectionListener> m_listeners = new CopyOnWriteArrayList<ListSelectionListener>();
        /**
         * Starts at 0, the int default, so row 0 counts as selected before onEntry sets anything.
         */
        private int m_idx;

        /**
         * Sends one event covering only idx, with isAdjusting false, and creates it only when a
         * listener exists. The copy-on-write list lets a listener add or remove listeners during
         * dispatch.
         */
        private void fireSelectionChanged(int idx) {
            ListSelectionEvent evt = null;
            for(ListSelectionListener l : m_listeners) {
                if ( evt == null) {
                    evt = new ListSelectionEvent(this, idx, idx, false);
                }
                l.valueChanged(evt);
            }
        }

        /**
         * A -1 (clear) becomes row 0. A separator row is stepped over in the direction of travel.
         * With rows [a, b, sep, c] and m_idx 1, a request for 2 gives 3 (c); with m_idx 3, a
         * request for 2 gives 1 (b). Only one row is skipped.
         */
        private void updateSelection(int idx) {
            if ( idx == -1) {
                idx = 0;
            }
            else {
                // Move past separator row
                if (m_items.get(idx).getItem() == null) {
                    if ( idx > m_idx) {
                        idx++;
                    }
                    else {
                        idx--;
                    }
                }
            }

            // The old row fires before m_idx changes and the new row fires after. Listeners
            // reading the lead index therefore see the old value first and the new one last, and
            // the OK state ends up based on the new row.
            fireSelectionChanged(m_idx);
            m_idx = idx;
            fireSelectionChanged(m_idx);
        }

        @Override
        public void addListSelectionListener(ListSelectionListener listener) {
            m_listeners.add(listener);
        }

        @Override
        public void addSelectionInterval(int index0, int index1) {
           // With single selection, adding an interval replaces the current selection instead of
           // extending it.
           setSelectionInterval(index0, index1);
        }

        @Override
        public void clearSelection() {
            updateSelection(-1);
        }

        @Override
        public int getAnchorSelectionIndex() {
            return m_idx;
        }

        @Override
        public int getLeadSelectionIndex() {
            return m_idx;
        }

        @Override
        public int getMaxSelectionIndex() {
            return m_idx;
        }

        @Override
        public int getMinSelectionIndex() {
            return m_idx;
        }

        @Override
        public int getSelectionMode() {
            return ListSelectionModel.SINGLE_SELECTION;
        }

        @Override
        public boolean getValueIsAdjusting() {
            return false;
        }

        @Override
        public void insertIndexInterval(int index, int length, boolean before) {
        }

        @Override
        public boolean isSelectedIndex(int index) {
            return m_idx == index;
        }

        @Override
        public boolean isSelectionEmpty() {
            return m_idx == -1;
        }

        @Override
        public void removeIndexInterval(int index0, int index1) {

        }

        @Override
        public void removeListSelectionListener(ListSelectionListener listener) {
            m_listeners.remove(listener);
        }

        @Override
        public void removeSelectionInterval(int index0, int index1) {
            // Clears only when index1 is the selected row, and clearing moves the selection to row
            // 0.
            if ( m_idx == index1) {
                clearSelection();
            }
        }

        @Override
        public void setAnchorSelectionIndex(int index) {
        }

        @Override
        public void setLeadSelectionIndex(int index) {
            updateSelection(index);
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
            setLeadSelectionIndex(index1);
        }

        @Override
        public void setSelectionMode(int mode) {
        }

        @Override
        public void setValueIsAdjusting(boolean valueIsAdjusting) {
        }
    }

    /**
     * Null m_obj marks a separator row. equals and hashCode follow the wrapped item, so a fresh
     * Wrapper around the same item finds its row through indexOf.
     */
    private static class Wrapper {
        private static final String SEPARATOR_LABEL = "Separator";
        private GalleryItem m_obj;

        Wrapper(GalleryItem obj) {
            m_obj = obj;
        }

        GalleryItem getItem() {
            return m_obj;
        }

        @Override
        public String toString() {
            return m_obj != null ? m_obj.toString() : SEPARATOR_LABEL;
        }

        @Override
        public int hashCode() {
            return ( m_obj != null) ? m_obj.hashCode() : SEPARATOR_LABEL.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return ((obj == this) ||
                    ((obj instanceof Wrapper) &&
                            ModelUtil.areEqual(m_obj, ((Wrapper) obj).m_obj)));

        }

    }

    /**
     * The same string CreateObjectController uses to read the chosen item back from the dialog's
     * Namespace.
     */
    private static final String KEY_ITEM = GalleryItem.class.getName();
    /**
     * CreateObjectController stores the invoking context under this key. Nothing in this class
     * reads it.
     */
    public static final String CONTEXT_KEY = "NewObjectPanel.CONTEXT";
    private ListSelectionModel m_selModel;
    private List<Wrapper> m_items;

    private DialogCallbacks m_callbacks;

    /**
     * Reads m_items directly and fires no change events, which is fine because the list is fixed
     * once the constructor finishes.
     */
    private class GalleryListModel extends AbstractListModel {

        @Override
        public Object getElementAt(int index) {
            return m_items.get(index);
        }

        @Override
        public int getSize() {
            return m_items.size();
        }
    }

    /**
     * One shared renderer. Separator rows all return the same JSeparator. Item rows use the
     * default label, add the item's icon when it has one, and show the short label instead of
     * toString.
     */
    private static final class Renderer implements ListCellRenderer {
        static final Renderer INSTANCE = new Renderer();
        private ListCellRenderer m_delegate = new DefaultListCellRenderer();
        private JSeparator m_separator = new JSeparator(JSeparator.HORIZONTAL);

        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            GalleryItem item = ((Wrapper)value).getItem();
            if (item == null) {
                return m_separator;
            }
            JLabel c = (JLabel)m_delegate.getListCellRendererComponent(list,
                                                                       value,
                                                                       index,
                                                                       isSelected,
                                                                       cellHasFocus);
            Icon icon = item.getIcon();
            if (icon != null) {
                c.setIcon(icon);
            }
            c.setText(item.getShortLabel());

            return c;
        }
    }

    /**
     * Create a new NewObjectPanel listing the gallery items by category.
     */
    NewObjectPanel() {
        super();
        this.setLayout(new GridBagLayout());
        m_selModel = new SelModel();
        // OK is enabled only when the lead row holds an item. Events are ignored while m_callbacks
        // is null, that is, before onEntry and after onExit.
        m_selModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if ( m_callbacks != null) {
                    ListSelectionModel model = (ListSelectionModel)e.getSource();
                    boolean enabled = false;
                    int idx = model.getLeadSelectionIndex();
                    if ( idx != -1) {
                        enabled = m_items.get(idx).getItem() != null;
                    }
                    m_callbacks.enableOKButton(enabled);
                }
            }
        });

        JList list = new JList();
        list.setSelectionModel(m_selModel);
        list.setCellRenderer(Renderer.INSTANCE);

        // A separator goes before every category except the first. Categories X{a, b} and Y{c}
        // give [a, b, sep, c].
        List<Wrapper> entries = new ArrayList<Wrapper>();
        boolean addCategory = false;
        GalleryManager mgr = GalleryManager.getInstance();
        for(String category : mgr.getCategories()) {
            if ( addCategory == true) {
                entries.add(new Wrapper(null));
            }
            for(GalleryItem item : mgr.getItems(category)) {
                entries.add(new Wrapper(item));
            }
            addCategory = true;
        }
        // Wrapped as unmodifiable so row indices held by SelModel and the renderer stay valid.
        m_items = Collections.unmodifiableList(entries);

        GalleryListModel model = new GalleryListModel();
        list.setModel(model);

        JLabel listLabel = new JLabel();
        ResourceUtils.resLabel(listLabel, list, ExtrasArb.getString("NEW_GALLERY_CREATE_LABEL_1"));
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(listLabel,
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The scroll pane takes all extra space, with a 5-pixel gap below the label, which itself
        // keeps its preferred size.
        add(scrollPane,
            new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

    }

    public void onEntry(TraversableContext context) {
        m_callbacks = context.getDialogCallbacks();

        GalleryItem item = (GalleryItem)context.get(KEY_ITEM);
        if ( item != null) {
            Wrapper wrapper = new Wrapper(item);
            // If the item is not in the list, indexOf returns -1, which updateSelection turns into
            // row 0.
            int idx = m_items.indexOf(wrapper);
            m_selModel.setSelectionInterval(idx, idx);
        }
        else {
            // With no item in the context, the request becomes row 0.
            m_selModel.setSelectionInterval(-1,-1);
        }

    }

    public void onExit(TraversableContext context) throws TraversalException {
        int idx = m_selModel.getLeadSelectionIndex();
        if ( idx != -1) {
            // The row found by the lead index is normally an item row, because updateSelection
            // steps over separators.
            GalleryItem item = m_items.get(idx).getItem();
            context.put(KEY_ITEM, item);
        }
        // Dropping the callbacks stops later selection events from touching a dialog that has
        // moved on.
        m_callbacks = null;
    }

    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_idenewobjectgallery_html");
    }


}

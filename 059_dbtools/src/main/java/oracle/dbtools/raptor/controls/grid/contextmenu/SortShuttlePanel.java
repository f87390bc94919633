package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridColumnSortParameter;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;

/**
 * The sort of a grid: the columns it sorts by, in order (the chosen list), each with a direction
 * and, where the grid's source can, a place for nulls. Every change is put on the columns' sort
 * parameters at once.
 */
public class SortShuttlePanel extends ShuttlePanel<GridColumn> {
    private static final long serialVersionUID = 1L;
    private final JComboBox<GridColumnSortParameter.SortDir> m_dir = new JComboBox<>(GridColumnSortParameter.SortDir.values());
    private final JComboBox<GridColumnSortParameter.NullsOption> m_nulls = new JComboBox<>(GridColumnSortParameter.NullsOption.values());
    private List<GridColumn> m_columns = new ArrayList<GridColumn>();

    public SortShuttlePanel(String title, String fromHeader, String toHeader, RaptorGridTable table) {
        super(title, fromHeader, toHeader);
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(m_dir);
        options.add(m_nulls);
        add(options, java.awt.BorderLayout.SOUTH);
        getShuttle().addShuttleListener(new ShuttleListener() {
            public void shuttleItemsMoved(ShuttleEvent e) { apply(); }
            public void shuttleItemsRemoved(ShuttleEvent e) { apply(); }
            public void shuttleItemsReordered(ShuttleEvent e) { apply(); }
        });
        toList().addListSelectionListener(e -> {
            GridColumn c = toList().getSelectedValue();
            if (c != null && c.getSortParameter() != null) {
                GridColumnSortParameter.NullsOption nulls = c.getSortParameter().getNullsOption(); // before the direction's box puts the shown one on it
                m_dir.setSelectedItem(c.getSortParameter().getSortDir());
                m_nulls.setSelectedItem(nulls);
            }
        });
        m_dir.addActionListener(e -> changeSelected());
        m_nulls.addActionListener(e -> changeSelected());
    }

    @SuppressWarnings("unchecked")
    private JList<GridColumn> toList() {
        return (JList<GridColumn>) getShuttle().getToPicker().getComponent();
    }

    /** Whether nulls may be put first or last. */
    public void supportsOrderingNulls(boolean supports) {
        m_nulls.setVisible(supports);
    }

    /** Shows the grid's columns: those sorted, in their order, as chosen; the others as available. */
    public void init(List<GridColumn> columns) {
        m_columns = columns == null ? new ArrayList<GridColumn>() : columns;
        List<GridColumn> sorted = new ArrayList<GridColumn>();
        List<GridColumn> others = new ArrayList<GridColumn>();
        for (GridColumn c : m_columns) {
            if (!c.isSortable() || c.isSkiped()) {
                continue;
            }
            (c.getSortParameter() != null ? sorted : others).add(c);
        }
        sorted.sort(null);
        setLists(others, sorted);
    }

    private void changeSelected() {
        GridColumn c = toList().getSelectedValue();
        if (c != null && c.getSortParameter() != null) {
            c.getSortParameter().setSortDir((GridColumnSortParameter.SortDir) m_dir.getSelectedItem());
            c.getSortParameter().setNullsOption((GridColumnSortParameter.NullsOption) m_nulls.getSelectedItem());
        }
    }

    /** The chosen columns sort in their list's order; the others do not sort. */
    private void apply() {
        List<GridColumn> chosen = getToList();
        for (GridColumn c : m_columns) {
            int i = chosen.indexOf(c);
            if (i < 0) {
                c.setSortParameter(null);
            } else if (c.getSortParameter() == null) {
                c.setSortParameter(new GridColumnSortParameter(i, (GridColumnSortParameter.SortDir) m_dir.getSelectedItem(),
                    (GridColumnSortParameter.NullsOption) m_nulls.getSelectedItem()));
            } else {
                c.getSortParameter().setSortOrder(i);
            }
        }
    }
}

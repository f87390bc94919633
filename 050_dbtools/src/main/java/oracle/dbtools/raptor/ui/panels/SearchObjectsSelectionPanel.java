package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.raptor.controls.search.SearchPanel;

/**
 * Picks database objects with a search panel: the search offers the types an export takes, and a
 * double click on a found object applies it (property "APPLY"), the chosen object read with
 * {@link #getUrl()}.
 */
public class SearchObjectsSelectionPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final SearchPanel _search;

    public SearchObjectsSelectionPanel(SearchPanel search) {
        super(new BorderLayout());
        _search = search;
        add(_search, BorderLayout.CENTER);
        _search.getResultList().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && getUrl() != null) {
                    firePropertyChange("APPLY", null, getUrl());
                }
            }
        });
    }

    /** Lays the search out. */
    public void updatePanel() {
        _search.updatePanel();
    }

    /** The search offers the types the export takes and shows. */
    public void setDDLTypes(DDLTypes types) {
        List<String> offered = new ArrayList<String>();
        for (String type : _search.getTypes()) {
            if (types.isSupportedType(type) && types.isShowType(type)) {
                offered.add(type);
            }
        }
        _search.setTypes(offered.toArray(new String[0]));
    }

    public void setSelectionMode(int mode) {
        _search.getResultList().setSelectionMode(mode);
    }

    public JPanel getPanel() {
        return this;
    }

    public void setConName(String connName) {
        _search.setConnectionName(connName);
    }

    /** The object chosen, or null. */
    public URL getUrl() {
        return _search.getResultList().getSelectedValue();
    }
}

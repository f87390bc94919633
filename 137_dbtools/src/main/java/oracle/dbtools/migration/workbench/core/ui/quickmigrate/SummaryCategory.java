package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.util.ArrayList;
import java.util.List;

/** A heading of the migration wizard's summary, over the items (and headings) added to it. */
public class SummaryCategory extends SummaryItem {
    private final List<SummaryItem> m_children = new ArrayList<SummaryItem>();

    public SummaryCategory(String name, String value) {
        super(name, value);
    }

    public void addChild(SummaryItem child) {
        m_children.add(child);
    }

    public SummaryItem getChildAt(int index) {
        return m_children.get(index);
    }

    public int getChildCount() {
        return m_children.size();
    }
}

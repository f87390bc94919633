/*
 * Backs a Swing combo box with a list of change plans, showing each plan as "owner/name" text
 * while keeping the ChangePlanInfo objects themselves. An int index marks the selection. Callers
 * add, remove or replace plans and set the selection by object or by text, and each of these
 * changes sends a contents-changed event to the registered listeners. getSelectedInfo hands back
 * the selected object, so callers need not parse the display text.
 */
package oracle.dbtools.em_cm;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanInfo;

public class ChangePlansModel implements ComboBoxModel {
    public ChangePlansModel() {
        plans = new ArrayList<ChangePlanInfo>(0);
        listenerList = new ArrayList<ListDataListener>(0);
    }

    public void clearList() {
        plans.clear();
        fireContentsChanged(this, 0, 0);
    }

    public void removeRow(final ChangePlanInfo plan) {

        if (plans.contains(plan)) {
            int index = plans.indexOf(plan);
            plans.remove(index);
            // Moving the index down keeps the selection on the same plan when an earlier row is
            // removed; removing the selected row itself leaves the index on the next plan, or past
            // the end if it was the last.
            if (index < selected)
                selected--;
        }
        fireContentsChanged(this, 0, plans.size());
    }

    public void addRow(final ChangePlanInfo plan) {
        plans.add(plan);
        fireContentsChanged(this, 0, plans.size());
    }

    public void addList(final ChangePlanInfo[] plans) {
        this.plans.clear();
        // The selection resets to the first row even for an empty array, where the getters then
        // return null because 0 is not below the size.
        this.selected = 0;
        for (ChangePlanInfo plan : plans) {
            this.plans.add(plan);
        }
        fireContentsChanged(this, 0, plans.length);
    }

    public int getSize() {
        return plans.size();
    }

    /**
     * Yields the same "owner/name" text that setSelectedItem accepts as a String, and null for an
     * index out of range.
     */
    public Object getElementAt(final int index) {
        if (index >= 0 && index < plans.size())
            return plans.get(index).getPlanOwner() + "/" + plans.get(index).getPlanName();

        return null;
    }

    public void addListDataListener(final ListDataListener l) {
        listenerList.add(l);
    }

    public void removeListDataListener(final ListDataListener l) {
        if (listenerList.contains(l))
            listenerList.remove(l);
    }

    public void setSelectedItem(final Object anItem) {

        // Name and owner are compared ignoring case, and the loop never breaks, so with duplicates
        // the last match wins; no match, or an item of another type, leaves the selection as it
        // was.
        if (anItem instanceof ChangePlanInfo) {
            for (int i = 0; i < plans.size(); i++)
                if (((ChangePlanInfo)anItem).getPlanName().equalsIgnoreCase(plans.get(i).getPlanName()) && ((ChangePlanInfo)anItem).getPlanOwner().equalsIgnoreCase(plans.get(i).getPlanOwner()))
                    selected = i;
        }
        else if (anItem instanceof String) {
            for (int i = 0; i < plans.size(); i++)
                if (((String)anItem).equalsIgnoreCase(plans.get(i).getPlanOwner() + "/" + plans.get(i).getPlanName()))
                    selected = i;
        }
        else if (anItem == null)
            selected = -1;

        // The event's upper index is the selection itself, so it is -1 after a null item.
        fireContentsChanged(this, 0, selected);
    }

    public ChangePlanInfo getSelectedInfo() {
        // A stale index past the end of the list, left by a removal, yields null here.
        if (selected != -1 && selected < plans.size())
            return plans.get(selected);

        return null;
    }

    public Object getSelectedItem() {
        if (selected != -1 && selected < plans.size())
            return plans.get(selected).getPlanOwner() + "/" + plans.get(selected).getPlanName();

        return null;
    }

    protected synchronized void fireContentsChanged(final Object l,
                                                    final int index0,
                                                    final int index1) {


        // Type 0 is ListDataEvent.CONTENTS_CHANGED.
        ListDataEvent lde = new ListDataEvent(l, 0, index0, index1);

        for (ListDataListener listener : listenerList)
            listener.contentsChanged(lde);
    }

    private ArrayList<ChangePlanInfo> plans;
    private ArrayList<ListDataListener> listenerList;

    /**
     * -1 means nothing selected; any other value may be stale, which is why both getters check it
     * against the list size.
     */
    int selected = 0;
}

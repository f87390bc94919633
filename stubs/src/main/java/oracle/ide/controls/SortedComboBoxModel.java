/* Stand-in for the IDE platform's sorted combo box model: elements added are kept in the comparator's order. */
package oracle.ide.controls;

import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel extends DefaultComboBoxModel {
    private Comparator<Object> comparator;

    public void setComparator(Comparator<Object> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void addElement(Object item) {
        int i = 0;
        if (comparator != null) {
            while (i < getSize() && comparator.compare(getElementAt(i), item) <= 0) {
                i++;
            }
        } else {
            i = getSize();
        }
        insertElementAt(item, i);
    }
}

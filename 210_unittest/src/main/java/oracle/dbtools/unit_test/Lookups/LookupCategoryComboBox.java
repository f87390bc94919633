package oracle.dbtools.unit_test.Lookups;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.unit_test.utils.UtUtils;

/**
 * A choice of the repository's lookup categories (none without an open repository).
 */
public class LookupCategoryComboBox extends JComboBox<LookupCategoryComboBox.Entry> {
    private static final long serialVersionUID = 1L;

    public LookupCategoryComboBox() {
        for (PairElement category : UtUtils.getLookupCategories(null)) {
            addItem(new Entry(category));
        }
    }

    /** A category in the list: equal to another entry of the same category. */
    public static class Entry {
        private final PairElement _pair;

        public Entry(PairElement pair) {
            _pair = pair;
        }

        public PairElement getPair() {
            return _pair;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Entry && java.util.Objects.equals(_pair, ((Entry) o)._pair);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hashCode(_pair);
        }

        @Override
        public String toString() {
            return _pair == null ? "" : _pair.getName(); //$NON-NLS-1$
        }
    }
}

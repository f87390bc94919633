/*
 * Carries one database element in a drag, offered in two flavors: the element object itself under
 * its own flavor, and its short label as plain text for targets that take only strings.
 */
package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import oracle.dbtools.raptor.navigator.impl.DatabaseElement;

/**
 * A database element being dragged out of a list (the Schema Browser's): the element itself, or
 * its label as text.
 */
public class DatabaseElementTransferable implements Transferable {
    /**
     * Built from the class, so its MIME type is a serialized Java object whose representation
     * class is DatabaseElement.
     */
    public static final DataFlavor DATABASE_ELEMENT_FLAVOR = new DataFlavor(DatabaseElement.class, "Database element"); //$NON-NLS-1$
    private final DatabaseElement m_element;

    public DatabaseElementTransferable(DatabaseElement element) {
        m_element = element;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DATABASE_ELEMENT_FLAVOR, DataFlavor.stringFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DATABASE_ELEMENT_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (DATABASE_ELEMENT_FLAVOR.equals(flavor)) {
            return m_element;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return m_element.getShortLabel();
        }
        // Any other flavor is refused, matching the two flavors the other methods report.
        throw new UnsupportedFlavorException(flavor);
    }
}

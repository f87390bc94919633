package oracle.dbtools.raptor;

import oracle.ide.Ide;

/**
 * Constants of the database extensions, and whether they run in the product on its own (the
 * standalone product) or as extensions of a larger IDE.
 */
public final class RaptorExtensionConstants {
    /** The product id of the standalone product. */
    public static final String STANDALONE_PRODUCT_ID = "raptor"; //$NON-NLS-1$

    private RaptorExtensionConstants() {
    }

    /**
     * @return true when the running IDE is the standalone product
     */
    public static boolean isStandAlone() {
        return STANDALONE_PRODUCT_ID.equals(Ide.getProductID());
    }
}

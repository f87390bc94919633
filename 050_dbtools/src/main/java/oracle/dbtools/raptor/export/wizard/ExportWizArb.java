package oracle.dbtools.raptor.export.wizard;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the export wizard and of the panels that share its object type names, read from the
 * ExportWizArb bundle beside this class.
 */
public class ExportWizArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.export.wizard.ExportWizArb"; //$NON-NLS-1$
    private static final ExportWizArb INSTANCE = new ExportWizArb();

    private ExportWizArb() {
        super(BUNDLE_NAME, ExportWizArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /** The image named under the key (a resource beside this class), or null when the key names none. */
    public static java.awt.Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
}

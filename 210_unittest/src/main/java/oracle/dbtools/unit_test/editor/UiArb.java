/*
 * Looks up the unit tester editors' localized strings through one shared instance, whose bundle is
 * loaded with this class's class loader; get is the same lookup as getString.
 */
package oracle.dbtools.unit_test.editor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle for the unit tester's editors.
 */
public class UiArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.editor.UiArb";
    private static final UiArb _INSTANCE = new UiArb();

    private UiArb() {
        super(BUNDLE_NAME, UiArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return _INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    /**
     * Fills the message of the key with the given arguments through the shared instance.
     */
    public static String format(String key, Object... oarray) {
        return _INSTANCE.formatImpl(key, oarray);
    }
}

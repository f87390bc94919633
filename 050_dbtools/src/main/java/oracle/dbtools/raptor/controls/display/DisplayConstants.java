package oracle.dbtools.raptor.controls.display;

/**
 * The names of the display styles: the style a report is saved with and the name its dialogs show.
 */
public final class DisplayConstants {
    private DisplayConstants() {
    }

    public enum REPORT_STYLES {
        TABLE("Table"); //$NON-NLS-1$

        private final String _nlsName;

        REPORT_STYLES(String nlsName) {
            _nlsName = nlsName;
        }

        /** The style's name as the report dialogs show it. */
        public String getNLSName() {
            return _nlsName;
        }
    }
}

package oracle.dbtools.raptor.controls.display;

/**
 * The names of the display styles: the style a report is saved with and the name its dialogs show.
 */
public final class DisplayConstants {
    private DisplayConstants() {
    }

    public enum REPORT_STYLES {
        TABLE("Table"), //$NON-NLS-1$
        CHART("Chart"), //$NON-NLS-1$
        GAUGE("Gauge"), //$NON-NLS-1$
        PLSQL_DBMS_OUTPUT("PL/SQL DBMS Output"); //$NON-NLS-1$

        private final String _nlsName;

        REPORT_STYLES(String nlsName) {
            _nlsName = nlsName;
        }

        /** The style's name as the report dialogs show it. */
        public String getNLSName() {
            return _nlsName;
        }
    }

    /**
     * The graph engine's chart styles by name (a chart's {@code STYLE} setting, in capitals with
     * underscores for blanks) and the style file each names. The stand-in engine reads no style
     * files, so none is listed and a chart keeps the engine's own style.
     */
    public enum CHART_STYLES {
        ;

        public String getPath() {
            return null;
        }
    }
}

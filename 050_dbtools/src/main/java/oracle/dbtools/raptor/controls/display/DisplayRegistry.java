package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of display by style name: a display model's style picks the class that shows its rows,
 * the class of its settings panel (none for a table) and whether its reports may have child
 * reports. The rows of a style the registry does not know are shown as a table.
 */
public class DisplayRegistry {
    public static final String TABLE = "Table";

    private static final Map<String, Style> s_displays = new LinkedHashMap<String, Style>();

    private static final class Style {
        final Class<? extends IDisplay> display;
        final Class<? extends IDisplayDetail> detail;
        final boolean allowChildren;
        final String nlsName;
        boolean hidden;

        Style(Class<? extends IDisplay> display, Class<? extends IDisplayDetail> detail, boolean allowChildren,
            String nlsName) {
            this.display = display;
            this.detail = detail;
            this.allowChildren = allowChildren;
            this.nlsName = nlsName;
        }
    }

    static {
        s_displays.put(TABLE, new Style(DisplayTable.class, null, true, DisplayConstants.REPORT_STYLES.TABLE.getNLSName()));
        s_displays.put("Chart", new Style(DisplaySimpleChart.class, DisplaySimpleChartDetail.class, true, DisplayConstants.REPORT_STYLES.CHART.getNLSName())); //$NON-NLS-1$
        s_displays.put("Gauge", new Style(DisplaySimpleGuage.class, DisplaySimpleGuageDetail.class, true, DisplayConstants.REPORT_STYLES.GAUGE.getNLSName())); //$NON-NLS-1$
        // runs the report's PL/SQL block and shows what it put with DBMS_OUTPUT
        s_displays.put(DisplayConstants.REPORT_STYLES.PLSQL_DBMS_OUTPUT.getNLSName(), new Style(DisplayPLSQL.class, null, false,
            DisplayConstants.REPORT_STYLES.PLSQL_DBMS_OUTPUT.getNLSName()));
        Style code = new Style(DisplayCodeEditor.class, null, false, DisplayCodeEditor.STYLE);
        code.hidden = true; // an object viewer's code (its DDL); the report dialogs don't offer it
        s_displays.put(DisplayCodeEditor.STYLE, code);
    }

    private DisplayRegistry() {
    }

    private static Style style(String style) {
        synchronized (s_displays) {
            Style s = s_displays.get(style);
            return s != null ? s : s_displays.get(TABLE);
        }
    }

    /** Adds a style (an extension's display); its listed name is the style's name. */
    public static void registerDisplay(String style, DisRegObject reg) {
        synchronized (s_displays) {
            s_displays.put(style, new Style(reg.display, reg.detail, reg.allowChildren, style));
        }
    }

    /**
     * Adds a style of the extension's display and settings panel classes; a hidden style is not
     * offered among the report styles (its display needs values that a report does not give).
     */
    public static void registerDisplay(String style, Class<? extends IDisplay> display,
        Class<? extends IDisplayDetail> detail, boolean allowChildren, boolean hidden) {
        registerDisplay(style, new DisRegObject(display, detail, null, allowChildren));
        synchronized (s_displays) {
            s_displays.get(style).hidden = hidden;
        }
    }

    /** A new display of the style. */
    public static IDisplay getInstanceFor(String style) {
        try {
            return style(style).display.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the styles as the report dialogs list them, in the registry's order. */
    public static ArrayList<String> getNLSStyles() {
        ArrayList<String> names = new ArrayList<String>();
        synchronized (s_displays) {
            for (Style s : s_displays.values()) {
                if (!s.hidden) {
                    names.add(s.nlsName);
                }
            }
        }
        return names;
    }

    /** The listed name of a style. */
    public static String getNLSStyle(String style) {
        return style(style).nlsName;
    }

    /** The style at that place of {@link #getNLSStyles()}. */
    public static String getStyleType(int index) {
        synchronized (s_displays) {
            List<String> styles = new ArrayList<String>();
            for (Map.Entry<String, Style> e : s_displays.entrySet()) {
                if (!e.getValue().hidden) {
                    styles.add(e.getKey());
                }
            }
            return index < 0 || index >= styles.size() ? TABLE : styles.get(index);
        }
    }

    /** Whether the style has a settings panel. */
    public static boolean hasDetails(String style) {
        return style(style).detail != null;
    }

    /** A new settings panel of the style, or null when it has none. */
    public static IDisplayDetail getDetailPanel(String style) throws Exception {
        Class<? extends IDisplayDetail> c = style(style).detail;
        return c == null ? null : c.getDeclaredConstructor().newInstance();
    }

    /** The styles whose reports may have child reports. */
    public static List<String> getStylesAllowChildren() {
        List<String> styles = new ArrayList<String>();
        synchronized (s_displays) {
            for (Map.Entry<String, Style> e : s_displays.entrySet()) {
                if (e.getValue().allowChildren) {
                    styles.add(e.getKey());
                }
            }
        }
        return styles;
    }
}

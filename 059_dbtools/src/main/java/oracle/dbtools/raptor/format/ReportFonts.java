package oracle.dbtools.raptor.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.itextpdf.text.FontFactory;

/**
 * The fonts reports are written with: the font files of the report's font locations (directories
 * joined by the path separator; none: the platform's), registered once each, and Java's logical
 * fonts, which are always there (the default).
 */
public final class ReportFonts {
    private static final List<String> LOGICAL = Arrays.asList("Dialog", "DialogInput", "Monospaced", "Serif", "SansSerif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private static final Set<String> s_registered = new HashSet<String>();

    private ReportFonts() {
    }

    public static boolean isDefaultJavaLogicalFont(String fontName) {
        for (String s : LOGICAL) {
            if (s.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    /** Registers the font files of the locations' directories not registered yet. */
    public static synchronized void registerFonts(String locations) {
        for (String dir : PDFFormatOptions.getFontDirectories(locations)) {
            if (s_registered.add(dir)) {
                FontFactory.registerDirectory(dir);
            }
        }
    }

    public static boolean isFontAvailable(String fontName) {
        return isDefaultJavaLogicalFont(fontName) || FontFactory.isRegistered(fontName);
    }

    /** The font a report uses where it names none: Java's SansSerif. */
    public static String getDefaultFontName(String locations) {
        registerFonts(locations);
        return "SansSerif"; //$NON-NLS-1$
    }

    /** The fonts a report may name: Java's logical fonts, then the families of the locations' font files. */
    public static String[] getAllFonts(String locations) {
        registerFonts(locations);
        Set<String> fonts = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        fonts.addAll(FontFactory.getRegisteredFamilies());
        List<String> all = new ArrayList<String>(LOGICAL);
        for (String f : fonts) {
            if (!isDefaultJavaLogicalFont(f)) {
                all.add(f);
            }
        }
        return all.toArray(new String[0]);
    }
}

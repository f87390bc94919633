package oracle.dbtools.raptor.scriptrunner.cmdline;

/**
 * Reads the NLS_LANG environment variable: language_territory.characterset, each part optional.
 */
final class NLSLANGParser {
    private NLSLANGParser() {
    }

    static boolean isNLSLangSet() {
        return System.getenv("NLS_LANG") != null;
    }

    static boolean isNLSLangValid() {
        String v = System.getenv("NLS_LANG");
        return v != null && v.matches("[A-Za-z \\-]*(_[A-Za-z \\-]+)?(\\.[A-Za-z0-9]+)?");
    }
}

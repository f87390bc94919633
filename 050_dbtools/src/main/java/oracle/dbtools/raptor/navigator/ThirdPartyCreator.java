package oracle.dbtools.raptor.navigator;

/**
 * The connection subtypes of other databases' drivers that extensions register, so that their
 * connections show in the database navigator ({@link AbstractThirdPartyAddin} registers them).
 */
public final class ThirdPartyCreator {
    private static final java.util.Set<String> s_subtypes = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private ThirdPartyCreator() {
    }

    public static void registerThirdParty(String subtype) {
        s_subtypes.add(subtype);
    }

    public static boolean isRegisteredThirdParty(String subtype) {
        return subtype != null && s_subtypes.contains(subtype);
    }
}

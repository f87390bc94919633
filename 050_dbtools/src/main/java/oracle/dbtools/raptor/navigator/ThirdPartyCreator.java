package oracle.dbtools.raptor.navigator;

/**
 * The connection subtypes of other databases' drivers that extensions register, so that their
 * connections show in the database navigator. No extension of this build registers one.
 */
public final class ThirdPartyCreator {
    private ThirdPartyCreator() {
    }

    public static boolean isRegisteredThirdParty(String subtype) {
        return false;
    }
}

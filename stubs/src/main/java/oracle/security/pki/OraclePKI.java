// Stand-in for the wallet library's entry class (the maker's library, not served). The orapki
// command only finds the library's location through it, to start the wallet tool
// (textui.OraclePKITextUI) from there.
package oracle.security.pki;

public class OraclePKI {
}

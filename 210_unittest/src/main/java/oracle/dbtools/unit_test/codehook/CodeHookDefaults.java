package oracle.dbtools.unit_test.codehook;

/**
 * What a code hook's editing component is made with: the lookup of the editor it is opened from,
 * or none (a hook shown on its own, e.g. in the navigator's list of hook types).
 */
public class CodeHookDefaults {
    private final CodeHookLookup _lookup;

    public CodeHookDefaults() {
        this(null);
    }

    public CodeHookDefaults(CodeHookLookup lookup) {
        _lookup = lookup;
    }
}

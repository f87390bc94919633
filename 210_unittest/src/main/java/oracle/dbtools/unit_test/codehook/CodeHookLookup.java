package oracle.dbtools.unit_test.codehook;

/**
 * Where a code hook's editor is opened from (the test or suite editor that holds the hook); its
 * defaults are made for it.
 */
public interface CodeHookLookup {
}

package oracle.dbtools.unit_test.testObjects;

import java.util.Collection;

/**
 * The steps and choices of bringing a test in line with the current definition of the object it
 * tests (see UtTest.createUpgradeController).
 */
public interface UpgradeController {
    UtTest getTest();

    UtTest getNewTest();

    boolean getMatchByName();

    void setMatchByName(boolean matchByName);

    boolean upgradeRequired();

    boolean hasSourceConnectionChanged();

    boolean hasObjectOwnerChanged();

    boolean hasObjectNameChanged();

    Collection<String> getChangedOrDeletedArgNames();

    Collection<String> getNewArgNames();

    void upgradeTest();
}

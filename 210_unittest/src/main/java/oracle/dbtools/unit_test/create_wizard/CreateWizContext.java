package oracle.dbtools.unit_test.create_wizard;

import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;

/**
 * What the steps of the create wizard build: the test of the operation chosen, its first
 * implementation, and whether implementations are seeded from the lookup values.
 */
public class CreateWizContext {
    private UtTest _test;
    private UtTestImpl _testImpl;
    private boolean _useSeeding;

    public UtTest getTest() {
        return _test;
    }

    /** A new test: its first implementation is made with it. */
    public void setTest(UtTest test) {
        _test = test;
        test.createTestImpl(null, null, null);
        _testImpl = test.getImpls().get(0);
    }

    public UtTestImpl getTestImpl() {
        return _testImpl;
    }

    public boolean getUseSeeding() {
        return _useSeeding;
    }

    public void setUseSeeding(boolean useSeeding) {
        _useSeeding = useSeeding;
    }
}

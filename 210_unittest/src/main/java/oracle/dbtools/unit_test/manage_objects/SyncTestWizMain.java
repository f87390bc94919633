package oracle.dbtools.unit_test.manage_objects;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UpgradeController;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Synchronizes a test with the current definition of the object it tests: what changed (the
 * connection, the owner, the name, the arguments changed or dropped and the new ones) is shown,
 * and on the user's word the test takes the new definition and is saved.
 */
public final class SyncTestWizMain {
    private SyncTestWizMain() {
    }

    public static void launch(String testId) {
        UtTest test = new UtTest(testId);
        UpgradeController upgrade = test.createUpgradeController(test.getObjectName(), test.getObjectCall(), test.getObjectType(),
                test.getObjectOwner(), test.getOverload(), test.getSourceConName(), true);
        String title = UtAddinArb.getString("SYNCH_TEST");
        if (!upgrade.upgradeRequired()) {
            MessageDialog.information(Ide.getMainWindow(), UtAddinArb.getString("SYNCH_NOT_REQUIRED"), title, null);
            return;
        }
        StringBuilder changes = new StringBuilder();
        for (String name : upgrade.getChangedOrDeletedArgNames()) {
            changes.append("- ").append(name).append('\n'); //$NON-NLS-1$
        }
        for (String name : upgrade.getNewArgNames()) {
            changes.append("+ ").append(name).append('\n'); //$NON-NLS-1$
        }
        if (MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.getString("SYNCH_CONFIRM") + "\n" + changes, title, null)) { //$NON-NLS-1$
            upgrade.upgradeTest();
            try {
                test.save(true);
            } catch (ObjectUpdateException e) {
                Logger.getLogger(SyncTestWizMain.class.getName()).log(Level.WARNING, e.getMessage(), e);
                MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), title, null);
            }
        }
    }
}

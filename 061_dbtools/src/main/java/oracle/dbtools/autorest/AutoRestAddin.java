/*
 * An IDE add-in whose initialize() hook does nothing; it also holds a package-visible logger.
 */
package oracle.dbtools.autorest;

import java.util.logging.Logger;

import oracle.ide.Addin;

public final class AutoRestAddin implements Addin {

    static final Logger LOGGER = Logger.getLogger(AutoRestAddin.class.getName());
    public void initialize() {
    }
}

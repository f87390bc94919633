/*
 * On macOS, chooses JDK9Support when JDK.IS_JDK19 is true and JDK8Support otherwise, then
 * registers the handlers once during initialization.
 */
package oracle.dbtools.raptor.macos;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.ide.Addin;
import oracle.ide.util.JDK;

public class MacOSAddin implements Addin {

	@Override
	public void initialize() {
		if (PlatformUtils.isMac()) {
			MacOSSupport helper = null;
			if (JDK.IS_JDK19) {
				helper = new JDK9Support();
			} else {
				// JDK 8
				helper = new JDK8Support();
			}
			helper.registerHandlers();
		}
	}
}

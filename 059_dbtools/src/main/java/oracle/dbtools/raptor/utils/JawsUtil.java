/*
 * Announces a message through assistive technology by firing an AccessibleDescription property
 * change on the IDE main window and logging it; without a main window nothing happens.
 */
package oracle.dbtools.raptor.utils;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;

public class JawsUtil {

	private static final Class<?> clazz = JawsUtil.class;
	private static final String accProperty = "AccessibleDescription";

	public static void forceJaws(String description) {
		IdeMainWindow view = Ide.getMainWindow();
		if (view != null) {
			view.getAccessibleContext().firePropertyChange(accProperty, null,
					description);
			Logger.info(clazz,
					view.getClass().getSimpleName() + " " + accProperty + " " + description);
		}
	}
}

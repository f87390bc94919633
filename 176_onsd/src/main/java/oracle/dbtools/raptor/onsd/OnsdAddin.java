/*
 * Registers the ONSD extension with the IDE on startup. It sets the new-database-connection
 * action's "ActionMenuActions" value to an empty array and registers a URL format helper under
 * "sqldev.onsd". It also binds the "Onsd-Iterator" display style to the iterator display, which is
 * rendered through the table HTML generator.
 */
package oracle.dbtools.raptor.onsd;

import oracle.dbtools.raptor.controls.display.DisRegObject;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.html.TableHtmlGenerator;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.net.FormatHelper;
import oracle.ide.Addin;
import oracle.ide.controller.IdeAction;

 public class OnsdAddin implements Addin {
	private static final String STYLE_ONSD_ITERATOR = "Onsd-Iterator";

	public void initialize() {
		 IdeAction action = IdeAction.find(AbstractDBViewController.NEW_DBCONN_CMD_ID);
     // If the action is not registered, the find call returns null and the menu change is skipped
     // instead of failing.
     if (action != null) {
         action.putValue("ActionMenuActions", new IdeAction[0]);
     }
		DBURLFormatHelper.registerFormatHelper("sqldev.onsd", new FormatHelper());
		DisplayRegistry.registerDisplay(STYLE_ONSD_ITERATOR, new DisRegObject(DisplayOnsdIterator.class, null, TableHtmlGenerator.class, true));
	}
}

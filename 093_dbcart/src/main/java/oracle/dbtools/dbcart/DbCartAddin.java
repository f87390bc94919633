package oracle.dbtools.dbcart;

import oracle.ide.Addin;

/**
 * The database cart's addin: holds the cart's window (View/Cart opens it; its dockable factory
 * and view controller hand it on), made when first asked for.
 */
public class DbCartAddin implements Addin {
	private static DbCartWindow s_window;

	public static synchronized DbCartWindow getDbCartWindow() {
		if (s_window == null) {
			s_window = new DbCartWindow();
		}
		return s_window;
	}

	@Override
	public void initialize() {
		getDbCartWindow();
	}
}

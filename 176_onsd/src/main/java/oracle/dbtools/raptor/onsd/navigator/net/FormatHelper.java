/*
 * URL format helper bound to the sqldev.onsd protocol through its superclass constructor.
 */
package oracle.dbtools.raptor.onsd.navigator.net;

import oracle.dbtools.raptor.navigator.net.DefaultFormatHelper;

public class FormatHelper extends DefaultFormatHelper {

	public FormatHelper() {
		super(OnsdURLFileSystemHelper.PROTOCOL);
	}

}

package oracle.dbtools.raptor.timesten.grid.object;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * A node to represent a site in the grid
 */
public class SiteObject extends TTGridObject {

	/**
	 * A site holds only its name.
	 */
	public SiteObject(String name) {
		this.name = name;
	}

	@Override
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.SiteObjectName");
	}

}
